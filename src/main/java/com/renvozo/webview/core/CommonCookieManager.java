/*
 * Lazily created single wrapper around the system WebView CookieManager. It exposes the accept
 * flag, reading and writing cookies per URL, clearing and flushing.
 */
package com.renvozo.webview.core;

import android.webkit.CookieManager;

/**
 * The web views' cookie store (the system CookieManager).
 */
public class CommonCookieManager {
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile CommonCookieManager instance;

    private final CookieManager cookieManager;

    private CommonCookieManager() {
        // The system store is taken once here, so every call goes to that same instance.
        cookieManager = CookieManager.getInstance();
    }

    public static CommonCookieManager getInstance() {
        if (instance == null) {
            synchronized (CommonCookieManager.class) {
                if (instance == null) {
                    instance = new CommonCookieManager();
                }
            }
        }
        return instance;
    }

    public void setAcceptCookie(boolean accept) {
        cookieManager.setAcceptCookie(accept);
    }

    public boolean acceptCookie() {
        return cookieManager.acceptCookie();
    }

    public void setCookie(String url, String value) {
        cookieManager.setCookie(url, value);
    }

    public String getCookie(String url) {
        return cookieManager.getCookie(url);
    }

    public boolean hasCookies() {
        return cookieManager.hasCookies();
    }

    public void removeAllCookie() {
        // The null callback means no completion notice is received for the asynchronous removal.
        cookieManager.removeAllCookies(null);
    }

    /**
     * Writes the cookies to disk now.
     */
    public void flush() {
        cookieManager.flush();
    }
}
