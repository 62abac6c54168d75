package com.renvozo.library.media.camera.render.ee.util;

/**
 * Whether ARCore can run here: only when Google's ARCore library is on the class path.
 */
public final class MTEEArCoreUtil {
    private MTEEArCoreUtil() {
    }

    public static boolean isSupportArCore() {
        try {
            Class.forName("com.google.ar.core.Session");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
