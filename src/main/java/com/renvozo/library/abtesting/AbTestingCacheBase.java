/*
 * Holds the state shared by AB test caches: the code array, last access time, timeout and a cache
 * of built JSON. buildJsonArrays writes one pass over the codes into four filtered JSON outputs,
 * and the dirty flag tells subclasses when to rebuild them. updateCodes and matchCodes are the
 * entry points that mark codes as entered: both check expiry first, reset every code when the
 * timeout has passed, and otherwise refresh lastAccessTime. updateCodes adds codes that are not
 * yet known, while matchCodes only looks up codes that already exist. Public state methods are
 * synchronized on the instance, and the cache's fields are read directly from the static helpers.
 */
package com.renvozo.library.abtesting;

import android.util.SparseBooleanArray;

import com.renvozo.library.analytics.sdk.utils.TeemoLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * AB测试缓存基类
 */
abstract class AbTestingCacheBase {

    /**
     * Starts as an empty array rather than null, so a new cache counts as valid and the loops run
     * zero times.
     */
    protected AbTestingCode[] codes = new AbTestingCode[0];

    /**
     * Time of the last access in epoch milliseconds; isExpired compares the current clock against
     * it.
     */
    protected long lastAccessTime = 0;

    /**
     * ab测试实验失效持续时间。0无限制。单位ms。
     */
    protected long timeout = 0;

    /**
     * 脏标记，用途是标记是否需要重新生成json数组
     */
    protected boolean dirty = true;

    /**
     * Filled by subclasses with the result of buildJsonArrays, which holds four strings indexed as
     * described there.
     */
    protected String[] cachedJson = new String[2];

    /**
     * 生成四组json：[0]全部code，[1]未进入过的code，[2]类型为3的code，[3]类型为3且未进入过的code。
     */
    protected static String[] buildJsonArrays(AbTestingCache cache, AbTestingConfig config) {
        // Config codes go only into outputs [0] and [1], never into the type-3 outputs. If a
        // JSONException occurs, the returned array still has four slots, but those not reached are
        // null.
        JSONStringer json0 = new JSONStringer();
        JSONStringer json1 = new JSONStringer();
        JSONStringer json2 = new JSONStringer();
        JSONStringer json3 = new JSONStringer();
        String[] cachedJson = new String[4];
        try {
            json0.object().key("ab_codes").array();
            json1.object().key("ab_codes").array();
            json2.object().key("ab_codes").array();
            json3.object().key("ab_codes").array();
            if (cache != null && cache.codes != null) {
                for (int i = 0; i < cache.codes.length; i++) {
                    AbTestingCode code = cache.codes[i];
                    code.writeJson(json0);
                    if (code.getType() == 3) {
                        code.writeJson(json2);
                    }
                    if (!code.isEntered()) {
                        code.writeJson(json1);
                        if (code.getType() == 3) {
                            code.writeJson(json3);
                        }
                    }
                }
            }
            if (config != null && config.codes != null) {
                for (int i = 0; i < config.codes.length; i++) {
                    config.codes[i].writeJson(json0);
                    if (!config.codes[i].isEntered()) {
                        config.codes[i].writeJson(json1);
                    }
                }
            }

            json0.endArray();
            json1.endArray();
            json2.endArray();
            json3.endArray();

            // The cache's metadata wins over the config's when both are given, so each output
            // carries a single last_access and timeout.
            if (cache != null) {
                writeCacheMeta(cache, json0, json1, json2, json3);
            } else if (config != null) {
                writeConfigMeta(config, json0, json1, json2, json3);
            }
            json0.endObject();
            json1.endObject();
            json2.endObject();
            json3.endObject();

            cachedJson[0] = json0.toString();
            cachedJson[1] = json1.toString();
            cachedJson[2] = json2.toString();
            cachedJson[3] = json3.toString();
        } catch (JSONException e) {
            TeemoLog.exception("AD", "", e);
        }

        return cachedJson;
    }

    /**
     * Subclasses return the four strings from buildJsonArrays, rebuilding them when dirty is set.
     */
    public abstract String[] getJsonStrings();

    /** The code list is there (a cache read from a damaged file may have none). */
    public synchronized boolean isValid() {
        return codes != null;
    }

    /**
     * Only a positive timeout counts, matching isExpired, which ignores 0 and negative values.
     */
    public synchronized boolean hasTimeout() {
        return timeout > 0;
    }

