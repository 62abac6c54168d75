/*
 * Decides where each navigation goes and reports page lifecycle to the listeners. handleUrl lets
 * the host listener intercept first. It then sends command URIs to the dispatcher, lets web-type
 * schemes load in place, and gives any other scheme to the listener or the system. onPageStarted
 * records a start time that onPageFinished turns into a load duration. Main-frame errors reach the
 * log and host listeners through notifyError.
 */
package com.renvozo.webview.core;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvozo.webview.listener.CommonWebViewListener;
import com.renvozo.webview.listener.WebPageLogEventListener;
import com.renvozo.webview.listener.WebPageTimeEventListener;
import com.renvozo.webview.mtscript.AndroidSchemeExecutor;
import com.renvozo.webview.mtscript.MTCommandScriptExecutor;
import com.renvozo.webview.mtscript.MTJavaScriptFactory;
import com.renvozo.webview.utils.Utils;

/**
 * CommonWebView's page client: page commands ({@code mtcommand://}) go to the command dispatcher, other
 * app schemes to the host or the system, web pages load in place; a finished page gets the MTJs bridge
 * and its init event.
 */
public class CommonWebViewClient extends WebViewClient {
    private static final String TAG = "CommonWebViewClient";

    protected CommonWebView mWebView;
    /**
     * One-shot flag: the next finished page clears the back history, and then the flag resets.
     */
    private boolean mClearHistoryAfterPageFinish;
    /**
     * Elapsed realtime of the last page start; it stays 0 until a page has started.
     */
    private long mPageStartTime;

    public void setWebView(CommonWebView webView) {
        mWebView = webView;
    }

    public void setClearHistoryAfterPageFinish(boolean clearHistoryAfterPageFinish) {
        mClearHistoryAfterPageFinish = clearHistoryAfterPageFinish;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Both override forms lead to handleUrl, so old and new WebView versions route URLs the
        // same way.
        return handleUrl(view, request.getUrl());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(view, Uri.parse(url));
    }

    /**
     * @return true when the URL was handled here and the web view must not load it
     */
    protected boolean handleUrl(WebView view, Uri uri) {
        CommonWebView webView = mWebView;
        if (webView == null || uri == null) {
            return false;
        }
        Utils.debug(TAG, "shouldOverrideUrlLoading " + uri);
        CommonWebViewListener listener = webView.getCommonWebViewListener();
        // A blanket interception by the host blocks every navigation before any scheme is looked
        // at.
        if (listener != null && listener.onInterceptWebView(webView)) {
            return true;
        }
        if (listener != null && listener.shouldOverrideUrlLoading(webView, uri)) {
            return true;
        }
        String scheme = uri.getScheme();
        // Command URIs are matched before the scheme list below, so they are dispatched rather
        // than loaded.
        if (MTCommandScriptExecutor.isCommandUri(uri)) {
            MTCommandScriptExecutor.execute(webView.getActivity(), webView, uri);
            return true;
        }
        // A URL with no scheme, or with a web, file, about, data or javascript scheme, returns
        // false and WebView loads it itself. For example, an https link loads in place, while a
        // tel: link goes on to the next steps.
        if (TextUtils.isEmpty(scheme) || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "file".equalsIgnoreCase(scheme) || "about".equalsIgnoreCase(scheme)
                || "data".equalsIgnoreCase(scheme) || "javascript".equalsIgnoreCase(scheme)) {
            return false;
        }
        if (listener != null && listener.interceptCustomScheme(webView, uri)) {
            return true;
        }
        // Any other scheme is never loaded in the page; it is handed to the system executor as a
        // string.
        AndroidSchemeExecutor.execute(webView.getContext(), uri.toString());
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Elapsed realtime is used so that changes to the wall clock cannot distort the measured
        // duration.
        mPageStartTime = SystemClock.elapsedRealtime();
        CommonWebView webView = mWebView;
        if (webView != null && webView.getCommonWebViewListener() != null) {
            webView.getCommonWebViewListener().onPageStarted(view, url, favicon);
        }
    }

    /**
     * Injects the MTJs bridge when the page lacks it, then sends the page its init event.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        final CommonWebView webView = mWebView;
        if (webView == null) {
            return;
        }
        // The check runs asynchronously; the callback later sends the bridge script, if missing,
        // ahead of the init event, so the event finds the bridge installed.
        webView.executeJavascript(MTJavaScriptFactory.getBridgeMissingCheckJs(), result -> {
            if ("true".equals(result)) {
                webView.loadUrl(MTJavaScriptFactory.getBridgeScript());
            }
            webView.loadUrl(MTJavaScriptFactory.getInitJs(webView));
        });
        if (mClearHistoryAfterPageFinish) {
            // Reset before clearing, so only this one finish clears history.
            mClearHistoryAfterPageFinish = false;
            webView.clearHistory();
        }
        WebPageTimeEventListener timeListener = webView.getWebPageTimeEventListener();
        // Skipped until some page has started, which avoids reporting a duration measured from 0.
        if (timeListener != null && mPageStartTime > 0) {
            timeListener.onPageLoadTime(url, mPageStartTime, SystemClock.elapsedRealtime() - mPageStartTime);
        }
        if (webView.getCommonWebViewListener() != null) {
            webView.getCommonWebViewListener().onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Every error arriving at this form is reported, including main-frame errors passed on
        // from the newer form below.
        notifyError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // the main page's error goes on to the (url) form above; a sub-resource's is only logged
        if (request.isForMainFrame()) {
            super.onReceivedError(view, request, error);
        } else {
            Utils.debug(TAG, "resource error " + error.getErrorCode() + " " + request.getUrl());
        }
    }

    private void notifyError(WebView view, int errorCode, String description, String failingUrl) {
        // Logged even when no web view is set, before the early return.
        Utils.warn(TAG, "onReceivedError " + errorCode + " " + description + " " + failingUrl);
        CommonWebView webView = mWebView;
        if (webView == null) {
            return;
        }
        WebPageLogEventListener logListener = webView.getWebPageLogEventListener();
        if (logListener != null) {
            logListener.onPageError(failingUrl, errorCode, description);
        }
        if (webView.getCommonWebViewListener() != null) {
            webView.getCommonWebViewListener().onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
