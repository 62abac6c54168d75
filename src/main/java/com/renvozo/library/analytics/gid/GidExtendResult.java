/*
 * Holds the list of type and data pairs from the gid server's answer, filled from JSON by the Gson
 * field names.
 */
package com.renvozo.library.analytics.gid;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The gid server's extra jobs for this device, one detail per type.
 */
public class GidExtendResult extends GidBaseResult {
    /**
     * The list starts empty, so an answer without "response" leaves an empty list when the default
     * constructor runs. getResponse returns this list itself.
     */
    @SerializedName("response")
    private List<GidExtendJobDetail> response = new ArrayList<>();

    public List<GidExtendJobDetail> getResponse() {
        return response;
    }

    public static class GidExtendJobDetail {
        @SerializedName("type")
        private String type;
        @SerializedName("data")
        private String data;

        public String getType() {
            return type;
        }

        public String getData() {
            return data;
        }

        @Override
        public String toString() {
            return "{type=" + type + ", data=" + data + "}";
        }
    }
}
