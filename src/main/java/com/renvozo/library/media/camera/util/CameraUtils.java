package com.renvozo.library.media.camera.util;

import android.app.Activity;
import android.graphics.ImageFormat;

import com.renvozo.library.media.camera.common.CameraInfo;

import java.util.List;

/**
 * Small rules of the camera core: mode support and the orientation and format a camera is set to.
 */
public final class CameraUtils {
    private CameraUtils() {
    }

    public static boolean isSupported(String value, List<String> supported) {
        return value != null && supported != null && supported.contains(value);
    }

    /**
     * The rotation the preview needs on a portrait screen: the sensor's orientation for a back
     * camera; for a front camera the mirrored one, since the platform mirrors the front preview.
     */
    public static int getDisplayOrientation(CameraInfo cameraInfo) {
        int orientation = cameraInfo.getOrientation();
        if ("FRONT_FACING".equals(cameraInfo.getFacing())) {
            return (360 - orientation % 360) % 360;
        }
        return (orientation + 360) % 360;
    }

    /**
     * Pictures are taken as JPEG.
     */
    public static int getPictureFormat(Activity activity) {
        return ImageFormat.JPEG;
    }
}
