/*
 * Holds a token-refresh reply in ResponseBean: new access and refresh tokens, their expiry and
 * refresh times as longs, and a web view token. Gson reads the web view token from the
 * webview_token key. With no setters, the fields are filled only by reflection.
 */
package com.renvozo.library.account.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a token refresh.
 */
public class AccountSdkRefreshTokenBean {
    public static class ResponseBean {
        private String access_token;
        private long expires_at;
        private String refresh_token;
        private long refresh_expires_at;
        private long refresh_time;
        @SerializedName("webview_token")
        private String webviewToken;

        public String getAccess_token() { return access_token; }
        public long getExpires_at() { return expires_at; }
        public String getRefresh_token() { return refresh_token; }
        public long getRefresh_expires_at() { return refresh_expires_at; }
        public long getRefresh_time() { return refresh_time; }
        public String getWebviewToken() { return webviewToken; }
    }
}
