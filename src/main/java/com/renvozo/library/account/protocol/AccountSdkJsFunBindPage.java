package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.activity.bind.AccountSdkBindActivity;
import com.renvozo.library.account.common.enums.BindUIMode;
import com.renvozo.webview.core.CommonWebView;

/**
 * mtcommand://bindPhone (changePhone, unbindPhone, verifyPhone)?handle_code=...: opens the phone
 * page in that mode; its result script comes back to the page under the handle code.
 */
class AccountSdkJsFunBindPage extends AccountSdkJsFunDeal {
    private final BindUIMode mode;

    AccountSdkJsFunBindPage(BindUIMode mode) {
        this.mode = mode;
    }

    @Override
    public void handle(Uri uri, Activity activity, CommonWebView webView) {
        if (activity == null || getCallback() == null) {
            return;
        }
        getCallback().startNextIntent(AccountSdkBindActivity.createIntent(activity, mode, getParam(uri, "handle_code")));
    }
}
