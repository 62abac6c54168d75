/*
 * Carries the result of binding or changing a phone to listeners as an immutable value.
 */
package com.renvozo.library.account.event;

import android.app.Activity;

/**
 * Sent when a phone was bound (type 0) or changed (type 1).
 */
public class AccountSdkBindPhoneResultEvent {
    public final Activity activity;
    /**
     * Any int the sender passes is kept; nothing here limits it to 0 or 1.
     */
    public final int type;
    public final boolean success;

    public AccountSdkBindPhoneResultEvent(Activity activity, int type, boolean success) {
        this.activity = activity;
        this.type = type;
        this.success = success;
    }

    public Activity getActivity() { return activity; }
    public int getType() { return type; }
    public boolean isSuccess() { return success; }
}
