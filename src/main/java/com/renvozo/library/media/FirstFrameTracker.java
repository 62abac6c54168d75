package com.renvozo.library.media;

import android.os.SystemClock;

/**
 * Keeps when the camera's first frame was last shown (elapsed realtime, ms; 0 before any).
 */
public final class FirstFrameTracker {
    private static volatile long firstFrameTime;

    private FirstFrameTracker() {
    }

    public static void markFirstFrame() {
        firstFrameTime = SystemClock.elapsedRealtime();
    }

    public static long getFirstFrameTime() {
        return firstFrameTime;
    }
}
