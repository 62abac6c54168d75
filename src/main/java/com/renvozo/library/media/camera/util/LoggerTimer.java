package com.renvozo.library.media.camera.util;

import android.os.SystemClock;

/**
 * Times the steps of a piece of work: each record notes the ms since the previous one.
 */
public class LoggerTimer {
    private final long start;
    private long last;
    private final StringBuilder steps = new StringBuilder();

    private LoggerTimer() {
        start = last = SystemClock.elapsedRealtime();
    }

    public static LoggerTimer create() {
        return new LoggerTimer();
    }

    public synchronized void record(String step) {
        long now = SystemClock.elapsedRealtime();
        if (steps.length() > 0) {
            steps.append(", ");
        }
        steps.append(step).append(':').append(now - last).append("ms");
        last = now;
    }

    public synchronized String summarize(String title) {
        return title + " " + (SystemClock.elapsedRealtime() - start) + "ms [" + steps + "]";
    }
}
