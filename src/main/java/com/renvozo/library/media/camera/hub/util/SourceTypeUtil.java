package com.renvozo.library.media.camera.hub.util;

import androidx.annotation.Nullable;

/**
 * The configuration's input source type as the name of the source factory that makes it:
 * 0 the camera, 1 ARCore, 2 external frames, 3 the video mock; another value names none (the
 * first factory's source is then used).
 */
public final class SourceTypeUtil {
    private SourceTypeUtil() {
    }

    @Nullable
    public static String toSourceType(int inputSourceType) {
        switch (inputSourceType) {
            case 0:
                return "camera";
            case 1:
                return "arcore";
            case 2:
                return "ext";
            case 3:
                return "mock";
            default:
                return null;
        }
    }
}
