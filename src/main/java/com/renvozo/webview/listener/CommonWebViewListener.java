package com.renvozo.webview.listener;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import com.renvozo.webview.core.CommonWebView;

/**
 * What a page's host hears from CommonWebView's clients. Every method has a default, so a host overrides
 * only what it needs.
 */
public interface CommonWebViewListener {

    default void onPageStarted(WebView webView, String url, Bitmap favicon) {
    }

    default void onPageFinished(WebView webView, String url) {
    }

    /**
     * Called for every navigation the page starts; true means the host handled it and the web view does
     * not load it.
     */
    default boolean shouldOverrideUrlLoading(CommonWebView webView, Uri uri) {
        return false;
    }

    /**
     * Called for a scheme other than http(s), file and mtcommand; true means the host handled it.
     */
    default boolean interceptCustomScheme(CommonWebView webView, Uri uri) {
        return false;
    }

    /**
     * True stops every navigation of the web view before anything else looks at it.
     */
    default boolean onInterceptWebView(CommonWebView webView) {
        return false;
    }

    /**
     * True means the host took over the download and the web view starts none.
     */
    default boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        return false;
    }

    default void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }
}
