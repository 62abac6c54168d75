/*
 * Keeps the experiment codes of the main process and turns them into JSON for storage and for
 * callers. fromBytes and toBytes convert the cache to and from bytes through JsonCodec, and
 * mergeFromJson, mergeConfig and copyFromConfig replace or extend the code array. Every path that
 * changes codes sets dirty, and getJsonStrings or toString then rebuild the cached JSON strings
 * only on their next call. Reads first check isExpired and reset all codes when the timeout has
 * passed, so the returned JSON never shows entered states from an expired session. The public
 * mutating methods are synchronized on the instance, so they do not interleave with the readers.
 */
package com.renvozo.library.abtesting;

import com.renvozo.library.analytics.sdk.utils.TeemoLog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * AB测试缓存
 */
class AbTestingCache extends AbTestingCacheBase {

    /**
     * Leaves timeout at the base default of 0, so the codes never expire until a timeout is loaded
     * or merged in.
     */
    public AbTestingCache() {
    }

    /**
     * Sets the expiry window in milliseconds; 0 or less turns expiry off, because isExpired
     * requires a positive value.
     */
    public AbTestingCache(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Returns null for null input and also when decoding or parsing fails, so callers must treat
     * null as "no stored cache".
     */
    public static AbTestingCache fromBytes(byte[] data) {
        if (data == null) {
            return null;
        }
        AbTestingCache result = null;
        try {
            JSONObject json = com.renvozo.library.analytics.ex.JsonCodec.read(
                    new ByteArrayInputStream(data));

            AbTestingCache cache = new AbTestingCache();

            // A missing "ab_codes" array throws here, and the catch below then yields null rather
            // than a cache with no codes.
            JSONArray array = json.getJSONArray("ab_codes");
            int length = array.length();
            List<AbTestingCode> codes = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                JSONObject obj = array.getJSONObject(i);
                AbTestingCode code = AbTestingCode.fromJson(obj, true);
                // Entries that fromJson rejects are skipped, so the array can be shorter than the
                // stored list.
                if (code != null) {
                    codes.add(code);
                }
            }
            cache.codes = codes.toArray(new AbTestingCode[codes.size()]);
            cache.timeout = json.optLong("timeout", 0);
            // A stored cache without "last_access" counts as accessed now, which restarts its
            // expiry window at load time.
            cache.lastAccessTime = json.optLong("last_access", System.currentTimeMillis());
            // Forces the JSON to be rebuilt on first read, because cachedJson still holds its
            // empty initial value.
            cache.dirty = true;
            result = cache;
        } catch (Exception e) {
            TeemoLog.error("SD", e.toString());
        }

        return result;
    }

    @Override
    public synchronized String[] getJsonStrings() {
        // The expiry check runs before the rebuild so that an expired cache is reset first and its
        // JSON shows every code as not entered.
        if (isExpired()) {
            resetCodes();
        }

        if (dirty) {
            dirty = false;
            cachedJson = buildJsonArrays(this, null);
        }

        return cachedJson;
    }

    /**
     * 生成指定类型code的json，onlyUntouched为true时只包含未进入过的code
     */
    public synchronized String toJsonForGroup(int group, boolean onlyUntouched) {
        // Writes a single JSON object with only the codes of one type, and without the entered
        // ones when onlyUntouched is true; the metadata goes after the array, and the result is
        // null on a JSONException.
        String result = null;
        JSONStringer json = new JSONStringer();
        try {
            json.object().key("ab_codes").array();
            if (codes != null) {
                for (int i = 0; i < codes.length; i++) {
                    AbTestingCode code = codes[i];
                    if (code.getType() == group && (!onlyUntouched || !code.isEntered())) {
                        code.writeJson(json);
                    }
                }
            }
            json.endArray();

            writeCacheMeta(this, json);
            json.endObject();
            result = json.toString();
        } catch (JSONException e) {
            TeemoLog.exception("AD", "", e);
        }

        return result;
    }

    /**
     * Builds new code objects from the config's code, insFlag, value and type, so later changes in
     * the cache do not touch the config; a null or empty config leaves the current codes
     * unchanged.
     */
    protected synchronized void copyFromConfig(AbTestingConfig config) {
        if (config != null && config.codes != null && config.codes.length > 0) {
            codes = new AbTestingCode[config.codes.length];
            for (int i = 0; i < codes.length; i++) {
                codes[i] = new AbTestingCode(config.codes[i].getCode(), config.codes[i].getInsFlag(),
                        config.codes[i].getValue(), config.codes[i].getType());
            }
            dirty = true;
        }
    }

