package com.renvozo.library.account.camera.library.util;

import android.content.Context;

import androidx.exifinterface.media.ExifInterface;

/**
 * The JPEG orientation of a picture from the account camera: mirror flag, rotation and their EXIF value.
 * The EXIF reading and conversions are the camera module's (media.camera.util.ExifUtils).
 */
public class ExifUtils {

    /** A front camera's picture is mirrored, as its preview is. */
    public static boolean needMirror(Context context, boolean frontFacing) {
        return frontFacing;
    }

    /** The rotation the EXIF of the JPEG records, else the sensor orientation (turned the other way for the front camera). */
    public static int getRotation(Context context, byte[] jpeg, boolean frontFacing, int sensorOrientation) {
        int exif = readExifOrientation(jpeg);
        if (exif != ExifInterface.ORIENTATION_UNDEFINED) {
            return com.renvozo.library.media.camera.util.ExifUtils.exifToDegrees(exif);
        }
        return frontFacing ? (360 - sensorOrientation) % 360 : sensorOrientation;
    }

    public static int getExifOrientation(int rotation, boolean mirror) {
        return com.renvozo.library.media.camera.util.ExifUtils.toExifOrientation(rotation, mirror);
    }

    /** The EXIF orientation of the JPEG, ORIENTATION_UNDEFINED when it has none or can't be read. */
    public static int readExifOrientation(byte[] jpeg) {
        return com.renvozo.library.media.camera.util.ExifUtils.readExifOrientation(jpeg);
    }
}
