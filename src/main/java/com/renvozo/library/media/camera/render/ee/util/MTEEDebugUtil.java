package com.renvozo.library.media.camera.render.ee.util;

import com.renvozo.library.media.camera.util.Logger;

import java.lang.reflect.Field;

/**
 * Debug logging of the render engine's objects.
 */
public final class MTEEDebugUtil {
    private MTEEDebugUtil() {
    }

    /** Logs each requirement field that is set (true or non-zero). */
    public static void printDataRequire(Object dataRequire) {
        if (dataRequire == null || !Logger.isEnabled()) {
            return;
        }
        StringBuilder sb = new StringBuilder("dataRequire:");
        for (Field field : dataRequire.getClass().getFields()) {
            try {
                Object value = field.get(dataRequire);
                if (Boolean.TRUE.equals(value) || (value instanceof Number && ((Number) value).doubleValue() != 0)) {
                    sb.append(' ').append(field.getName()).append('=').append(value);
                }
            } catch (IllegalAccessException ignored) {
                // public fields only
            }
        }
        Logger.debug("MTEEDebugUtil", sb.toString());
    }
}
