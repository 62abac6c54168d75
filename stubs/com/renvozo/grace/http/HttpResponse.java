// Stand-in for the maker's "grace" HTTP library: the answer to one request (status and body).
package com.renvozo.grace.http;

public class HttpResponse {
    private final int code;
    private final String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String bodyString() {
        return body;
    }
}
