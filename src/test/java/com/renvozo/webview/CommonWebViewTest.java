/*
 * Robolectric tests of CommonWebView covering page loading, the page command bridge and its
 * handlers. setUp starts a local HTTP server and builds the view through WebTestSupport. command()
 * sends a named command with a handler number, answer() reads back the answer for that number, and
 * code() pulls out its result code. The view's shadow only records loads, so tests read the last
 * loaded URL or evaluated script and call client callbacks themselves. Tests that change a shared
 * singleton put the old value back in finally.
 */
package com.renvozo.webview;

import static com.renvozo.webview.WebTestSupport.answer;
import static com.renvozo.webview.WebTestSupport.code;
import static com.renvozo.webview.WebTestSupport.command;
import static com.renvozo.webview.WebTestSupport.idle;
import static com.renvozo.webview.WebTestSupport.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.renvozo.library.util.app.AppUtils;
import com.renvozo.webview.core.CommonSafeDomainRegister;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.MTAppCommandScriptListener;
import com.renvozo.webview.listener.MTAppCommandScriptManager;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.listener.OnWebHeaderRegister;
import com.renvozo.webview.utils.MTCommandWebH5Utils;
import com.renvozo.webview.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;

@RunWith(RobolectricTestRunner.class)
public class CommonWebViewTest {
    private FragmentActivity activity;
    private CommonWebView webView;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = WebTestSupport.startServer();
        webView = WebTestSupport.createWebView();
        // The activity is the one the view was built with, cast so the module download test can
        // pass it on.
        activity = (FragmentActivity) webView.getActivity();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Null clears the whitelist, so a host added by one test does not carry into the next.
        CommonWebView.setExtraHostWhiteList(null);
    }

    /**
     * Job 1: a page of this machine is requested with the container's user agent and the registered
     * headers of a trusted host; once it finished, the page gets the MTJs bridge and its init event.
     */
    @Test
    public void requestLoadsPageWithHeadersThenBridgeAndInit() {
        // The header carries the safe flag the view passes in, so the "true" checked below shows
        // the whitelisted host was treated as trusted.
        OnWebHeaderRegister register = (headers, safe) -> headers.put("X-Safe", String.valueOf(safe));
        CommonSafeDomainRegister.getInstance().register(register);
        try {
            ArrayList<String> whiteList = new ArrayList<>(Collections.singletonList("127.0.0.1"));
            CommonWebView.setExtraHostWhiteList(whiteList);
            String page = url(server, "/page.html");
            webView.request(page);
            ShadowWebView shadow = shadowOf(webView);
            assertEquals(page, shadow.getLastLoadedUrl());
            assertEquals("true", shadow.getLastAdditionalHttpHeaders().get("X-Safe"));
            assertTrue(webView.getSettings().getUserAgentString().contains("CommonWebView/"));
            assertTrue(webView.getSettings().getJavaScriptEnabled());

            // The shadow never finishes a load on its own, so the finish callback is called here
            // with the same URL.
            shadow.getWebViewClient().onPageFinished(webView, page);
            idle();
            // After the finish, the view first asks whether the bridge object is undefined.
            // Answering "true" leads to the init event being dispatched through a javascript: URL.
            assertEquals("window.MTJs === undefined", shadow.getLastEvaluatedJavascript());
            shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
            idle();
            // The loaded URL is the failure message, so a mismatch shows what was actually loaded.
            assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().startsWith("javascript:MTJs.dispatchEvent('_init_', {"));
        } finally {
            CommonSafeDomainRegister.getInstance().unregister(register);
        }
    }

    /**
     * Job 1: an offline module is unpacked from its zip (after the shared module) before its page is
     * loaded.
     */
    @Test
    public void modularPageLoadsAfterUnzip() throws Exception {
        File moduleDir = MTCommandWebH5Utils.getModularDir("shop");
        String page = "file://" + new File(moduleDir, "common.js").getAbsolutePath();
        // Module "shop" comes from the bundled zip webH5/common.zip. The expected URL is common.js
        // inside that module's directory.
        webView.request(page, "shop", "webH5/common.zip", null);
        ShadowWebView shadow = shadowOf(webView);
        // The load does not happen inside request(), so the test polls for up to 10 s, idling the
        // main looper every 20 ms so that a posted load can run.
        long end = System.currentTimeMillis() + 10_000;
        while (!page.equals(shadow.getLastLoadedUrl()) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(page, shadow.getLastLoadedUrl());
        assertTrue(new File(moduleDir, "common.js").isFile());
        // The shared "common" module is unpacked as well.
        assertTrue(new File(MTCommandWebH5Utils.getModularDir("common"), "common.js").isFile());
    }

    /**
     * Job 2: an unknown command is answered with 403 for its handler.
     */
    @Test
    public void unknownCommandIsAnswered403() throws Exception {
        command(webView, "noSuchCommand", 9, null);
        JsonObject message = answer(webView, 9);
        assertEquals(403, code(message));
        assertEquals("Scheme Not Support", message.getAsJsonObject("meta").get("msg").getAsString());
    }

    /**
     * Job 2: without evaluateJavascript, the params request goes through a javascript: URL whose value
     * comes back by prompt; a page command sent by prompt is run too.
     */
    @Test
    public void promptPathCarriesParamsAndCommands() throws Exception {
        // With evaluateJavascript off, the view asks the page through javascript: URLs instead.
        webView.setEvaluateJavascriptEnable(false);
        ShadowWebView shadow = shadowOf(webView);
        WebChromeClient chrome = shadow.getWebChromeClient();
        JsPromptResult result = new JsPromptResult(r -> { });
        // true means the prompt was consumed. The prompt message is the command URL with handler
        // 4.
        assertTrue(chrome.onJsPrompt(webView, "", "mtcommand://getStorage?handler=4", "", result));
        idle();
        String asked = shadow.getLastLoadedUrl();
        assertTrue(asked, asked.contains("MTJs.getParams(4)"));
        // The executor id is cut from the javascript: URL, from its scheme up to the quote and
        // comma that end it. It is then sent back as a prompt message whose default value is the
        // params JSON.
        String id = asked.substring(asked.indexOf("mtjs-executor://"), asked.indexOf("',", asked.indexOf("mtjs-executor://")));
        // The params hold a scope but no key, and the expected answer is 422.
        assertTrue(chrome.onJsPrompt(webView, "", id, "{\"scope\":\"s\"}", result));
        idle();
        // The answer arrives as the last loaded javascript: URL and is parsed from it.
        JsonObject message = WebTestSupport.parse(shadow.getLastLoadedUrl());
        assertEquals("4", message.get("handler").getAsString());
        assertEquals(422, code(message));
    }

    /**
     * Job 3: a toast command shows the toast and answers with the title it showed.
     */
    @Test
    public void showToastAnswersWithItsParams() throws Exception {
        command(webView, "showToast", 2, "{\"title\":\"Saved\",\"duration\":500}");
        JsonObject message = answer(webView, 2);
        assertEquals(0, code(message));
        assertEquals("Saved", message.getAsJsonObject("meta").getAsJsonObject("params").get("title").getAsString());
    }

    /**
     * Job 3: an earlier popup toast's timer leaves the toast shown after it.
     */
    @Test
    public void earlierToastTimerLeavesTheNewerToast() throws Exception {
        command(webView, "showToast", 16, "{\"title\":\"first\",\"duration\":500}");
        command(webView, "showToast", 17, "{\"title\":\"second\",\"duration\":5000}");
        PopupWindow second = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // After 1000 ms the first toast's 500 ms timer has fired but the second's 5000 ms has not,
        // so the second popup must still be showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(second.isShowing());
    }

    /**
     * Job 3: local storage keeps a value set by the page and gives it back; a missing key is 404, a
     * missing scope 422.
     */
    @Test
    public void storageSetThenGet() throws Exception {
        // The value is a JSON object, and getStorage must return it unchanged.
        command(webView, "setStorage", 3, "{\"scope\":\"shop\",\"key\":\"cart\",\"value\":{\"items\":[1,2]}}");
        assertEquals(0, code(answer(webView, 3)));

        command(webView, "getStorage", 4, "{\"scope\":\"shop\",\"key\":\"cart\"}");
        JsonObject got = answer(webView, 4);
        assertEquals(0, code(got));
        JsonObject response = got.getAsJsonObject("response");
        assertEquals("{\"items\":[1,2]}", response.get("value").toString());
        assertEquals("web", response.get("updateBy").getAsString());

        command(webView, "removeStorage", 5, "{\"scope\":\"shop\",\"key\":\"cart\"}");
        assertEquals(0, code(answer(webView, 5)));
        command(webView, "getStorage", 6, "{\"scope\":\"shop\",\"key\":\"cart\"}");
        assertEquals(404, code(answer(webView, 6)));
        // Without a scope, the set is answered with 422.
        command(webView, "setStorage", 7, "{\"key\":\"cart\",\"value\":1}");
        assertEquals(422, code(answer(webView, 7)));
    }

    /**
     * Job 3 and 5: app info carries the app's version and language, and the host's extra fields.
     */
    @Test
    public void appInfoCarriesVersionAndHostFields() throws Exception {
        // The manager is a process-wide singleton, so the old listener is saved here and put back
        // in finally.
        MTAppCommandScriptListener old = MTAppCommandScriptManager.INSTANCE.getCommandListener();
        MTAppCommandScriptManager.INSTANCE.setCommandListener(new MTAppCommandScriptListener() {
            @Override
            public String getAppName() {
                return "test";
            }

            @Override
            public List<Interceptor> getInterceptors(String[] values) {
                return Collections.emptyList();
            }

            @Override
            public Map<String, Object> getExtraParams() {
                // The extra params appear as top-level response fields, as channel shows below.
                return Collections.singletonMap("channel", "host");
            }
        });
        try {
            command(webView, "getAppInfo", 8, null);
            JsonObject response = answer(webView, 8).getAsJsonObject("response");
            assertEquals(AppUtils.getAppVersionName(), response.get("version").getAsString());
            assertEquals(Utils.getLanguage(), response.get("language").getAsString());
            assertEquals("host", response.get("channel").getAsString());
            assertEquals(-1, response.get("build").getAsInt());
        } finally {
            MTAppCommandScriptManager.INSTANCE.setCommandListener(old);
        }
    }

    /**
     * Job 3 and 4: a page download of a file served here completes with its path and size; a missing
     * file is an error with the server's code; aborting a download that is not running is 404.
     */
    @Test
    public void downloadFileCompletesAndErrors() throws Exception {
        command(webView, "downloadFile", 11, "{\"src\":\"" + url(server, "/a.txt") + "\",\"contentType\":\"text/plain\",\"useCached\":false}");
        // Answers with no tempFilePath and code 0 are skipped, so the wait ends on completion or
        // failure.
        JsonObject done = answer(webView, 11, m -> m.getAsJsonObject("response").has("tempFilePath") || code(m) != 0);
        assertEquals(0, code(done));
        JsonObject response = done.getAsJsonObject("response");
        assertEquals(200, response.get("statusCode").getAsInt());
        assertEquals(100, response.get("progress").getAsInt());
        File file = new File(response.get("tempFilePath").getAsString());
        // For a path, the server's body is "file " followed by that path.
        assertEquals("file /a.txt", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        command(webView, "downloadFile", 12, "{\"src\":\"" + url(server, "/none.bin") + "\",\"contentType\":\"text/plain\"}");
        JsonObject failed = answer(webView, 12, m -> code(m) != 0);
        // A missing file gives code 400, with the server's 404 in statusCode.
        assertEquals(400, code(failed));
        assertEquals(404, failed.getAsJsonObject("response").get("statusCode").getAsInt());

        // /b.txt was never requested, so there is no download to abort.
        command(webView, "abortDownload", 13, "{\"id\":\"" + url(server, "/b.txt") + "\"}");
        assertEquals(404, code(answer(webView, 13)));
    }

    /**
     * Job 3: a src that is neither a network url nor a data url is answered 500.
     */
    @Test
    public void downloadFileOfABadDataUrlIs500() throws Exception {
        // a;b,c has no scheme, so it is neither a network URL nor a data: URL.
        command(webView, "downloadFile", 16, "{\"src\":\"a;b,c\"}");
        assertEquals(500, code(answer(webView, 16)));
    }

    /**
     * Job 3: the navigation config tells the page the proxy flags it set.
     */
    @Test
    public void navigatorProxyFlagsAreReported() throws Exception {
        // Only proxyBack is given, so proxyClose stays false.
        command(webView, "navigatorProxy", 14, "{\"proxyBack\":true}");
        assertEquals(0, code(answer(webView, 14)));
        assertTrue(webView.isNavigatorBack());
        assertFalse(webView.isNavigatorClose());
        command(webView, "getNavigationConfig", 15, null);
        JsonObject response = answer(webView, 15).getAsJsonObject("response");
        assertTrue(response.get("proxyBack").getAsBoolean());
        assertFalse(response.get("proxyClose").getAsBoolean());
        // A key that the config lacks is absent from the response.
        assertNull(response.get("missing"));
    }

    /**
     * Job 1: a module download without the host's listener does not block the next one.
     */
    @Test
    public void moduleDownloadWithoutListenerDoesNotBlockTheNext() {
        List<String> asked = new ArrayList<>();
        // The first request has no listener. The assertion shows that the second still reaches its
        // own listener, exactly once.
        MTCommandWebH5Utils.downloadModular(activity, "shop", url(server, "/a.zip"), null, null, true);
        MTCommandWebH5Utils.downloadModular(activity, "shop", url(server, "/b.zip"), null, new MTCommandScriptListener() {
            @Override
            public void onDownloadFile(Context context, String url, String filePath, DownloadCallback callback) {
                asked.add(url);
                callback.onFailure();
            }
        }, true);
        assertEquals(1, asked.size());
    }
}
