/*
 * Opens the SDK's confirm-only dialogs for a server message, either titled with the account it
 * concerns or showing the message alone. Both methods build the dialog through the same builder
 * and post the showing to the activity's UI thread.
 */
package com.renvozo.library.account.util;

import android.app.Activity;

import com.renvozo.library.account.R;
import com.renvozo.library.account.widget.AccountSdkLoginBaseDialog;

/**
 * The account dialogs the server's answers open.
 */
public class AccountSdkWidgetManager {

    /** The account (phone or email) the message is about, with the server's message. */
    public static void showAccountDialog(Activity activity, String msg, String account, String sid) {
        // Nothing is shown for a missing or finishing activity; the call just returns.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> new AccountSdkLoginBaseDialog.Builder(activity)
                .setTitle(account)
                .setContent(msg)
                .setSureText(activity.getString(R.string.accountsdk_sure))
                .build()
                .show());
    }

    public static void showMessageDialog(Activity activity, String msg, String sid) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> new AccountSdkLoginBaseDialog.Builder(activity)
                .setContent(msg)
                .setSureText(activity.getString(R.string.accountsdk_sure))
                .build()
                .show());
    }
}
