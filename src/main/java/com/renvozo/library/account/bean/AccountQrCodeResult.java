package com.renvozo.library.account.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a scanned login QR code: the app asking, and its extra page data.
 */
public class AccountQrCodeResult {
    @SerializedName("app_name")
    private String appName;
    private String extra;

    public String getAppName() { return appName; }
    public String getExtra() { return extra; }
}
