/*
 * Reads a clock that keeps counting through deep sleep and converts nanoseconds to and from
 * milliseconds, e.g. 1_500_000 ns to 1.5 ms.
 */
package com.renvozo.library.media.renderarch.util;

import android.os.SystemClock;

/**
 * Monotonic time in nanoseconds and its conversions.
 */
public final class TimeUtils {
    private TimeUtils() {
    }

    public static long now() {
        return SystemClock.elapsedRealtimeNanos();
    }

    public static double toMillis(long nanos) {
        return nanos / 1_000_000.0;
    }

    public static long fromMillis(long millis) {
        return millis * 1_000_000L;
    }
}
