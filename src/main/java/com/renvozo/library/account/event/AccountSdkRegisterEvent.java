package com.renvozo.library.account.event;

import android.app.Activity;

/**
 * Sent (live data and EventBus) when RegisterEvent completes: the page, the platform used and
 * the login response as JSON, as a login's event carries them.
 */
public class AccountSdkRegisterEvent extends AccountSdkLoginSuccessEvent {
    public AccountSdkRegisterEvent(Activity activity, String platform, String json, String dataExtra) {
        super(activity, platform, json, dataExtra);
    }
}
