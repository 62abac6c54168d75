package com.renvozo.library.media.renderarch.util;

import android.os.SystemClock;

/**
 * Times for debug logs: now in nanoseconds, wall-clock milliseconds, and durations as text.
 */
public final class TimeUtilsDebug {
    private TimeUtilsDebug() {
    }

    public static long now() {
        return SystemClock.elapsedRealtimeNanos();
    }

    public static long currentTime() {
        return SystemClock.elapsedRealtime();
    }

    /** A duration of milliseconds (or nanoseconds above 10^9) as "12.3ms". */
    public static String formatDuration(long duration) {
        double ms = duration > 1_000_000_000L ? duration / 1_000_000.0 : duration;
        return String.format(java.util.Locale.US, "%.1fms", ms);
    }
}
