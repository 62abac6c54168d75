/*
 * Keeps one pending callback in a static field and hands the sign-in to the host's platform-login
 * listener. It answers that callback when the host calls onAuthorized. A new login or
 * requestAuthorization replaces any callback still waiting.
 */
package com.renvozo.library.account.yy;

import android.app.Activity;

import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.open.OnPlatformLoginListener;

/**
 * YY Live sign-in: the host's platform-login listener runs it (the YY SDK is the host's).
 */
public class MTYYSDK {
    private static OnYYAuthorizedCallback pending;

    public static void init() {
    }

    public static void login(Activity activity, OnYYAuthorizedCallback callback) {
        pending = callback;
        OnPlatformLoginListener listener = MTAccount.getPlatformLoginListener();
        if (listener != null) {
            listener.onPlatformLogin(activity, null, AccountSdkPlatform.YY_LIVE, 0);
        } else if (callback != null) {
            callback.onFailure();
        }
    }

    public static void requestAuthorization(OnYYAuthorizedCallback callback) {
        pending = callback;
    }

    /** The host reports the authorisation code it got. */
    public static void onAuthorized(String code, String language) {
        OnYYAuthorizedCallback c = pending;
        // The field is cleared before the call, so if the callback starts another login, that
        // login's callback is not overwritten.
        pending = null;
        if (c != null) {
            // A null code answers onFailure; otherwise the code and language are passed on as
            // given.
            if (code == null) c.onFailure(); else c.onYYAuthorized(code, language);
        }
    }
}
