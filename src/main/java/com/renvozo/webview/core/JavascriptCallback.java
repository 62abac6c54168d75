package com.renvozo.webview.core;

/**
 * Receives the value of a script run in the page, as text.
 */
public interface JavascriptCallback {
    void onResult(String value);
}
