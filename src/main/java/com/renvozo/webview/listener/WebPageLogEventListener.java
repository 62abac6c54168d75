package com.renvozo.webview.listener;

/**
 * Hears the load errors of the pages, for the host's logs.
 */
public interface WebPageLogEventListener {
    void onPageError(String url, int errorCode, String description);
}
