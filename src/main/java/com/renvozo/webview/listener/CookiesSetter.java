package com.renvozo.webview.listener;

/**
 * Former hook that wrote cookies before a load; cookies now come from the safe-domain register.
 */
@Deprecated
public interface CookiesSetter {
    void setCookies(String url);
}
