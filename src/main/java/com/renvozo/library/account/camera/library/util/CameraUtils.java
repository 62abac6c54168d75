package com.renvozo.library.account.camera.library.util;

import android.app.Activity;
import android.view.Surface;

import com.renvozo.library.account.camera.library.MTCamera;

import java.util.List;

/** Camera helpers of the account camera library: mode support and the rotations a camera's orientation asks for. */
public class CameraUtils {

    public static <T> boolean isSupported(T value, List<T> supported) {
        return value != null && supported != null && supported.contains(value);
    }

    /** The rotation to give Camera.setDisplayOrientation for the activity's current display rotation. */
    public static int getDisplayOrientation(MTCamera.CameraInfo cameraInfo, Activity activity) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (cameraInfo.getFacing() == MTCamera.Facing.FRONT) {
            return (360 - (cameraInfo.getOrientation() + degrees) % 360) % 360;
        }
        return (cameraInfo.getOrientation() - degrees + 360) % 360;
    }

    /** The rotation to write into the JPEG for a device held at deviceOrientation degrees. */
    public static int getPictureRotation(MTCamera.CameraInfo cameraInfo, int deviceOrientation) {
        if (cameraInfo.getFacing() == MTCamera.Facing.FRONT) {
            return (cameraInfo.getOrientation() - deviceOrientation + 360) % 360;
        }
        return (cameraInfo.getOrientation() + deviceOrientation) % 360;
    }
}
