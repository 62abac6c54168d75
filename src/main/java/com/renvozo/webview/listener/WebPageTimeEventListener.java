package com.renvozo.webview.listener;

/**
 * Hears how long a page took from start to finish, in milliseconds.
 */
public interface WebPageTimeEventListener {
    void onPageLoadTime(String url, long startTime, long duration);
}
