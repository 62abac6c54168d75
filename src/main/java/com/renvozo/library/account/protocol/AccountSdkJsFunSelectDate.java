package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

/** mtcommand://selectDate?date=yyyy-MM-dd: the page asks for a date; the picked one comes back under JS_HANDLER. */
public class AccountSdkJsFunSelectDate extends AccountSdkJsFunDeal {
    public static final String JS_HANDLER = "'selectDate'";

    @Override
    public void handle(Uri uri, Activity activity, CommonWebView webView) {
        if (getCallback() != null) {
            getCallback().showDatePicker(getParam(uri, "date"));
        }
    }
}
