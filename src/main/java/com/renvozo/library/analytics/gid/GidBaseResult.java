package com.renvozo.library.analytics.gid;

/**
 * An answer of the gid server, with the HTTP status it came with.
 */
public class GidBaseResult {
    private int httpCode;

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }
}
