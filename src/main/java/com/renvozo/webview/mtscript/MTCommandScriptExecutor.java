/*
 * Each mtcommand URI is sent down one chain. execute checks the scheme, then offers the URI to the
 * web view's command handler, then to the third-party scripts in registration order. Only after
 * that does it build a built-in script from the static name-to-factory table. The static block and
 * register fill that table. Both static maps are keyed by the lower-cased host, so the page's
 * spelling of the name never matters. All web views share these maps, and every access to them
 * holds the class lock.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.MTCommandScriptHandler;
import com.renvozo.webview.protocol.AppInfoProtocol;
import com.renvozo.webview.protocol.AppInstallProtocol;
import com.renvozo.webview.protocol.ChooseImageProtocol;
import com.renvozo.webview.protocol.CompressImageProtocol;
import com.renvozo.webview.protocol.Meta;
import com.renvozo.webview.protocol.SystemInfoProtocol;
import com.renvozo.webview.protocol.ToastProtocol;
import com.renvozo.webview.protocol.UpdateApp;
import com.renvozo.webview.protocol.WebViewResult;
import com.renvozo.webview.protocol.WindowSoftInputModeProtocol;
import com.renvozo.webview.protocol.account.BindPhoneProtocol;
import com.renvozo.webview.protocol.account.MTAccountLoginProtocol;
import com.renvozo.webview.protocol.account.MTAccountProfileProtocol;
import com.renvozo.webview.protocol.account.MTWebViewTokenProtocol;
import com.renvozo.webview.protocol.download.AbortDownloadProtocol;
import com.renvozo.webview.protocol.download.DownloadProtocol;
import com.renvozo.webview.protocol.localstorage.GetStorageInfoProtocol;
import com.renvozo.webview.protocol.localstorage.GetValueProtocol;
import com.renvozo.webview.protocol.localstorage.RemoveValueProtocol;
import com.renvozo.webview.protocol.localstorage.SetValueProtocol;
import com.renvozo.webview.protocol.media.ChooseMediaProtocol;
import com.renvozo.webview.protocol.navigation.GetNavigationConfigProtocol;
import com.renvozo.webview.protocol.navigation.NavigateToBackProtocol;
import com.renvozo.webview.protocol.navigation.NavigateToCloseProtocol;
import com.renvozo.webview.protocol.navigation.NavigatorProxyProtocol;
import com.renvozo.webview.protocol.navigation.SetNavigationListenerProtocol;
import com.renvozo.webview.protocol.video.ChooseVideoProtocol;
import com.renvozo.webview.protocol.video.PreviewVideoProtocol;
import com.renvozo.webview.protocol.video.SaveVideoProtocol;
import com.renvozo.webview.protocol.video.VideoInfoProtocol;
import com.renvozo.webview.utils.GsonHelper;
import com.renvozo.webview.utils.Utils;

import com.renvozo.library.mtsubxml.h5.script.MTSubShowPurchaseDialogScript;
import com.renvozo.library.mtsubxml.h5.script.MTSubShowRechargeBottomDialogScript;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Runs a page command, {@code mtcommand://<name>?handler=<n>}: the host's handler first, then the
 * registered third-party scripts, then the protocol class of that name. A name nothing runs is answered
 * with code 403 "Scheme Not Support".
 */
public class MTCommandScriptExecutor {
    private static final String TAG = "MTCommandScriptExecutor";
    public static final String SCHEME = "mtcommand";

    /**
     * Commands that open pages or dialogs are not run again within this many milliseconds.
     */
    static final long PROCESS_INTERVAL = 500;

    /**
     * Has the same shape as the MTScript subclass constructors, so the static block can register
     * constructor references such as AppInfoProtocol::new.
     */
    public interface ScriptFactory {
        MTScript create(Activity activity, CommonWebView webView, Uri uri);
    }

