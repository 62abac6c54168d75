package com.renvozo.library.account.api;

import android.text.TextUtils;

import com.renvozo.grace.http.HttpRequest;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.http.AccountSdkHttpUtils;
import com.renvozo.library.account.open.MTAccount;

import java.util.HashMap;

/**
 * The platform field is read only in run and handed to AccountSdkPlatform.onEventStatistics, which
 * adds its parameters to the request.
 */
class AccountStatisApi$5 implements Runnable {
    AccountSdkPlatform platform;

    @Override // java.lang.Runnable
    public void run() {
        HttpRequest httpNode = new HttpRequest();
        String access_token = MTAccount.getAccessToken();
        if (!TextUtils.isEmpty(access_token)) {
            httpNode.addHeader("Access-Token", access_token);
        }
        String domainUrl = MTAccount.getCurrentApiHost() + AccountStatisApi.eventPath;
        httpNode.setUrl(domainUrl);
        HashMap<String, String> param = AccountSdkHttpUtils.getCommonParamsWithClientId(MTAccount.getClientId());
        // Uses fixed category "2" and action "2".
        param.put("category", "2");
        param.put("action", "2");
        AccountSdkPlatform.onEventStatistics(this.platform, param);
        // This is put after onEventStatistics, so it replaces any source_from that call set.
        param.put("source_from", "mta_native_external_click");
        if (AccountStatisApi.sceneSwitch) {
            param.put("scene", "switch");
        }
        AccountStatisApi.logStatisParams(param);
        AccountSdkHttpUtils.prepareRequest(httpNode, false, access_token, param, false);
        AccountSdkHttpUtils.getClient().requestAsync(httpNode, null);
    }
}
