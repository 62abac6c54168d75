package com.renvozo.library.account.event;

import android.app.Activity;

/**
 * Sent when the user left the bind-phone page without binding.
 */
public class AccountSdkExitBindPhoneEvent {
    public final Activity activity;

    public AccountSdkExitBindPhoneEvent(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() { return activity; }
}
