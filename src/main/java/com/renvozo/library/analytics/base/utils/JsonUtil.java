/*
 * Wraps org.json objects so callers never handle JSONException. Builder both fills and reads one
 * JSONObject, changing the very object passed to with or wrap rather than a copy; Reader only
 * reads. Text that is null or not a JSON object becomes an empty object in wrap and parse, but
 * null in wrapIgnoreError, so callers of that method must check the result.
 */
package com.renvozo.library.analytics.base.utils;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON building and reading that never throws: a bad value is left out, a missing one read as
 * the default.
 */
public final class JsonUtil {
    private JsonUtil() {
    }

    public static Builder with(JSONObject json) {
        return new Builder(json);
    }

    public static Builder wrap(JSONObject json) {
        return new Builder(json);
    }

    /** An empty object when the text is not JSON. */
    public static Builder wrap(@Nullable String json) {
        return new Builder(parseObject(json));
    }

    /** Null when the text is not a JSON object. */
    @Nullable
    public static Builder wrapIgnoreError(String json) {
        try {
            return new Builder(new JSONObject(json));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public static Reader parse(@Nullable String json) {
        return new Reader(parseObject(json));
    }

    private static JSONObject parseObject(@Nullable String json) {
        if (json == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static final class Builder {
        private final JSONObject json;

        Builder(JSONObject json) {
            this.json = json;
        }

        public Builder putString(String key, @Nullable String value) {
            return put(key, value);
        }

        public Builder put(String key, @Nullable Object value) {
            // JSONObject.put throws for a non-finite number such as NaN; that entry is then left
            // out and the chain goes on. A null value removes the key.
            try {
                json.put(key, value);
            } catch (JSONException ignored) {
            }
            return this;
        }

        public Builder putInt(String key, int value) {
            return put(key, value);
        }

        public Builder putLong(String key, long value) {
            return put(key, value);
        }

        public Builder putJSONObject(String key, JSONObject value) {
            return put(key, value);
        }

        public JSONObject get() {
            return json;
        }

        public String getString(String key, String def) {
            // The has and isNull checks make a key holding JSON null return def instead of the
            // text "null" that optString would give.
            return json.has(key) && !json.isNull(key) ? json.optString(key, def) : def;
        }

        public int getInt(String key, int def) {
            // optInt coerces a number or numeric text, e.g. 3.9 or "3.9" gives 3, and returns def
            // for anything else.
            return json.optInt(key, def);
        }

        public double getDouble(String key, double def) {
            return json.optDouble(key, def);
        }

        @Override
        public String toString() {
            return json.toString();
        }
    }

    public static final class Reader {
        private final JSONObject json;

        Reader(JSONObject json) {
            this.json = json;
        }

        public long getLong(String key, long def) {
            return json.optLong(key, def);
        }

        public int getInt(String key, int def) {
            return json.optInt(key, def);
        }

        public String getString(String key, String def) {
            // Unlike Builder.getString, a key holding JSON null comes back here as the text
            // "null", not def.
            return json.optString(key, def);
        }
    }
}
