package com.renvozo.library.account.quicklogin;

import com.renvozo.library.account.open.MobileOperator;

/**
 * The one-tap login of a carrier (all carriers go through Getui's SDK).
 */
public class QuickLoginFactory {
    private static GTQuickLogin gtQuickLogin;

    public static synchronized QuickLogin getQuickLogin(MobileOperator operator) {
        if (gtQuickLogin == null) {
            gtQuickLogin = new GTQuickLogin();
        }
        gtQuickLogin.setOperator(operator);
        return gtQuickLogin;
    }
}
