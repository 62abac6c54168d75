package com.renvozo.library.analytics.base.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The SDK's one Gson.
 */
public final class GsonHelper {
    private static final Gson GSON = new Gson();

    private GsonHelper() {
    }

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    /** Null when the text is not the class's JSON. */
    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
