package com.renvozo.library.analytics;

/**
 * The older entry to the analytics SDK, kept for callers that still use it.
 */
public final class AnalyticsAgent {
    private AnalyticsAgent() {
    }

    /** The device id (gid); "" while there is none. */
    public static String getGid() {
        String gid = Teemo.getGid();
        return gid == null ? "" : gid;
    }
}
