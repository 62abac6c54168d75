package com.renvozo.library.account.camera.library.util;

import android.content.Context;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;

/** The JPEG orientation of a picture from the account camera: mirror flag, rotation and their EXIF value. */
public class ExifUtils {

    /** A front camera's picture is mirrored, as its preview is. */
    public static boolean needMirror(Context context, boolean frontFacing) {
        return frontFacing;
    }

    /** The rotation the EXIF of the JPEG records, else the sensor orientation (turned the other way for the front camera). */
    public static int getRotation(Context context, byte[] jpeg, boolean frontFacing, int sensorOrientation) {
        int exif = readExifOrientation(jpeg);
        if (exif != ExifInterface.ORIENTATION_UNDEFINED) {
            switch (exif) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    return 270;
                default:
                    return 0;
            }
        }
        return frontFacing ? (360 - sensorOrientation) % 360 : sensorOrientation;
    }

    public static int getExifOrientation(int rotation, boolean mirror) {
        switch ((rotation % 360 + 360) % 360) {
            case 90:
                return mirror ? ExifInterface.ORIENTATION_TRANSPOSE : ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return mirror ? ExifInterface.ORIENTATION_FLIP_VERTICAL : ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return mirror ? ExifInterface.ORIENTATION_TRANSVERSE : ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return mirror ? ExifInterface.ORIENTATION_FLIP_HORIZONTAL : ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /** The EXIF orientation of the JPEG, ORIENTATION_UNDEFINED when it has none or can't be read. */
    public static int readExifOrientation(byte[] jpeg) {
        if (jpeg == null || jpeg.length == 0) {
            return ExifInterface.ORIENTATION_UNDEFINED;
        }
        try {
            return new ExifInterface(new ByteArrayInputStream(jpeg))
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (Exception e) {
            return ExifInterface.ORIENTATION_UNDEFINED;
        }
    }
}
