package com.renvozo.library.account.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Values kept in shared places are encoded as "enc:" + Base64; plain values pass unchanged.
 */
public class AccountSdkSecretUtil {
    private static final String PREFIX = "enc:";

    public static String encode(String value) {
        if (value == null) {
            return null;
        }
        return PREFIX + Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The value decoded when it is encoded; with log, failures are logged. */
    public static String decodeWhenEnc(String value, boolean log) {
        if (TextUtils.isEmpty(value) || !value.startsWith(PREFIX)) {
            return value;
        }
        try {
            return new String(Base64.decode(value.substring(PREFIX.length()), Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            if (log) {
                AccountSdkLog.exception(e.toString(), e);
            }
            return null;
        }
    }
}
