package com.renvozo.library.media.renderarch.util;

/**
 * The orientation of the camera texture from the sensor's mounting: the front camera's image is
 * mirrored, so its orientation counts the other way; flipped turns it by a further 180 degrees.
 */
public final class MTCameraOrientationUtil {
    private MTCameraOrientationUtil() {
    }

    public static int computeOrientation(boolean frontCamera, int sensorOrientation, boolean flipped) {
        int orientation = frontCamera ? (360 - sensorOrientation % 360) % 360 : sensorOrientation % 360;
        if (flipped) {
            orientation = (orientation + 180) % 360;
        }
        return orientation;
    }

    /** An orientation in degrees as the nearest right angle in [0, 360). */
    public static int normalizeOrientation(int orientation) {
        return ((Math.round(orientation / 90f) * 90) % 360 + 360) % 360;
    }
}
