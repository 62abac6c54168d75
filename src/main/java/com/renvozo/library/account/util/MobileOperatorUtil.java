package com.renvozo.library.account.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renvozo.library.account.db.AccountSdkConfig;
import com.renvozo.library.account.open.MobileOperator;

/**
 * The carrier of the SIM (from its MCC+MNC), for one-tap login.
 */
public class MobileOperatorUtil {

    /** The SIM's carrier; null when there is no SIM or it is not a mainland carrier. */
    public static MobileOperator getMobileOperator(Context context) {
        if (context == null) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        if (TextUtils.isEmpty(op)) {
            return null;
        }
        switch (op) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return MobileOperator.CMCC;
            case "46001":
            case "46006":
            case "46009":
                return MobileOperator.CUCC;
            case "46003":
            case "46005":
            case "46011":
                return MobileOperator.CTCC;
            default:
                return null;
        }
    }

    public static MobileOperator getCurrentOperator(Context context) {
        return detectOperator(context, true);
    }

    /**
     * The SIM's carrier; with checkCondition, only when one-tap login is switched on for that
     * carrier.
     */
    public static MobileOperator detectOperator(Context context, boolean checkCondition) {
        MobileOperator operator = getMobileOperator(context);
        if (operator == null || !checkCondition) {
            return operator;
        }
        switch (operator) {
            case CMCC:
                return AccountSdkConfig.isCmccEnabled() ? operator : null;
            case CUCC:
                return AccountSdkConfig.isCuccEnabled() ? operator : null;
            default:
                return AccountSdkConfig.isCtccEnabled() ? operator : null;
        }
    }
}
