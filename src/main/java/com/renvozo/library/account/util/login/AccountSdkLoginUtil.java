package com.renvozo.library.account.util.login;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.util.AccountSdkPersistentHistoryUserUtil;
import com.renvozo.library.account.bean.AccountSdkUserHistoryBean;

import java.util.Locale;

/**
 * Checks before an account request, and the account/captcha text formats.
 */
public class AccountSdkLoginUtil {
    /** The area code and phone last typed on an SMS page. */
    public static String AREACODE = "";
    public static String PHONE = "";

    /** Minimum gap between two requests of a page (ms). */
    private static final long REQUEST_INTERVAL = 500;
    private static long lastRequestTime;

    public static boolean checkNetwork(Context context, boolean showTip) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean ok = info != null && info.isConnected();
        if (!ok && showTip && context instanceof BaseAccountSdkActivity) {
            ((BaseAccountSdkActivity) context).showToast(R.string.accountsdk_error_network);
        }
        return ok;
    }

    /** A request may go out: the network is up and the last request is not too recent. */
    public static boolean checkCanRequest(BaseAccountSdkActivity activity, boolean showTip) {
        long now = System.currentTimeMillis();
        if (now - lastRequestTime < REQUEST_INTERVAL) {
            return false;
        }
        if (!checkNetwork(activity, showTip)) {
            return false;
        }
        lastRequestTime = now;
        return true;
    }

    public static boolean checkBeforeRequest(BaseAccountSdkActivity activity, boolean showTip) {
        return checkNetwork(activity, showTip);
    }

    /** "+86 138****8000": area code and number, the middle hidden. */
    public static String formatPhone(String areaCode, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        String shown = phone.length() > 7
                ? phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4)
                : phone;
        return TextUtils.isEmpty(areaCode) ? shown : "+" + areaCode.replace("+", "") + " " + shown;
    }

    /** The email with the name part hidden after its first two letters. */
    public static String formatEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return "";
        }
        int at = email.indexOf('@');
        if (at <= 2) {
            return email;
        }
        return email.substring(0, 2) + "****" + email.substring(at);
    }

    /** The history user's account as shown: phone, else email. */
    public static String getDefaultAccount() {
        AccountSdkUserHistoryBean user = AccountSdkPersistentHistoryUserUtil.getHistoryUser();
        if (user == null) {
            return "";
        }
        if (!TextUtils.isEmpty(user.getPhone())) {
            return formatPhone(user.getPhone_cc(), user.getPhone());
        }
        return formatEmail(user.getEmail());
    }

    /**
     * The forget-password H5 page, with the phone (area code and number) or email to reset.
     */
    public static void goToForgetPassword(android.app.Activity activity, android.view.View view, String areaCode,
                                          String phone, String email) {
        StringBuilder params = new StringBuilder();
        if (!TextUtils.isEmpty(phone)) {
            params.append("&phone_cc=").append(areaCode == null ? "" : areaCode.replace("+", "")).append("&phone=").append(phone);
        } else if (!TextUtils.isEmpty(email)) {
            params.append("&email=").append(Uri.encode(email));
        }
        com.renvozo.library.account.activity.AccountSdkWebViewActivity.start(activity,
                com.renvozo.library.account.open.MTAccount.getClientId(),
                "/index.html#/client/dispatch?action=forget_password", params.toString());
    }

    /** The captcha as the server takes it (trimmed, lower case). */
    public static String signCaptcha(String captcha) {
        return captcha == null ? null : captcha.trim().toLowerCase(Locale.ROOT);
    }

    /** The captcha as it is sent in a form. */
    public static String encodeCaptcha(String captcha) {
        return signCaptcha(captcha);
    }

    public static String formatCaptcha(String captcha) {
        return signCaptcha(captcha);
    }
}
