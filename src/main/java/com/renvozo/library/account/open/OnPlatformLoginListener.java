package com.renvozo.library.account.open;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.renvozo.library.account.bean.AccountSdkPlatform;

/**
 * The host's third-party sign-in: the SDK asks it to run a platform's OAuth; the host hands the
 * platform token back through the SDK's platform-login call.
 */
public abstract class OnPlatformLoginListener {

    /** Run the platform's own sign-in. */
    public abstract void onPlatformLogin(Activity activity, @Nullable WebView webView, AccountSdkPlatform platform, int requestCode);

    /** A sign-in asked for from an account web page. */
    public void login(Activity activity, @Nullable WebView webView, AccountSdkPlatform platform, int requestCode) {
        onPlatformLogin(activity, webView, platform, requestCode);
    }

    /** The platform's result arrived in an activity result (Google: request code 9001). */
    public void onPlatformLoginResult(Activity activity, @Nullable WebView webView, AccountSdkPlatform platform, int requestCode, @Nullable Intent data) {
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }

    /** The web page that asked for sign-ins is going away. */
    public void release(Activity activity) {
    }
}
