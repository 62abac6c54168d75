// Stand-in for the maker's "grace" HTTP library: client timeouts in milliseconds.
package com.renvozo.grace.http;

public class HttpClientParameters {
    public long connectTimeout = 10_000;
    public long readTimeout = 10_000;
    public long writeTimeout = 10_000;

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }
}
