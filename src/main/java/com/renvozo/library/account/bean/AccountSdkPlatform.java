/*
 * Enumerates the login platforms, pairing each with the string the server uses and a drawable, and
 * converts between those strings and constants. Declaration order carries meaning. getCode returns
 * the ordinal, and both third-party checks treat every constant from WECHAT onward as third-party,
 * so reordering or inserting constants changes codes and classification.
 */
package com.renvozo.library.account.bean;

import android.text.TextUtils;
import android.widget.ImageView;

import com.renvozo.library.account.R;

import java.util.HashMap;

/**
 * The ways to log in; value is the name the server uses.
 */
public enum AccountSdkPlatform {
    SMS("sms", R.drawable.accountsdk_platform_sms),
    PHONE_PASSWORD("phone_password", R.drawable.accountsdk_platform_phone_password),
    EMAIL("email", R.drawable.accountsdk_platform_email),
    WECHAT("weixin", R.drawable.accountsdk_platform_weixin),
    QQ("qq", R.drawable.accountsdk_platform_qq),
    SINA("weibo", R.drawable.accountsdk_platform_weibo),
    FACEBOOK("facebook", R.drawable.accountsdk_platform_facebook),
    GOOGLE("google", R.drawable.accountsdk_platform_google),
    HUAWEI("huawei", R.drawable.accountsdk_platform_huawei),
    YY_LIVE("yy", R.drawable.accountsdk_platform_yy);

    private final String value;
    /** The platform's icon (its word on its own colour; the black row shows the same). */
    private final int icon;

    AccountSdkPlatform(String value, int icon) {
        this.value = value;
        this.icon = icon;
    }

    public String getValue() {
        return value;
    }

    /** The platform's code (its place in the list). */
    public int getCode() {
        return ordinal();
    }

    /**
     * Runs a linear, case-sensitive search over values(); an unknown or null string returns null,
     * because value.equals(null) is false for every constant.
     */
    public static AccountSdkPlatform fromValue(String value) {
        for (AccountSdkPlatform p : values()) {
            if (p.value.equals(value)) {
                return p;
            }
        }
        return null;
    }

    /** A platform other than the phone/email ways. */
    public static boolean isThirdPartAccount(String platform) {
        AccountSdkPlatform p = fromValue(platform);
        // With the current order, "qq" maps to QQ, ordinal 4, which is at least WECHAT's 3, so it
        // counts; "email" maps to ordinal 2 and does not, and an unknown string gives false.
        return p != null && p.ordinal() >= WECHAT.ordinal();
    }

    public static boolean isThirdPartAccount(AccountSdkPlatform platform) {
        return platform != null && platform.ordinal() >= WECHAT.ordinal();
    }

    /** A third-party platform that this app's server config still offers. */
    public static boolean isThirdLogin(String platform, AccountSdkClientConfigs configs) {
        if (TextUtils.isEmpty(platform) || !isThirdPartAccount(platform)) {
            return false;
        }
        // A null configs lets every third-party platform through; only a present config can turn
        // one off through isPlatformEnabled.
        return configs == null || configs.isPlatformEnabled(platform);
    }

    public static void onEventStatistics(AccountSdkPlatform platform, HashMap<String, String> param) {
        if (platform != null) {
            param.put("platform", platform.value);
        }
    }

    public static void setImageResource(AccountSdkPlatform platform, ImageView imageView) {
        // A null platform clears the image by setting resource 0 and sets an empty content
        // description.
        imageView.setImageResource(platform == null ? 0 : platform.icon);
        imageView.setContentDescription(platform == null ? "" : platform.value);
    }

    public static void setImageResource(String platform, ImageView imageView) {
        // Goes through fromValue, so an unknown string takes the same clearing path as a null
        // platform.
        setImageResource(fromValue(platform), imageView);
    }

    public static void setImageResourceBlack(AccountSdkPlatform platform, ImageView imageView) {
        setImageResource(platform, imageView);
    }
}
