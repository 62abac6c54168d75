package com.renvozo.library.media.camera.render.core.util;

import com.renvozo.library.media.camera.common.AspectRatio;

/**
 * Render helpers of the camera hub.
 */
public final class MTCameraRenderUtil {
    private MTCameraRenderUtil() {
    }

    /**
     * The aspect ratio type of a preview ratio (longer side over shorter): 0 full screen or
     * unknown, 1 for 4:3, 2 for 16:9, 3 for 1:1, 4 for any other ratio.
     */
    public static int getAspectRatioType(AspectRatio ratio) {
        float value = ratio == null ? 0f : ratio.getValue();
        if (value <= 0f) {
            return 0;
        }
        if (Math.abs(value - 4f / 3f) < 0.01f) {
            return 1;
        }
        if (Math.abs(value - 16f / 9f) < 0.01f) {
            return 2;
        }
        if (Math.abs(value - 1f) < 0.01f) {
            return 3;
        }
        return 4;
    }
}
