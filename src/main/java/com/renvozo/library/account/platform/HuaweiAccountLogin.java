package com.renvozo.library.account.platform;

import android.app.Activity;
import android.content.Intent;

import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.open.OnPlatformLoginListener;

/**
 * Huawei sign-in's activity results go to the host's platform-login listener, which runs the
 * Huawei SDK.
 */
public class HuaweiAccountLogin {
    /** The request code the host's Huawei sign-in starts with. */
    public static final int REQUEST_CODE = 8888;

    public static void prepare() {
    }

    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        OnPlatformLoginListener listener = MTAccount.getPlatformLoginListener();
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
