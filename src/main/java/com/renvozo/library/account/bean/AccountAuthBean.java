/*
 * ResponseBean.data holds a list of Cookies, each with a list of AuthBean entries, so reaching
 * every host, domain and client id takes two nested loops. Any list may be null when its field is
 * absent.
 */
package com.renvozo.library.account.bean;

import java.util.List;

/**
 * The sites (host, domain, client id) the account's web cookies are written for.
 */
public class AccountAuthBean {
    public static class ResponseBean {
        private List<Cookies> data;

        public List<Cookies> getData() { return data; }
    }

    public static class Cookies {
        private List<AuthBean> cookies;

        public List<AuthBean> getCookies() { return cookies; }
    }

    public static class AuthBean {
        private String host;
        private String domain;
        private String client_id;

        public String getHost() { return host; }
        public String getDomain() { return domain; }
        public String getClient_id() { return client_id; }
    }
}
