package com.renvozo.library.account.bean;

/**
 * The web token the account H5 pages log in with.
 */
public class AccountSdkFuzzyTokenBean {
    public static class ResponseBean {
        private String access_token;
        private long expires_at;

        public String getAccess_token() { return access_token; }
        public long getExpires_at() { return expires_at; }
    }
}
