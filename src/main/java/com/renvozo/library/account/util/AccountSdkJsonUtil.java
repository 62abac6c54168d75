/*
 * Wraps one shared Gson instance: toJson maps null to null, and both fromJson forms turn any parse
 * exception into a logged null, so callers check for null instead of catching.
 */
package com.renvozo.library.account.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON to and from beans for the account SDK (Gson); a parse failure gives null.
 */
public class AccountSdkJsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object o) {
        return o == null ? null : GSON.toJson(o);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (Exception e) {
            AccountSdkLog.exception(e.toString(), e);
            return null;
        }
    }

    /**
     * Takes a Type, such as a TypeToken's, for generic targets like lists that a Class cannot
     * describe.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            AccountSdkLog.exception(e.toString(), e);
            return null;
        }
    }
}
