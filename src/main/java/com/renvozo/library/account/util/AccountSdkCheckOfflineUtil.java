package com.renvozo.library.account.util;

/**
 * Keeps the message shown when the server took the login away (the user is offline), and the
 * uid it was checked for.
 */
public class AccountSdkCheckOfflineUtil {
    private static String offlineMessage = "";
    private static String checkedUid;

    public static void setOfflineMessage(String message) {
        offlineMessage = message == null ? "" : message;
    }

    public static String getOfflineMessage() {
        return offlineMessage;
    }

    /** Marks the user as taken offline. */
    public static void checkOffline(String uid) {
        checkedUid = uid;
        AccountSdkLog.debug("checkOffline uid=" + uid);
    }

    public static String getCheckedUid() {
        return checkedUid;
    }
}
