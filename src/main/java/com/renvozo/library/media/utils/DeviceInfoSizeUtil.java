package com.renvozo.library.media.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Size limits from the device's memory class: the texture level (1 low .. 3 high), its name, and the
 * largest picture side for the primary or secondary camera.
 */
public final class DeviceInfoSizeUtil {
    private static volatile int memoryClassMb = -1;

    private DeviceInfoSizeUtil() {
    }

    public static void init(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        memoryClassMb = am == null ? -1 : am.getMemoryClass();
    }

    public static int getTextureLevel() {
        int mb = memoryClassMb;
        if (mb < 0) {
            return 2;
        }
        return mb >= 512 ? 3 : mb >= 192 ? 2 : 1;
    }

    public static String getTextureLevelText() {
        switch (getTextureLevel()) {
            case 3:
                return "high";
            case 1:
                return "low";
            default:
                return "middle";
        }
    }

    /** The longest picture side allowed (primary camera or secondary). */
    public static int getMaxPictureSize(boolean primary) {
        int level = getTextureLevel();
        int max = level == 3 ? 4096 : level == 2 ? 3264 : 2048;
        return primary ? max : Math.min(max, 2560);
    }
}