    /**
     * Command names, in lower case, to their protocol classes.
     */
    private static final Map<String, ScriptFactory> SCRIPTS = new HashMap<>();
    /**
     * Maps a lower-cased command name to the elapsedRealtime of its last accepted run. Only
     * isRepeat writes it and nothing removes entries, so it holds at most one entry per distinct
     * name.
     */
    private static final Map<String, Long> LAST_EXECUTE_TIME = new HashMap<>();

    static {
        // Several names share one class, such as the four proxy names, showToast/hideToast and
        // openAlbum/openCamera. The script gets the URI and can read its host, as
        // MTCommandOpenAlbumScript does to tell openCamera from openAlbum. A later register with
        // the same lower-cased name replaces the earlier one.
        register("getAppInfo", AppInfoProtocol::new);
        register("checkAppInstalled", AppInstallProtocol::new);
        register("getSystemInfo", SystemInfoProtocol::new);
        register("getproxy", MTCommandRequestProxyScript::new);
        register("postproxy", MTCommandRequestProxyScript::new);
        register("mtgetproxy", MTCommandRequestProxyScript::new);
        register("mtpostproxy", MTCommandRequestProxyScript::new);
        register("setEvaluateJavascriptEnable", MTCommandSetEvaluateJavascriptEnable::new);
        register("setWindowSoftInputMode", WindowSoftInputModeProtocol::new);
        register("showToast", ToastProtocol::new);
        register("hideToast", ToastProtocol::new);
        register("updateApp", UpdateApp::new);
        register("chooseImage", ChooseImageProtocol::new);
        register("compressImage", CompressImageProtocol::new);
        register("chooseMedia", ChooseMediaProtocol::new);
        register("chooseVideo", ChooseVideoProtocol::new);
        register("getVideoInfo", VideoInfoProtocol::new);
        register("previewVideo", PreviewVideoProtocol::new);
        register("saveVideo", SaveVideoProtocol::new);
        register("downloadFile", DownloadProtocol::new);
        register("abortDownload", AbortDownloadProtocol::new);
        register("setStorage", SetValueProtocol::new);
        register("getStorage", GetValueProtocol::new);
        register("removeStorage", RemoveValueProtocol::new);
        register("getStorageInfo", GetStorageInfoProtocol::new);
        register("navigateBack", NavigateToBackProtocol::new);
        register("navigateClose", NavigateToCloseProtocol::new);
        register("navigatorProxy", NavigatorProxyProtocol::new);
        register("getNavigationConfig", GetNavigationConfigProtocol::new);
        register("setNavigationListener", SetNavigationListenerProtocol::new);
        register("accountLogin", MTAccountLoginProtocol::new);
        register("bindPhone", BindPhoneProtocol::new);
        register("accountProfile", MTAccountProfileProtocol::new);
        register("getWebViewToken", MTWebViewTokenProtocol::new);
        register("openAlbum", MTCommandOpenAlbumScript::new);
        register("openCamera", MTCommandOpenAlbumScript::new);
        register("sharePhoto", MTCommandSharePhotoScript::new);
        register("mtsubShowPurchaseDialog", MTSubShowPurchaseDialogScript::new);
        register("mtsubShowRechargeBottomDialog", MTSubShowRechargeBottomDialogScript::new);
    }

    /**
     * Adds or replaces the protocol class of a command name (names are matched without case).
     */
    public static synchronized void register(String name, ScriptFactory factory) {
        // Locale.US keeps the key the same on devices whose default locale maps case differently.
        // A null name throws here.
        SCRIPTS.put(name.toLowerCase(Locale.US), factory);
    }

    public static boolean isCommandUri(Uri uri) {
        // A null URI gives false rather than throwing.
        return uri != null && SCHEME.equalsIgnoreCase(uri.getScheme());
    }

