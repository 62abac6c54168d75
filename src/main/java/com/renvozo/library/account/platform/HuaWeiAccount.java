package com.renvozo.library.account.platform;

/**
 * Whether Huawei account sign-in can be offered: it needs Huawei Mobile Services on the device,
 * which this app's host (no HMS here) does not have.
 */
public class HuaWeiAccount {
    private static boolean available;

    public static boolean isAvailable() {
        return available;
    }

    /** Set by the host when its Huawei sign-in is ready. */
    public static void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }
}
