// Stand-in for the pay SDK's constants (com.renvozo.pay, a billing SDK no registry serves).
package com.renvozo.pay;

public final class IAPConstans {
    private IAPConstans() {
    }

    public enum PayMode { PAY, PAY_SUBSCRIBE, SUBSCRIBE }

    public enum PayPlatform { ALI, WECHAT }

    /** Result types of PayResultEvent. */
    public static final int PAY_SUCCESS = 20;
    public static final int PAY_FAILED = 21;
    public static final int PAY_CANCEL = 22;
}
