package com.renvozo.library.media.camera.adapter;

import android.os.Build;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Device models on which a flash mode the camera reports must not be used, for the front and the back
 * camera. A mode is usable unless the running model is listed for it.
 */
public final class FlashAdapter {
    private static final Map<String, Set<String>> frontBlockedModels = new HashMap<>();
    private static final Map<String, Set<String>> backBlockedModels = new HashMap<>();

    private FlashAdapter() {
    }

    public static boolean isSupportedByFront(String mode) {
        return !isBlocked(frontBlockedModels, mode);
    }

    public static boolean isSupportedByBack(String mode) {
        return !isBlocked(backBlockedModels, mode);
    }

    private static boolean isBlocked(Map<String, Set<String>> blocked, String mode) {
        Set<String> models = blocked.containsKey(mode) ? blocked.get(mode) : Collections.<String>emptySet();
        for (String model : models) {
            if (model.equalsIgnoreCase(Build.MODEL)) {
                return true;
            }
        }
        return false;
    }
}
