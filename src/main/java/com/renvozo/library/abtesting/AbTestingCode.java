package com.renvozo.library.abtesting;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * One A/B code: its number, value, type and version as the server gave it, and whether the user
 * has entered it.
 */
class AbTestingCode {
    private final int code;
    private int insFlag;
    private String value;
    private int type;
    private int version;
    private boolean reload;
    private boolean entered;

    /** A code entered here that the server never gave. */
    AbTestingCode(int code, int type) {
        this(code, 0, "", type);
    }

    AbTestingCode(int code, int insFlag, String value, int type) {
        this.code = code;
        this.insFlag = insFlag;
        this.value = value == null ? "" : value;
        this.type = type;
    }

    /** Null when the object has no positive "code". The entered state is read only from disk. */
    @Nullable
    static AbTestingCode fromJson(JSONObject json, boolean fromDisk) {
        int code = json.optInt("code", 0);
        if (code <= 0) {
            return null;
        }
        AbTestingCode c = new AbTestingCode(code, json.optInt("ins", 0), json.optString("value", ""),
                json.optInt("type", 0));
        c.version = json.optInt("version", 0);
        c.reload = json.optBoolean("reload", false);
        if (fromDisk) {
            c.entered = json.optBoolean("entered", false);
        }
        return c;
    }

    void writeJson(JSONStringer json) throws JSONException {
        json.object()
                .key("code").value(code)
                .key("ins").value(insFlag)
                .key("value").value(value)
                .key("type").value(type)
                .key("version").value(version)
                .key("reload").value(reload)
                .key("entered").value(entered)
                .endObject();
    }

    int getCode() {
        return code;
    }

    int getInsFlag() {
        return insFlag;
    }

    String getValue() {
        return value;
    }

    void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    int getType() {
        return type;
    }

    void setType(int type) {
        this.type = type;
    }

    int getVersion() {
        return version;
    }

    void setVersion(int version) {
        this.version = version;
    }

    boolean isEntered() {
        return entered;
    }

    void enter() {
        entered = true;
    }

    void reset() {
        entered = false;
    }

    /** The app must load this code's content again once entered. */
    boolean needsReload() {
        return reload;
    }
}
