/*
 * Helpers for carrier one-click login. Phone numbers are compared through a shared masking rule,
 * so a full number can match a carrier's masked one. getQuickLoginPhone reads the current security
 * phone from the carrier's QuickLogin object. preGetPhone asks that same object to fetch a number
 * ahead of time, on a background executor. Before fetching, preGetPhone runs its checks in order:
 * region, carrier detection, the per-carrier config switch and network. If any check after the
 * region one fails, it sets the QuickLoginNetworkMonitor retry flag instead of fetching.
 */
package com.renvozo.library.account.util.login;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renvozo.library.account.db.AccountSdkConfig;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.open.MobileOperator;
import com.renvozo.library.account.quicklogin.QuickLogin;
import com.renvozo.library.account.quicklogin.QuickLoginFactory;
import com.renvozo.library.account.quicklogin.QuickLoginNetworkMonitor;
import com.renvozo.library.account.util.AccountSdkExecutorUtil;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.util.MobileOperatorUtil;
import com.renvozo.library.util.net.NetUtils;

public class AccountSdkLoginQuickUtil {

    /**
     * 判断是否为相同的手机
     * @return 是否是同一个手机号
     */
    public static boolean isSamePhone(String lastPhone,  String securyPhone) {
        // Both sides are masked before comparing, so the numbers count as equal when they have the
        // same length, the same first three characters and the same characters from index 8 on.
        // For example, "13812345678" and "138*****678" match. Two null inputs compare equal, but
        // null and "" do not.
        String maskLastPhone = maskPhone(lastPhone);
        String maskSecuryPhone = maskPhone(securyPhone);
        return TextUtils.equals(maskLastPhone, maskSecuryPhone);
    }

    /**
     * 是否是同一手机但并不是指定手机
     *
     * @param exceptPhone 指定的手机号
     * @return 是否是同一手机但并不是指定
     */
    public static boolean isSamePhoneExcept(String phone, String samePhone, String exceptPhone) {
        // The result is true only when phone matches samePhone and does not match exceptPhone
        // under that same masking. A null exceptPhone therefore excludes nothing unless phone is
        // also null.
        return isSamePhone(phone, samePhone) && !isSamePhone(phone, exceptPhone);
    }


    /**
     * Masking keeps the length. Longer than 7 characters: "13812345678" becomes "138*****678", and
     * an 8-character number ends right after the stars. 5 to 7 characters: "12345" becomes
     * "1**45". 4 characters or fewer, null and empty are returned unchanged.
     */
    public static String maskPhone(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return phoneNumber;
        }

        if (phoneNumber.length() > 7) {
            return phoneNumber.substring(0, 3) + "*****" + phoneNumber.substring(8);
        } else if (phoneNumber.length() > 4) {
            return phoneNumber.charAt(0) + "**" + phoneNumber.substring(3);
        } else {
            return phoneNumber;
        }
    }

    /**
     * 使用一键登录
     */
    @NonNull
    public static String getQuickLoginPhone(Context context) {
        final boolean abroad = MTAccount.isAbroad();
        final boolean quickLogin = MTAccount.isQuickLoginEnabled();

        if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
            AccountSdkLog.debug("getQuickLoginPhone start !Condition check => abroad=" + abroad + ",quickLogin=" + quickLogin);
        }

        //海外不允许使用一键登录
        if (!abroad && quickLogin) {
            // A null operator means no supported carrier was found, and the method returns "" just
            // like the disabled case.
            MobileOperator operator = MobileOperatorUtil.getCurrentOperator(context);

            // 未查找到运营商直接跳过
            if (operator == null) {
                if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                    AccountSdkLog.info("Skip use quick login ! operator is null ");
                }
                return "";
            }
            // This returns whatever the carrier's QuickLogin object reports now; preGetPhone is
            // the method in this class that asks the same object to fetch a number beforehand.
            String phone = QuickLoginFactory.getQuickLogin(operator).getSecurityPhone();
            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.info("quick login ! securityPhone " + phone);
            }
            return phone;
        }

        if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
            AccountSdkLog.info("Skip use quick login ");
        }

        return "";

    }

    //======================================================分割线===================================

    private static void doPreGetPhone(final QuickLogin quickLogin, final Context context, final int langType) {
        // This runs on the executor thread that preGetPhone schedules; the third argument is
        // passed unchanged.
        quickLogin.preGetPhone(context, langType, 0);
    }

    /**
     * 预取号
     */
    public static void preGetPhone(final Context context, final int langType) {


        if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
            AccountSdkLog.debug("preGetPhone start...");
        }


        if (MTAccount.isAbroad()) {
            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.debug("preGetPhone fail ! ,abroad?" + MTAccount.isAbroad());
            }
            //海外不支持一键登录
            return;
        }
        // The flag is a constant true passed to detectOperator; getQuickLoginPhone uses
        // getCurrentOperator instead.
        final boolean checkCondition = true;
        final MobileOperator operator = MobileOperatorUtil.detectOperator(context, checkCondition);

        if (operator == null) {

            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.debug("preGetPhone fail !operator " + operator);
            }

            // Each failure after the region check sets the retry flag before returning, so a later
            // attempt remains possible; the abroad case returns without setting it.
            QuickLoginNetworkMonitor.setNeedRetry(true);
            return;
        }

        final QuickLogin quickLogin = QuickLoginFactory.getQuickLogin(operator);

        // Only the three named carriers can pass this check, and each one also needs its own
        // config switch; any other operator value gives false.
        final boolean supportTel = (MobileOperator.CMCC == operator && AccountSdkConfig.isCmccEnabled()) ||
                (MobileOperator.CTCC == operator && AccountSdkConfig.isCtccEnabled()) ||
                (MobileOperator.CUCC == operator && AccountSdkConfig.isCuccEnabled());

        if (!supportTel) {
            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.debug("preGetPhone fail !operator " + operator + " not support " +
                        "cmcc=" + AccountSdkConfig.isCmccEnabled() +
                        ",ctcc=" + AccountSdkConfig.isCtccEnabled() +
                        ",cucc=" + AccountSdkConfig.isCuccEnabled());
            }
            QuickLoginNetworkMonitor.setNeedRetry(true);
            return;
        }

        if (!NetUtils.isNetworkAvailable(context)) {
            QuickLoginNetworkMonitor.setNeedRetry(true);

            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.info(" preGetPhone fail ! network error ");
            }

            return;
        }

        // The checks above run on the calling thread; only the fetch itself is moved to the
        // executor, so the caller is not blocked by it.
        AccountSdkExecutorUtil.execute(() -> doPreGetPhone(quickLogin, context, langType));


    }
}