    /**
     * The result holds only the codes listed in the incoming JSON, so a local code that the server
     * no longer sends is dropped, while one that it still sends keeps its object and entered
     * state.
     */
    public synchronized void mergeFromJson(JSONObject json, long lastAccessTime) {
        try {
            JSONArray array = json.getJSONArray("ab_codes");
            int length = array.length();
            List<AbTestingCode> codes = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                JSONObject obj = array.getJSONObject(i);
                AbTestingCode code = AbTestingCode.fromJson(obj, false);
                if (code != null) {
                    boolean isCombined = false;
                    if (this.codes != null && this.codes.length != 0) {
                        for (int j = 0; j < this.codes.length; j++) {
                            if (this.codes[j].getCode() == code.getCode()) {
                                isCombined = true;
                                // 版本不一致时重置状态，再使用新的数据
                                if (this.codes[j].getVersion() != 0 && this.codes[j].getVersion() != code.getVersion()) {
                                    // A local version of 0 never causes a reset, so a code with no
                                    // version yet keeps its state and just takes the server's
                                    // version below.
                                    this.codes[j].reset();
                                }
                                this.codes[j].setValue(code.getValue());
                                this.codes[j].setVersion(code.getVersion());
                                this.codes[j].setType(code.getType());
                                codes.add(this.codes[j]);
                                break;
                            }
                        }
                    }
                    // Each incoming code is compared only with the local codes, so two entries in
                    // the JSON with the same code both end up in the result.
                    if (!isCombined) {
                        // 本地没有对应code时使用新解析的code
                        codes.add(code);
                    }
                }
            }
            this.codes = codes.toArray(new AbTestingCode[codes.size()]);
            // The server sends "session" in seconds; for example 1800 becomes a 1,800,000 ms
            // timeout, and a missing value gives 0, so the codes never expire.
            this.timeout = 1000 * json.optLong("session", 0);
            this.lastAccessTime = lastAccessTime;
        } catch (Exception e) {
            TeemoLog.error("SD", e.toString());
            TeemoLog.error("SD", e.toString());
        }
        // Runs even when parsing failed, so the next read rebuilds the JSON from whatever codes
        // are left.
        dirty = true;
    }

    /**
     * Adds config codes only when their code number is not already in the cache, so existing
     * cached entries win; the added entries are the config's own objects, not copies.
     */
    public synchronized void mergeConfig(AbTestingConfig config) {
        try {
            List<AbTestingCode> codes;
            if (this.codes != null) {
                codes = new ArrayList<>(Arrays.asList(this.codes));
            } else {
                codes = new ArrayList<>(8);
            }
            if (config != null && config.codes != null && config.codes.length > 0) {
                for (int i = 0; i < config.codes.length; i++) {
                    boolean isCombined = false;
                    // The check is only against the codes present before the call, so two config
                    // entries with the same code are both added.
                    for (int j = 0; this.codes != null && j < this.codes.length; j++) {
                        if (this.codes[j].getCode() == config.codes[i].getCode()) {
                            isCombined = true;
                            break;
                        }
                    }
                    if (!isCombined) {
                        codes.add(config.codes[i]);
                    }
                }
                this.codes = codes.toArray(new AbTestingCode[codes.size()]);
            }
        } catch (Exception e) {
            TeemoLog.error("SD", e.toString());
        }
        dirty = true;
    }

    public byte[] toBytes() {
        // Uses element 0, the JSON with all codes, so the stored bytes include entered codes and
        // the metadata.
        String json = getJsonStrings()[0];
        if (json == null) {
            return null;
        }
        byte[] data = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            data = com.renvozo.library.analytics.ex.JsonCodec.write(jsonObject);
        } catch (JSONException e) {
            TeemoLog.error("SD", e.toString());
        }
        return data;
    }

    @Override
    public synchronized String toString() {
        if (isExpired()) {
            resetCodes();
        }

        if (dirty) {
            dirty = false;
            cachedJson = buildJsonArrays(this, null);
        }

        // Same lazy rebuild as getJsonStrings, but it returns only the JSON with all codes.
        return cachedJson[0];
    }
}
