/*
 * Describes an account switch for listeners. The four login values are fixed at construction,
 * while the four flags start false and change only through their setters. A sender must therefore
 * set the flags before it posts the event, or listeners read false.
 */
package com.renvozo.library.account.event;

import android.app.Activity;

/**
 * Sent when a login or register replaced the account that was logged in.
 */
public class MTSwitchAccountEvent {
    public final Activity activity;
    public final String platform;
    public final String json;
    public final String dataExtra;
    /**
     * Unlike the public final fields, these flags are mutable, so a listener that sets one changes
     * it for every later reader of the same instance.
     */
    private boolean disableAutoShowInfo;
    private boolean register;
    private boolean login;
    private boolean fromLogin;

    public MTSwitchAccountEvent(Activity activity, String platform, String json, String dataExtra) {
        this.activity = activity;
        this.platform = platform;
        this.json = json;
        this.dataExtra = dataExtra;
    }

    public Activity getActivity() { return activity; }
    public String getPlatform() { return platform; }
    public String getJson() { return json; }
    public boolean isDisableAutoShowInfo() { return disableAutoShowInfo; }
    public void setDisableAutoShowInfo(boolean v) { disableAutoShowInfo = v; }
    public boolean isRegister() { return register; }
    public void setRegister(boolean v) { register = v; }
    public boolean isLogin() { return login; }
    public void setLogin(boolean v) { login = v; }
    public boolean isFromLogin() { return fromLogin; }
    public void setFromLogin(boolean v) { fromLogin = v; }
}
