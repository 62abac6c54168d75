package com.renvozo.library.media.camera.util;

import android.media.ExifInterface;

/**
 * The EXIF orientation tag of a frame turned by the given degrees.
 */
public final class RenderDataExifUtil {
    private RenderDataExifUtil() {
    }

    public static int getExifOrientation(int degrees) {
        switch ((degrees % 360 + 360) % 360) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * The EXIF orientation tag of a camera frame: the back camera's frames are turned by its
     * orientation, the front camera's are mirrored as well.
     */
    public static int getExifOrientation(boolean backFacing, int orientation) {
        if (backFacing) {
            return getExifOrientation(orientation);
        }
        switch ((orientation % 360 + 360) % 360) {
            case 90:
                return ExifInterface.ORIENTATION_TRANSVERSE;
            case 180:
                return ExifInterface.ORIENTATION_FLIP_VERTICAL;
            case 270:
                return ExifInterface.ORIENTATION_TRANSPOSE;
            default:
                return ExifInterface.ORIENTATION_FLIP_HORIZONTAL;
        }
    }
}
