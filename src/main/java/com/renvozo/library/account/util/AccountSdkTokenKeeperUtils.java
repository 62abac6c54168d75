package com.renvozo.library.account.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.bean.AccountSdkLoginSuccessBean;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.webauth.AccountSdkAccessTokenManager;
import com.renvozo.library.application.BaseApplication;

/**
 * Keeps the login tokens of each client id in the app's preferences.
 */
public class AccountSdkTokenKeeperUtils {
    private static final String SP_NAME = "accountsdk_token";
    private static final String KEY_WEB_TOKEN = "web_token";
    /** A token is refreshed once less than this is left of it (seconds; expiry times are in seconds). */
    private static final long REFRESH_BEFORE_S = 24L * 60 * 60;

    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    private static SharedPreferences sp() {
        return BaseApplication.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void saveToken(AccountSdkLoginSuccessBean bean, String clientId) {
        if (bean == null) {
            return;
        }
        AccountSdkLoginConnectBean connect = new AccountSdkLoginConnectBean();
        connect.setAccess_token(bean.getAccess_token());
        connect.setRefresh_token(bean.getRefresh_token());
        connect.setExpires_at(bean.getExpires_at());
        connect.setRefresh_time(bean.getRefresh_time());
        connect.setRefresh_expires_at(bean.getRefresh_expires_at());
        // A refresh carries no user: the kept user and uid stay.
        AccountSdkLoginConnectBean old = getLoginConnectBean(clientId);
        long uid = bean.getUser() != null ? bean.getUser().getId() : bean.getUid();
        connect.setUid(uid > 0 ? uid : old.getUid());
        connect.setId_token(bean.getId_token() != null ? bean.getId_token() : old.getId_token());
        connect.setPlatform(bean.getPlatform() != null ? bean.getPlatform() : old.getPlatform());
        connect.setUser(bean.getUser() != null ? bean.getUser() : old.getUser());
        saveLoginConnectBean(connect, clientId);
        if (!TextUtils.isEmpty(bean.getWebview_token())) {
            storeWebToken(bean.getWebview_token());
        }
        // The account's web pages get the new token as cookies (a web token is fetched when none came).
        AccountSdkAccessTokenManager.getInstance().writeAccessTokenToCookie(bean.getAccess_token(),
                bean.getExpires_at(), bean.getWebview_token());
    }

    public static synchronized void saveLoginConnectBean(AccountSdkLoginConnectBean bean, String clientId) {
        sp().edit().putString("token_" + clientId, AccountSdkJsonUtil.toJson(bean)).apply();
    }

    /** The stored bean of the client id; an empty bean when there is none. */
    public static synchronized AccountSdkLoginConnectBean getLoginConnectBean(String clientId) {
        AccountSdkLoginConnectBean bean = AccountSdkJsonUtil.fromJson(sp().getString("token_" + clientId, null),
                AccountSdkLoginConnectBean.class);
        return bean == null ? new AccountSdkLoginConnectBean() : bean;
    }

    public static synchronized void clearToken(String clientId) {
        sp().edit().remove("token_" + clientId).remove(KEY_WEB_TOKEN).apply();
        AccountSdkAccessTokenManager.getInstance().clearWebToken();
    }

    /** A bean with an access token that has not expired. */
    public static boolean isLoginValid(AccountSdkLoginConnectBean bean) {
        return bean != null && !TextUtils.isEmpty(bean.getAccess_token())
                && (bean.getExpires_at() <= 0 || bean.getExpires_at() > nowSeconds());
    }

    public static boolean canRefresh(AccountSdkLoginConnectBean bean) {
        return bean != null && !TextUtils.isEmpty(bean.getRefresh_token())
                && (bean.getRefresh_expires_at() <= 0 || bean.getRefresh_expires_at() > nowSeconds());
    }

    public static boolean shouldRefresh(AccountSdkLoginConnectBean bean) {
        return bean != null && bean.getExpires_at() > 0
                && bean.getExpires_at() - nowSeconds() < REFRESH_BEFORE_S;
    }

    public static String getAccessToken(Context context) {
        AccountSdkLoginConnectBean bean = getLoginConnectBean(MTAccount.getClientId());
        return isLoginValid(bean) ? bean.getAccess_token() : "";
    }

    /** The token a request that may be made logged in or not carries. */
    public static String getRequestToken(Context context) {
        return getAccessToken(context);
    }

    public static String getSessionToken(Context context) {
        return getAccessToken(context);
    }

    public static String getClientToken(Context context) {
        return getAccessToken(context);
    }

    public static void storeWebToken(String webToken) {
        sp().edit().putString(KEY_WEB_TOKEN, webToken).apply();
    }

    public static String getWebToken() {
        return sp().getString(KEY_WEB_TOKEN, null);
    }
}
