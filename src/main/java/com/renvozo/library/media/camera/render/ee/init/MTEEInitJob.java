package com.renvozo.library.media.camera.render.ee.init;

import com.renvozo.mtee.MTEEManager;

/**
 * Starts the render engine library once per process, before the first renderer uses it.
 */
public final class MTEEInitJob {
    private static volatile boolean initialized;

    private MTEEInitJob() {
    }

    public static void init() {
        if (initialized) {
            return;
        }
        synchronized (MTEEInitJob.class) {
            if (!initialized) {
                MTEEManager.getInstance();
                initialized = true;
            }
        }
    }
}
