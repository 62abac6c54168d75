/*
 * An immutable event that tells listeners a phone bind was skipped. It carries the page it came
 * from and a flag the sender sets when the user closed the page.
 */
package com.renvozo.library.account.event;

import android.app.Activity;

/**
 * Sent when the user skipped binding a phone.
 */
public class AccountSdkSkipBindPhoneEvent {
    public final Activity activity;
    public final boolean isUserClose;

    public AccountSdkSkipBindPhoneEvent(Activity activity, boolean isUserClose) {
        this.activity = activity;
        this.isUserClose = isUserClose;
    }

    public Activity getActivity() { return activity; }
    public boolean isUserClose() { return isUserClose; }
}
