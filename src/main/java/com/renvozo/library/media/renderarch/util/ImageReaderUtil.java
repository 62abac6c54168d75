package com.renvozo.library.media.renderarch.util;

import android.os.Build;

/**
 * Whether frames may be read back through an ImageReader: on API 26+, until a failure turns it off.
 */
public final class ImageReaderUtil {
    private static volatile boolean enabled = true;

    private ImageReaderUtil() {
    }

    public static boolean isSupported() {
        return enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }
}
