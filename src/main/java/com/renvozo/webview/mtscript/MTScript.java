package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.MTAppCommandScriptListener;
import com.renvozo.webview.listener.MTAppCommandScriptManager;
import com.renvozo.webview.listener.MTAppVideoScriptListener;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.protocol.WebViewResult;
import com.renvozo.webview.utils.GsonHelper;
import com.renvozo.webview.utils.MTCommandWebH5Utils;
import com.renvozo.webview.utils.Utils;

import java.lang.ref.WeakReference;

/**
 * One page command ({@code mtcommand://<name>?handler=<n>}). A script reads the page's parameters
 * through {@link #requestParams}, does its work and answers with {@code MTJs.postMessage} for the
 * command's handler.
 */
public abstract class MTScript {
    protected static final String TAG = "CommonWebView";

    /**
     * The listener that does nothing but the defaults, for web views whose host set none.
     */
    private static final MTCommandScriptListener DEFAULT_LISTENER = new MTCommandScriptListener() {
    };

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final WeakReference<Activity> activityRef;
    private final WeakReference<CommonWebView> webViewRef;
    private final Uri protocolUri;
    /**
     * The host's listener of the web view at the time the command came.
     */
    protected MTCommandScriptListener scriptListener;

    public MTScript(Activity activity, CommonWebView webView, Uri protocolUri) {
        this.activityRef = new WeakReference<>(activity);
        this.webViewRef = new WeakReference<>(webView);
        this.protocolUri = protocolUri;
        this.scriptListener = webView == null ? null : webView.getMTCommandScriptListener();
    }

    /**
     * Runs the command.
     *
     * @return true when the command was taken
     */
    public abstract boolean execute();

    /**
     * True for commands that a quick repeat of the same command must not run again (they open pages or
     * dialogs); the dispatcher drops such a repeat.
     */
    public abstract boolean isNeedProcessInterval();

    public Activity getActivity() {
        return activityRef.get();
    }

    public CommonWebView getWebView() {
        return webViewRef.get();
    }

    public Uri getProtocolUri() {
        return protocolUri;
    }

    /**
     * The page's handler number of this command, the {@code handler} query parameter; "" when absent.
     */
    public String getHandlerCode() {
        String handler = null;
        try {
            handler = protocolUri == null ? null : protocolUri.getQueryParameter("handler");
        } catch (Exception e) {
            Utils.logWarn(TAG, e.toString());
        }
        return handler == null ? "" : handler;
    }

    /**
     * The plain success answer, {@code {code: 0}}, for the command's handler.
     */
    public String getDefaultCmdJsPost() {
        return MTJavaScriptFactory.createPostCodeJs(getHandlerCode(), 0);
    }

    /**
     * The web view's host listener, or one with only the defaults when the host set none.
     */
    @NonNull
    public MTCommandScriptListener getCommandScriptListener() {
        return scriptListener != null ? scriptListener : DEFAULT_LISTENER;
    }

    @NonNull
    public MTAppCommandScriptListener getAppCommandScriptListener() {
        return MTAppCommandScriptManager.INSTANCE.getCommandListener();
    }

    @NonNull
    public MTAppVideoScriptListener getVideoScriptListener() {
        return MTAppCommandScriptManager.INSTANCE.getVideoListener();
    }

    /**
     * True when the page that sent the command is a trusted one.
     */
    protected boolean isWhiteListHost() {
        CommonWebView webView = getWebView();
        return webView != null && MTCommandWebH5Utils.isTrustedUrl(webView.getUrl());
    }

    public <T> void requestParams(MTScriptParamsCallback<T> callback) {
        requestParams(false, callback);
    }

    /**
     * Asks the page for the command's parameters ({@code MTJs.getParams(handler)}); the callback gets
     * them on the main thread. needDecode URL-decodes the text first.
     */
    public <T> void requestParams(final boolean needDecode, final MTScriptParamsCallback<T> callback) {
        final CommonWebView webView = getWebView();
        if (webView == null || callback == null) {
            return;
        }
        final String script = "MTJs.getParams(" + MTJavaScriptFactory.toJsHandler(getHandlerCode()) + ")";
        runOnMainThread(() -> webView.executeJavascript(script, value -> {
            String params = value;
            if (needDecode && params != null) {
                params = Uri.decode(params);
            }
            callback.onReceiveRawValue(params);
        }));
    }

    public void evaluateJavascript(WebViewResult result) {
        doJsPostMessage("javascript:MTJs.postMessage(" + GsonHelper.getGson().toJson(result) + ");");
    }

    public void evaluateJavascript(String script) {
        doJsPostMessage(script);
    }

    /**
     * Sends the script to the page on the main thread; nothing is sent once the web view is gone.
     */
    protected void doJsPostMessage(final String script) {
        if (TextUtils.isEmpty(script)) {
            return;
        }
        runOnMainThread(() -> {
            CommonWebView webView = getWebView();
            if (webView == null) {
                return;
            }
            String js = script.startsWith("javascript:") ? script.substring("javascript:".length()) : script;
            webView.executeJavascript(js);
        });
    }

    protected void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    /**
     * Receives the page's parameters of a command as a model of the given class.
     */
    public abstract static class MTScriptParamsCallback<T> {
        protected final Class<T> clazz;

        public MTScriptParamsCallback(Class<T> clazz) {
            this.clazz = clazz;
        }

        /**
         * The parameters as the page gave them (JSON text, or "" when it gave none). The default reads
         * them into the model: no parameters give the model's defaults; text that does not fit the model
         * is logged and dropped.
         */
        protected void onReceiveRawValue(String value) {
            T model;
            try {
                String json = value;
                if (TextUtils.isEmpty(json) || "null".equals(json) || "undefined".equals(json)) {
                    json = "{}";
                }
                JsonElement element = JsonParser.parseString(json);
                if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                    // the parameters came as JSON text inside a string
                    element = JsonParser.parseString(element.getAsString());
                }
                model = GsonHelper.getGson().fromJson(element, clazz);
            } catch (Exception e) {
                Utils.logError(TAG, "params of " + clazz.getSimpleName() + ": " + e, e);
                return;
            }
            if (model != null) {
                onReceiveValue(model);
            }
        }

        public abstract void onReceiveValue(T model);
    }
}
