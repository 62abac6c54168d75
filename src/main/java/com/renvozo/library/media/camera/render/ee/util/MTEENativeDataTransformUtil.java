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

    /**
     * The engine's frame resolution code: the frame's aspect ratio type (see
     * MTCameraRenderUtil.getAspectRatioType), plus 10 when the frame lies on its side (90 or 270).
     */
    public static int getFrameResolution(int aspectRatioType, int orientation) {
        return orientation % 180 == 0 ? aspectRatioType : aspectRatioType + 10;
    }

    /**
     * The engine's device orientation type: 1 to 4 for 0, 90, 180, 270 degrees on the back camera,
     * 5 to 8 on the front camera.
     */
    public static int getDeviceOrientationType(boolean isFrontCamera, int deviceOrientation) {
        int quarter = ((deviceOrientation % 360 + 360) % 360) / 90;
        return quarter + 1 + (isFrontCamera ? 4 : 0);
    }
}
