package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

/** mtcommand://selectCountryCodes: the page asks for an area code; the chosen one comes back under JS_HANDLER. */
public class AccountSdkJsFunSelectCountryCodes extends AccountSdkJsFunDeal {
    public static final String JS_HANDLER = "'selectCountryCodes'";

    @Override
    public void handle(Uri uri, Activity activity, CommonWebView webView) {
        if (getCallback() != null) {
            getCallback().startPhoneCodeSelect(getParam(uri, "code"));
        }
    }
}