    /**
     * Makes the protocol object of the command, or null for a name no class is registered under.
     */
    public static MTScript createScript(Activity activity, CommonWebView webView, Uri uri) {
        String name = uri.getHost();
        // A URI with no host gets null here, which execute answers as unsupported.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        ScriptFactory factory;
        // Only the map read holds the lock; the factory runs outside it, so script constructors
        // never hold the class monitor.
        synchronized (MTCommandScriptExecutor.class) {
            factory = SCRIPTS.get(name.toLowerCase(Locale.US));
        }
        return factory == null ? null : factory.create(activity, webView, uri);
    }

    /**
     * Runs the command of the page.
     *
     * @return true when the command was taken (run, dropped as a repeat, or answered as unknown)
     */
    public static boolean execute(Activity activity, CommonWebView webView, Uri uri) {
        // Returns false without sending any reply to the page.
        if (webView == null || !isCommandUri(uri)) {
            return false;
        }
        Utils.debug(TAG, "execute " + uri);
        MTCommandScriptHandler handler = webView.getCommandScriptHandler();
        // When the host handler takes the command, nothing else runs, not even the repeat check.
        if (handler != null && handler.handleCommandScript(activity, webView, uri)) {
            return true;
        }
        // The first matching third-party script wins and its result is returned as is, even false;
        // later scripts are not tried.
        for (ThirdPartyScript script : ThirdPartyScript.getScripts()) {
            if (script.isMatch(uri)) {
                return script.execute(activity, webView, uri);
            }
        }
        // This check comes after the handler and third-party ones, so those still run with a null
        // activity. Built-in scripts do not, and the page gets no reply.
        if (activity == null) {
            Utils.warn(TAG, "no activity for " + uri);
            return false;
        }
        MTScript script = createScript(activity, webView, uri);
        if (script == null) {
            // An unknown name is still counted as taken: the page gets code 403 and the method
            // returns true.
            postResult(webView, uri, new Meta(403, "Scheme Not Support", null));
            return true;
        }
        // Only scripts that opt in are throttled, and only after the script object has been built.
        // Example with calls 300 ms apart: t=0 runs and is recorded, t=300 is dropped (300 < 500),
        // t=600 runs (600 - 0 >= 500), and t=900 is dropped.
        if (script.isNeedProcessInterval() && isRepeat(uri.getHost())) {
            Utils.debug(TAG, "repeat within interval " + uri);
            return true;
        }
        // The script's own return value is ignored; the dispatcher reports true either way.
        script.execute();
        return true;
    }

    private static synchronized boolean isRepeat(String name) {
        String key = name.toLowerCase(Locale.US);
        // elapsedRealtime is monotonic, so changing the wall clock cannot shorten or stretch the
        // interval.
        long now = SystemClock.elapsedRealtime();
        Long last = LAST_EXECUTE_TIME.get(key);
        // The time is stored only when a run is let through, so dropped repeats do not push the
        // window forward. A gap of exactly 500 ms counts as a new run.
        if (last != null && now - last < PROCESS_INTERVAL) {
            return true;
        }
        LAST_EXECUTE_TIME.put(key, now);
        return false;
    }

    /**
     * Answers the command's handler with the meta and an empty response.
     */
    public static void postResult(CommonWebView webView, Uri uri, Meta meta) {
        // A missing handler parameter becomes "", and the reply is still sent.
        String handler = uri.getQueryParameter("handler");
        WebViewResult result = new WebViewResult(handler == null ? "" : handler, meta, new HashMap<>());
        // The result is serialized with Gson into an MTJs.postMessage call. It is passed straight
        // to the web view, with no "javascript:" prefix and no switch to the main thread as
        // MTScript does.
        webView.executeJavascript("MTJs.postMessage(" + GsonHelper.getGson().toJson(result) + ");");
    }

    /**
     * True when a registered third-party script takes this script meant for the page.
     */
    public static boolean handleScript(String js) {
        // Stops at the first script that returns true; with none registered the answer is false.
        for (ThirdPartyScript script : ThirdPartyScript.getScripts()) {
            if (script.handleScript(js)) {
                return true;
            }
        }
        return false;
    }
}
