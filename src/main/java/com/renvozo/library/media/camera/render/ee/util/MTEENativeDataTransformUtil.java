package com.renvozo.library.media.camera.render.ee.util;

/**
 * Conversions of detection values into the render engine's native data.
 */
public final class MTEENativeDataTransformUtil {
    private MTEENativeDataTransformUtil() {
    }

    /** The engine's child-age code: 0 unknown (negative), 1 baby (under 3), 2 child (under 13), 3 adult. */
    public static int transformChildAge(int childAge) {
        if (childAge < 0) {
            return 0;
        }
        if (childAge < 3) {
            return 1;
        }
        return childAge < 13 ? 2 : 3;
    }

    /** The engine's frame resolution code of a frame size: 0 up to 720p, 1 up to 1080p, 2 above. */
    public static int getFrameResolution(int width, int height) {
        int shortSide = Math.min(width, height);
        return shortSide <= 720 ? 0 : shortSide <= 1080 ? 1 : 2;
    }
}
