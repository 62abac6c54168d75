package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.city.activity.AccountSdkChooseCityActivity;
import com.renvozo.webview.core.CommonWebView;

/**
 * mtcommand://selectRegion?handle_code=...[&china_only=1]: opens the region picker; the place
 * picked comes back to the page under the handle code.
 */
class AccountSdkJsFunSelectRegion extends AccountSdkJsFunDeal {

    @Override
    public void handle(Uri uri, Activity activity, CommonWebView webView) {
        if (activity == null || getCallback() == null) {
            return;
        }
        boolean chinaOnly = "1".equals(getParam(uri, "china_only"));
        getCallback().startNextIntent(AccountSdkChooseCityActivity.buildIntent(activity, chinaOnly, null, null, null,
                getParam(uri, "handle_code")));
    }
}
