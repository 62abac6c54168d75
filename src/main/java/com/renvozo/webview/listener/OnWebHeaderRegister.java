package com.renvozo.webview.listener;

import java.util.Map;

/**
 * Adds the headers a page load carries; isSafeDomain tells whether the page's host is a trusted one.
 */
public interface OnWebHeaderRegister {
    void onRegister(Map<String, String> headers, boolean isSafeDomain);
}
