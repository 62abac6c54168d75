package com.renvozo.library.account.event;

import android.app.Activity;

/**
 * Sent (live data and EventBus) when RegisterEvent completes: the page, the platform used and
 * the login response as JSON.
 */
public class AccountSdkRegisterEvent {
    public final Activity activity;
    public final String platform;
    public final String json;
    public final String dataExtra;
    public boolean disableAutoShowInfo;
    public boolean fromLogin;

    public AccountSdkRegisterEvent(Activity activity, String platform, String json, String dataExtra) {
        this.activity = activity;
        this.platform = platform;
        this.json = json;
        this.dataExtra = dataExtra;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getPlatform() {
        return platform;
    }

    public String getJson() {
        return json;
    }
}
