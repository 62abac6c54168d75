package com.renvozo.webview.mtscript;

import java.util.HashMap;

/**
 * How a page's proxied request is to be sent: the host's listener reads it.
 */
public class NetworkConfig {
    /**
     * Connect timeout in milliseconds.
     */
    public int connectTimeout = 10000;
    /**
     * Whole-call timeout in milliseconds asked by the page; 0 keeps the client's own.
     */
    public int timeout;
    /**
     * True for the mt*proxy commands, which only trusted pages may send.
     */
    public boolean whiteListRequired;
    public String url;
    public HashMap<String, String> params;
    public String weixinCodeVerifier;
}
