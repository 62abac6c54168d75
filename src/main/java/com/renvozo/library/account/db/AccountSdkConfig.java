/*
 * Reads and writes the login switches as booleans, plus one int and one string, in a single
 * private preferences file; each getter pairs a fixed key with its default. The file is fetched
 * from the application on every call, and writes go through apply.
 */
package com.renvozo.library.account.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.application.BaseApplication;

/**
 * The login switches: from the host's setup and the server's client config, kept in the app's
 * preferences.
 */
public class AccountSdkConfig {
    private static final String SP_NAME = "accountsdk_config";

    /**
     * Fetched again on each call; the platform keeps one instance per file name, so repeat calls
     * return the same preferences.
     */
    private static SharedPreferences sp() {
        return BaseApplication.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static boolean get(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static void set(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value, but a process that dies before the disk write can lose it.
        sp().edit().putBoolean(key, value).apply();
    }

    /**
     * Stores a string under any key; getLoginBgUrl reads one of them, login_bg_url, and returns
     * null until it has been set.
     */
    public static void setString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    /**
     * The defaults matter: with the file empty, SMS, device and platform login, history and the
     * three carrier switches read as on, while silent login, policy agreement and the screen-mode
     * limits read as off.
     */
    public static boolean isSmsLoginDefault() { return get("sms_login_default", true); }
    public static boolean isSilentLoginEnabled() { return get("silent_login", false); }
    public static boolean isDeviceLoginEnabled() { return get("device_login", true); }
    public static boolean isPlatformLoginLocked() { return get("platform_login_locked", false); }
    public static boolean isLoginHistoryEnabled() { return get("login_history", true); }
    public static boolean isFullScreenOnly() { return get("full_screen_only", false); }
    public static boolean isOnlyHalfScreen() { return get("only_half_screen", false); }
    public static boolean isPolicyAgreed() { return get("policy_agreed", false); }
    public static void setPolicyAgreed(boolean agreed) { set("policy_agreed", agreed); }
    public static boolean isCmccEnabled() { return get("cmcc", true); }
    public static boolean isCuccEnabled() { return get("cucc", true); }
    public static boolean isCtccEnabled() { return get("ctcc", true); }
    public static boolean isShowPlatformLogin() { return get("show_platform_login", true); }
    public static boolean isPlatformLoginEnabled() { return get("platform_login", true); }
    public static boolean isPlatformsExpanded() { return get("platforms_expanded", false); }
    /** Whether half-screen pages are the SDK's native pop-ups (statistics source). */
    public static boolean isNativePopUps() { return get("native_pop_ups", true); }
    public static void setDevicePasswordValid(boolean valid) { set("device_password_valid", valid); }
    /**
     * Read with getInt and 0 when absent; a value stored under this key as another type makes
     * getInt throw ClassCastException.
     */
    public static int getMainlandLoginPlan() { return sp().getInt("mainland_login_plan", 0); }
    public static String getLoginBgUrl() { return sp().getString("login_bg_url", null); }
}
