/*
 * Holds the gid, status and HTTP code from the server's JSON, matched by the Gson names. With no
 * setters, the fields change only through Gson, and missing keys leave 0 or null.
 */
package com.renvozo.library.analytics.gid;

import com.google.gson.annotations.SerializedName;

/**
 * What the gid server tells about this device's gid.
 */
public class GidRelatedInfo {
    @SerializedName("httpCode")
    private int httpCode;
    @SerializedName("gid")
    private String gid;
    @SerializedName("status")
    private int status;

    public int getHttpCode() {
        return httpCode;
    }

    public String getGid() {
        return gid;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "GidRelatedInfo{httpCode=" + httpCode + ", gid=" + gid + ", status=" + status + "}";
    }
}