    /**
     * Refreshes the access time, which starts a new expiry window, and marks the JSON for rebuild
     * because last_access is part of the output.
     */
    public synchronized void touch() {
        lastAccessTime = System.currentTimeMillis();
        dirty = true;
    }

    protected static void writeConfigMeta(AbTestingConfig config, JSONStringer... jsonStringers) {
        for (JSONStringer jsonStringer : jsonStringers) {
            if (jsonStringer == null) {
                continue;
            }
            try {
                jsonStringer.key("last_access").value(config.lastAccessTime);
                jsonStringer.key("timeout").value(config.timeout);
                jsonStringer.key("version").value("6.11.0");
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Appends last_access, timeout and version keys to each open object, so it must run after the
     * array ends and before endObject; null writers are skipped.
     */
    protected static void writeCacheMeta(AbTestingCache cache, JSONStringer... jsonStringers) {
        for (JSONStringer jsonStringer : jsonStringers) {
            if (jsonStringer == null) {
                continue;
            }
            try {
                jsonStringer.key("last_access").value(cache.lastAccessTime);
                jsonStringer.key("timeout").value(cache.timeout);
                jsonStringer.key("version").value("6.11.0");
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Takes a map of code to hit flag and marks as entered every code whose flag is true, then
     * returns whether any code or the expiry state changed. The code numbers that need to load a
     * plist or reload are added to the two output lists. Null lists are replaced by local ones,
     * which means those results are discarded.
     */
    public synchronized boolean updateCodes(SparseBooleanArray codes, int touchType,
                                            ArrayList<Integer> loadPlistCodes, ArrayList<Integer> reloadCodesOut) {
        boolean changed = false;
        // An empty map returns false before the expiry check, so it neither resets codes nor
        // refreshes the access time.
        if (this.codes == null || codes.size() <= 0) {
            return false;
        }
        int oldSize = this.codes.length;
        if (loadPlistCodes == null) {
            loadPlistCodes = new ArrayList<>();
        }
        if (reloadCodesOut == null) {
            reloadCodesOut = new ArrayList<>();
        }

        boolean canTouch = true;
        // On expiry resetCodes has already set lastAccessTime, so canTouch only skips a second
        // refresh.
        if (isExpired()) {
            resetCodes();
            canTouch = false;
            changed = true;
        }

        if (canTouch) {
            lastAccessTime = System.currentTimeMillis();
            dirty = true;
        }

        // codesHitList 是每个 code 是否进入的情况
        SparseBooleanArray codesHitList;
        try {
            // Works on a copy because entries get deleted below, and the caller's map must stay
            // unchanged; if cloning fails, the copy is rebuilt entry by entry.
            codesHitList = codes.clone();
        } catch (Throwable ignored) {
            codesHitList = new SparseBooleanArray(codes.size());
            for (int i = 0; i < codes.size(); i++) {
                int key = codes.keyAt(i);
                codesHitList.put(key, codes.get(key));
            }
        }

        // 先遍历原缓存结构中未进入过的code，更新到最新进入状态
        if (oldSize > 0) {
            for (int i = 0; i < oldSize; i++) {
                int code = this.codes[i].getCode();
                // A hit on a code that is already entered is only removed from the working map, so
                // it neither repeats enter() nor lands in the output lists.
                if (codesHitList.get(code) && !this.codes[i].isEntered()) {
                    this.codes[i].enter();
                    if (this.codes[i].getInsFlag() == 1) {
                        loadPlistCodes.add(code);
                    }
                    if (this.codes[i].needsReload()) {
                        reloadCodesOut.add(code);
                    }
                    codesHitList.delete(code);
                    changed = true;
                } else if (codesHitList.get(code)) {
                    codesHitList.delete(code);
                }
            }
        }

        if (codesHitList.size() <= 0) {
            return changed;
        }

        // 剩下的code生成新的AbTestingCode，并返回每个新code的进入状态
        int count = 0;
        // The array is sized for every remaining entry, and count tracks how many are filled. For
        // example, with input {5:true, 7:false, 9:true} and only 5 cached and not entered, 5 is
        // entered here, the map becomes {7:false, 9:true}, and only 9 is created, so count is 1
        // and the code array grows from 1 to 2.
        AbTestingCode[] newCodes = new AbTestingCode[codesHitList.size()];
        for (int i = 0; i < codesHitList.size(); i++) {
            int code = codesHitList.keyAt(i);
            // Only codes with a true flag get a new AbTestingCode, which is then entered at once
            // with the caller's touchType.
            if (codesHitList.get(code)) {
                AbTestingCode test = new AbTestingCode(code, touchType);
                test.enter();
                if (test.getInsFlag() == 1) {
                    loadPlistCodes.add(code);
                }
                if (test.needsReload()) {
                    reloadCodesOut.add(code);
                }
                newCodes[count] = test;
                count++;
                changed = true;
            }
        }

        // 把新code添加到原来的缓存结构中
        if (count > 0) {
            // Appends the new codes after the old ones, so the order of existing codes is kept.
            AbTestingCode[] newCodes1 = new AbTestingCode[oldSize + count];
            if (oldSize > 0) {
                System.arraycopy(this.codes, 0, newCodes1, 0, oldSize);
            }
            System.arraycopy(newCodes, 0, newCodes1, oldSize, count);
            this.codes = newCodes1;
        }

        return changed;
    }

    /**
     * Returns four flags: a code matched; the newly entered code has insFlag 1; a match happened
     * in a non-dry run (entered now or before), or otherwise the expiry flag; and the newly
     * entered code needs a reload. The matched code number is written to entered[0].
     */
    public synchronized boolean[] matchCodes(int[] codes, int codeToSet, int[] entered, boolean isDryRun) {
        // When the caller passes no holder, a local array is used, so the matched code is not
        // reported back.
        if (entered == null || entered.length < 1) {
            entered = new int[]{codeToSet};
        }
        int loadMk = 0;
        boolean enter = false;
        boolean expired = false;
        // An empty cache returns all false without checking expiry or touching the access time.
        if (this.codes == null || this.codes.length == 0) {
            return new boolean[4];
        }
        // A dry run only looks up codes and changes no state, not even the expiry reset.
        if (!isDryRun) {
            if (isExpired()) {
                resetCodes();
                expired = true;
            } else {
                lastAccessTime = System.currentTimeMillis();
                dirty = true;
            }
        }
        // The first code in the caller's order that exists in the cache wins. For example, with
        // input {10, 11} and only 11 cached, not entered and with insFlag 1, entered[0] becomes 11
        // and the result is {true, true, true, needsReload}.
        for (int i = 0; i < codes.length; i++) {
            for (int j = 0; j < this.codes.length; j++) {
                if (this.codes[j].getCode() == codes[i]) {
                    enter = true;
                    entered[0] = codes[i];
                    if (isDryRun) {
                        return new boolean[]{enter, false, false, false};
                    }

                    if (this.codes[j].isEntered()) {
                        // 之前进入过了
                        return new boolean[]{true, false, true, false};
                    }

                    this.codes[j].enter();
                    if (this.codes[j].getInsFlag() == 1) {
                        loadMk = 1;
                    }
                    return new boolean[]{true, loadMk == 1, true, this.codes[j].needsReload()};
                }
            }
        }
        // codeToSet is tried only after none of the listed codes matched, and it follows the same
        // enter rules.
        for (int j = 0; j < this.codes.length; j++) {
            if (this.codes[j].getCode() == codeToSet) {
                enter = true;
                entered[0] = codeToSet;
                if (isDryRun) {
                    return new boolean[]{enter, false, false, false};
                }

                if (this.codes[j].isEntered()) {
                    // 之前进入过了
                    return new boolean[]{true, false, true, false};
                }

                this.codes[j].enter();
                if (this.codes[j].getInsFlag() == 1) {
                    loadMk = 1;
                }
                return new boolean[]{true, loadMk == 1, true, this.codes[j].needsReload()};
            }
        }
        // Reached only when nothing matched, so the flags show just whether an expiry reset
        // happened.
        return new boolean[]{enter, loadMk == 1, expired, false};
    }

    public synchronized boolean isExpired() {
        // For example, a timeout of 60000 with the last access 70 seconds ago gives 70000 > 60000,
        // so the cache is expired.
        return timeout > 0 && System.currentTimeMillis() - lastAccessTime > timeout;
    }

    /**
     * 重置所有code的状态并刷新访问时间
     */
    public synchronized void resetCodes() {
        if (codes != null) {
            for (int i = 0; i < codes.length; i++) {
                codes[i].reset();
            }
        }
        // Resetting also restarts the expiry window, so the codes do not count as expired again
        // right away.
        lastAccessTime = System.currentTimeMillis();
        dirty = true;
    }
}
