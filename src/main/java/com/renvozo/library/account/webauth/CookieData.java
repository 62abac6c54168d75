package com.renvozo.library.account.webauth;

import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountAuthBean;
import com.renvozo.webview.core.CommonCookieManager;

/**
 * The account cookies of one site (its host): the access token and, when the site has one, its
 * client id, with the same expiry.
 */
class CookieData {
    private final String expires;
    private final String accessToken;
    private final AccountAuthBean.AuthBean bean;

    CookieData(String expires, String accessToken, AccountAuthBean.AuthBean bean) {
        this.expires = expires;
        this.accessToken = accessToken;
        this.bean = bean;
    }

    void write(CommonCookieManager manager) {
        String host = bean.getHost();
        String append = "; expires=" + expires + "; path=/";
        manager.setCookie(host, "__mt_access_token__=" + accessToken + append);
        if (!TextUtils.isEmpty(bean.getClient_id())) {
            manager.setCookie(host, "__mt_client_id__=" + bean.getClient_id() + append);
        }
    }
}
