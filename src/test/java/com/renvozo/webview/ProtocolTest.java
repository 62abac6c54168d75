package com.renvozo.webview;

import static com.renvozo.webview.WebTestSupport.answer;
import static com.renvozo.webview.WebTestSupport.code;
import static com.renvozo.webview.WebTestSupport.command;
import static com.renvozo.webview.WebTestSupport.idle;
import static com.renvozo.webview.WebTestSupport.url;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.renvozo.standin.MediaStoreStandInProvider;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.library.account.event.AccountSdkActivityFinishEvent;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.open.livedata.AccountLiveEvent;
import com.renvozo.webview.login.AccountSdkLoginListener;
import com.renvozo.webview.login.MTAccountLoginManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    private CommonWebView webView;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = WebTestSupport.startServer();
        webView = WebTestSupport.createWebView();
    }

    @After
    public void tearDown() {
        server.stop(0);
        MTAccountLoginManager.INSTANCE.setListener(null);
    }

    /**
     * The request proxy sends the page's GET (params in the query) and POST (params in the body)
     * through the host's listener (here one with the default requests) and answers with the JSON it got; the mt* forms are refused to a page
     * that is not trusted.
     */
    @Test
    public void requestProxyGetAndPost() throws Exception {
        webView.setMTCommandScriptListener(new MTCommandScriptListener() {
        });
        String api = url(server, "/api.json");
        command(webView, "getproxy", 21, "{\"url\":\"" + api + "\",\"data\":\"{\\\"q\\\":\\\"cat\\\"}\"}");
        JsonObject get = answer(webView, 21).getAsJsonObject("data");
        assertEquals("GET", get.get("method").getAsString());
        assertEquals("q=cat", get.get("query").getAsString());

        command(webView, "postproxy", 22, "{\"url\":\"" + api + "\",\"data\":\"{\\\"q\\\":\\\"dog\\\"}\"}");
        JsonObject post = answer(webView, 22).getAsJsonObject("data");
        assertEquals("POST", post.get("method").getAsString());
        assertEquals("q=dog", post.get("body").getAsString());

        command(webView, "mtgetproxy", 23, "{\"url\":\"" + api + "\"}");
        idle();
        JsonObject last = WebTestSupport.parse(shadowOf(webView).getLastEvaluatedJavascript());
        assertFalse(last != null && "23".equals(last.get("handler").getAsString()));
    }

    /**
     * The account commands reach the app's account hook and answer with its result (the profile with the
     * signed-in session); without a hook they answer 403.
     */
    @Test
    public void accountCommandsGoThroughTheLoginHook() throws Exception {
        MTAccountLoginManager.INSTANCE.setListener(null);
        command(webView, "getWebViewToken", 24, null);
        assertEquals(403, code(answer(webView, 24)));

        MTAccountLoginManager.INSTANCE.setListener(new MTAccountLoginManager.MTAccountLoginListener() {
            @Override
            public void loginFromActivity(Activity activity, MTAccountLoginManager.MTAccountCallback callback) {
                callback.onResult(0, "bound", Collections.singletonMap("phone", "138"));
            }

            @Override
            public void login(MTAccountLoginManager.MTAccountCallback callback) {
                callback.onResult(0, "", Collections.singletonMap("token", "t-1"));
            }

            @Override
            public void logout(MTAccountLoginManager.MTAccountCallback callback) {
                callback.onResult(0, "", null);
            }

            @Override
            public void authorize(Context activity, String platform, MTAccountLoginManager.MTAccountCallback callback) {
                callback.onResult(401, "cancelled " + platform, null);
            }
        });
        command(webView, "getWebViewToken", 25, null);
        assertEquals("t-1", answer(webView, 25).getAsJsonObject("response").get("token").getAsString());
        command(webView, "accountProfile", 43, null);
        assertEquals("t-1", answer(webView, 43).getAsJsonObject("response").get("token").getAsString());
        command(webView, "bindPhone", 26, null);
        JsonObject bound = answer(webView, 26);
        assertEquals("bound", bound.getAsJsonObject("meta").get("msg").getAsString());
        assertEquals("138", bound.getAsJsonObject("response").get("phone").getAsString());

        // bind phone opens a page: a repeat within the interval is dropped unanswered
        command(webView, "bindPhone", 31, null);
        idle();
        assertEquals("26", WebTestSupport.parse(shadowOf(webView).getLastEvaluatedJavascript()).get("handler").getAsString());
        SystemClock.sleep(600);
        command(webView, "bindPhone", 32, null);
        assertEquals(0, code(answer(webView, 32)));
    }

    /**
     * Choosing an image from the album starts the system picker for a result; the picked file is
     * answered as a temp file with its path and size.
     */
    @Test
    public void chooseImageFromAlbum() throws Exception {
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), new byte[]{1, 2, 3, 4});
        command(webView, "chooseImage", 33, "{\"sourceType\":[\"album\"]}");
        idle();
        ShadowActivity activity = shadowOf(webView.getActivity());
        Intent picker = activity.getNextStartedActivityForResult().intent;
        assertEquals("image/*", picker.getType());
        activity.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        JsonObject file = answer(webView, 33).getAsJsonObject("response").getAsJsonArray("tempFiles").get(0).getAsJsonObject();
        assertEquals(picked.getPath(), file.get("path").getAsString());
        assertEquals(4, file.get("size").getAsLong());
    }

    /**
     * Saving a local video (storage permission granted) copies it into the public movies through the
     * media store and answers its path; a missing file is 500.
     */
    @Test
    public void saveVideoToPublicStorage() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandInProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), new byte[]{9, 8, 7});
        command(webView, "saveVideo", 34, "{\"src\":\"" + video.getPath() + "\"}");
        File saved = new File(answer(webView, 34).getAsJsonObject("response").get("path").getAsString());
        assertTrue(saved.getPath(), saved.getPath().contains(Environment.DIRECTORY_MOVIES));
        assertArrayEquals(new byte[]{9, 8, 7}, Files.readAllBytes(saved.toPath()));

        command(webView, "saveVideo", 35, "{\"src\":\"/no/such.mp4\"}");
        assertEquals(500, code(answer(webView, 35)));
    }

    /**
     * A video's info reports the capture frame rate its metadata holds.
     */
    @Test
    public void videoInfoReportsTheCaptureFrameRate() throws Exception {
        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), new byte[]{9, 8, 7});
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE, "60");
        command(webView, "getVideoInfo", 44, "{\"src\":\"" + video.getPath() + "\"}");
        assertEquals(60f, answer(webView, 44).getAsJsonObject("response").get("fps").getAsFloat(), 0.01f);
    }

    /**
     * The app's account hook (set at start): signed out, the token is 401002; bind phone opens the
     * account's login page and answers when the page closes.
     */
    @Test
    public void appAccountHookOpensLoginAndAnswersOnClose() throws Exception {
        assertTrue(MTAccountLoginManager.INSTANCE.getListener() instanceof AccountSdkLoginListener);
        command(webView, "getWebViewToken", 36, null);
        assertEquals(401002, code(answer(webView, 36)));

        // past the repeat interval of an earlier test's bind phone (the dispatcher's times are static)
        SystemClock.sleep(2000);
        command(webView, "bindPhone", 37, null);
        idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null
                || shadowOf(webView.getActivity()).getNextStartedActivity() != null);
        MTAccount.getAccountEventLiveData().setValue(new AccountLiveEvent(AccountLiveEvent.ACTIVITY_FINISH,
                new AccountSdkActivityFinishEvent(0, "login")));
        JsonObject closed = answer(webView, 37);
        assertEquals(401002, code(closed));
        assertEquals("Not Login", closed.getAsJsonObject("meta").get("msg").getAsString());
    }

    /**
     * The evaluate switch turns evaluateJavascript off: its own answer already goes by a javascript:
     * URL.
     */
    @Test
    public void evaluateSwitchChangesTheAnswerPath() throws Exception {
        command(webView, "setEvaluateJavascriptEnable", 27, "{\"value\":false}");
        assertFalse(webView.isEvaluateJavascriptEnable());
        String script = shadowOf(webView).getLastLoadedUrl();
        assertEquals("javascript:MTJs.postMessage({handler: 27, data: { code:0}});", script);
    }

    /**
     * Installed-app and system-info answers come from the device.
     */
    @Test
    public void appInstalledAndSystemInfo() throws Exception {
        command(webView, "checkAppInstalled", 28, "{\"package\":\"" + webView.getContext().getPackageName() + "\"}");
        assertTrue(answer(webView, 28).getAsJsonObject("response").get("status").getAsBoolean());
        command(webView, "checkAppInstalled", 29, "{\"package\":\"no.such.app\"}");
        assertFalse(answer(webView, 29).getAsJsonObject("response").get("status").getAsBoolean());

        command(webView, "getSystemInfo", 30, null);
        JsonObject info = answer(webView, 30).getAsJsonObject("response");
        assertEquals("Android", info.get("platform").getAsString());
        assertTrue(info.getAsJsonObject("safeArea").has("height"));
    }

    /**
     * With precise location granted, the system info does not report reduced accuracy.
     */
    @Test
    public void preciseLocationIsNotReducedAccuracy() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        command(webView, "getSystemInfo", 40, null);
        assertFalse(answer(webView, 40).getAsJsonObject("response").get("locationReducedAccuracy").getAsBoolean());
    }

    /**
     * Going back answers once, after the page's parameters were read.
     */
    @Test
    public void navigateBackAnswersAfterItsParams() throws Exception {
        command(webView, "navigateBack", 41, "{\"delta\":1}");
        assertEquals(1, answer(webView, 41).getAsJsonObject("meta").getAsJsonObject("params").get("delta").getAsInt());
    }

    /**
     * Compressing a wide .PNG larger than both bounds keeps the width bound and stays a PNG.
     */
    @Test
    public void compressImageKeepsWidthBoundAndPngFormat() throws Exception {
        File src = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.PNG");
        try (FileOutputStream out = new FileOutputStream(src)) {
            Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        command(webView, "compressImage", 42, "{\"src\":\"" + src.getPath() + "\",\"width\":100,\"height\":50}");
        String path = answer(webView, 42).getAsJsonObject("response").get("tempFilePath").getAsString();
        assertTrue(path, path.endsWith(".png"));
        assertEquals(100, BitmapFactory.decodeFile(path).getWidth());
    }
}
