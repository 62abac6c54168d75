package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.widget.AccountSdkTopBar;
import com.renvozo.webview.core.CommonWebView;

/**
 * mtcommand://accountSwitch?title=...: the page offers account switching on the top bar's right
 * title; a tap on it is posted back to the page under JS_HANDLER.
 */
public class AccountSdkJsFunAccountSwitch extends AccountSdkJsFunDeal {
    public static final String JS_HANDLER = "'accountSwitch'";

    @Override
    public void handle(Uri uri, Activity activity, CommonWebView webView) {
        String title = getParam(uri, "title");
        AccountSdkTopBar.rightTitleEnabled = title != null && !title.isEmpty();
        if (getCallback() != null) {
            getCallback().setTopBarButtons(null, null, title);
        }
    }
}
