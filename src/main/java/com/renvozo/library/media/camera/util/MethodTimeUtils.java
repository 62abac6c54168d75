/*
 * Measures how long a call took and logs it. Two entry points take a System.currentTimeMillis
 * start and one takes an elapsedRealtimeNanos start; all three turn it into milliseconds and pass
 * it to report. report always warns about slow calls and logs fast ones as debug only when Logger
 * is enabled. The enabled flag is only stored and read here.
 */
package com.renvozo.library.media.camera.util;

/**
 * Logs how long node callbacks take when switched on; slow ones are reported as warnings.
 */
public final class MethodTimeUtils {
    private static final String TAG = "MethodTimeUtils";
    /**
     * A call of 16 ms or more logs a warning; one of 15 ms only logs at debug level.
     */
    private static final long SLOW_MS = 16;
    private static volatile boolean enabled = false;

    private MethodTimeUtils() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * startTimeMs is a System.currentTimeMillis() value.
     */
    public static void logMethodTime(Object target, String method, long startTimeMs) {
        report(target, method, System.currentTimeMillis() - startTimeMs);
    }

    /**
     * start is a TimeUtilsDebug.now() value, in nanoseconds.
     */
    public static void printCost(Object target, String method, long start) {
        // Nanoseconds are turned into milliseconds by integer division, which cuts off the rest: a
        // start 20,500,000 ns ago gives 20 ms and a warning.
        report(target, method, (android.os.SystemClock.elapsedRealtimeNanos() - start) / 1000000L);
    }

    public static void recordMethodTime(Object target, String method, long startTimeMs) {
        report(target, method, System.currentTimeMillis() - startTimeMs);
    }

    private static void report(Object target, String method, long cost) {
        // A null target is logged under the name "null" rather than failing.
        String name = target == null ? "null" : target.getClass().getSimpleName();
        if (cost >= SLOW_MS) {
            Logger.warn(TAG, name + "." + method + " took " + cost + "ms");
        } else if (Logger.isEnabled()) {
            Logger.debug(TAG, name + "." + method + " took " + cost + "ms");
        }
    }
}
