package com.renvozo.library.media.camera.strategy.util;

import com.renvozo.library.media.camera.util.Logger;

/**
 * The log of the online strategy, switched apart from the camera's log.
 */
public final class MTStrategyLogger {
    private static volatile boolean enabled = false;

    private MTStrategyLogger() {
    }

    public static boolean isEnabled() {
        return enabled && Logger.isEnabled();
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void debug(String tag, String msg) {
        if (isEnabled()) {
            Logger.debug(tag, msg);
        }
    }
}
