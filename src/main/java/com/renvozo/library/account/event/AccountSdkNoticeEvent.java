package com.renvozo.library.account.event;

import android.app.Activity;

/**
 * A notice from an account page to the host: a code and a message.
 */
public class AccountSdkNoticeEvent {
    public final Activity activity;
    public final String code;
    public final String message;

    public AccountSdkNoticeEvent(Activity activity, String code, String message) {
        this.activity = activity;
        this.code = code;
        this.message = message;
    }

    public Activity getActivity() { return activity; }
}
