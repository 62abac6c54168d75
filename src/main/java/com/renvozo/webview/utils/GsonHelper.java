/*
 * Holds one Gson built with default settings and sends every parse and serialization below through
 * it, so all callers share the same instance and configuration.
 */
package com.renvozo.webview.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * One shared Gson for the web container.
 */
public class GsonHelper {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
