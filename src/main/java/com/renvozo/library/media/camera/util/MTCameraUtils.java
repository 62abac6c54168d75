package com.renvozo.library.media.camera.util;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * Camera helpers of the media camera library.
 */
public final class MTCameraUtils {

    private static final String TAG = "MTCameraUtils";

    private MTCameraUtils() {
    }

    /** The picture's JPEG bytes as a bitmap, or null when there are none or they can't be read. */
    public static android.graphics.Bitmap decodePicture(com.renvozo.library.media.camera.common.PictureInfo info) {
        if (info == null || info.data == null) {
            return null;
        }
        return android.graphics.BitmapFactory.decodeByteArray(info.data, 0, info.data.length);
    }

    /**
     * The Camera2 hardware level (CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_*) of the
     * first camera the device lists, or -1 when there is no camera or it can't be read.
     */
    public static int getCamera2SupportLevel(Context context) {
        if (context == null) {
            return -1;
        }
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (manager == null) {
                return -1;
            }
            String[] ids = manager.getCameraIdList();
            if (ids == null || ids.length == 0) {
                return -1;
            }
            Integer level = manager.getCameraCharacteristics(ids[0])
                    .get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            return level == null ? -1 : level;
        } catch (CameraAccessException | RuntimeException e) {
            if (Logger.isEnabled()) {
                Logger.exception(TAG, e);
            }
            return -1;
        }
    }

    /**
     * Whether the pictures of the device's first camera need undistorting: the camera reports a
     * lens distortion with a non-zero coefficient.
     */
    public static boolean needUndistort(Context context) {
        if (context == null) {
            return false;
        }
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String[] ids = manager == null ? null : manager.getCameraIdList();
            if (ids == null || ids.length == 0) {
                return false;
            }
            float[] distortion = manager.getCameraCharacteristics(ids[0]).get(CameraCharacteristics.LENS_DISTORTION);
            if (distortion != null) {
                for (float coefficient : distortion) {
                    if (coefficient != 0f) {
                        return true;
                    }
                }
            }
            return false;
        } catch (CameraAccessException | RuntimeException e) {
            if (Logger.isEnabled()) {
                Logger.exception(TAG, e);
            }
            return false;
        }
    }
}
