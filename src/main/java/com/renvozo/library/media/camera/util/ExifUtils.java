/*
 * Works out how a taken JPEG must be turned and mirrored to appear upright, both in degrees and as
 * EXIF orientation codes. computeRotation reads the tag through readExifOrientation and maps it
 * with exifToDegrees. When the tag is missing or normal it falls back to the sensor orientation
 * instead. toExifOrientation goes the other way, turning a rotation and a mirror flag into a tag
 * value.
 */
package com.renvozo.library.media.camera.util;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Rotation and mirroring of taken JPEGs, as degrees and as EXIF orientation values.
 */
public final class ExifUtils {
    private ExifUtils() {
    }

    /**
     * Front-camera pictures are mirrored to match the preview.
     */
    public static boolean needMirror(boolean frontFacing) {
        return frontFacing;
    }

    /**
     * The clockwise rotation that makes the picture upright: the EXIF rotation if the JPEG has one,
     * else the sensor orientation (mirrored for the front camera).
     */
    public static int computeRotation(byte[] jpeg, boolean frontFacing, int sensorOrientation) {
        int exif = readExifOrientation(jpeg);
        int fromExif = exifToDegrees(exif);
        // UNDEFINED and NORMAL both map to 0 degrees and so say nothing useful; only in those two
        // cases is the sensor orientation used.
        if (exif != ExifInterface.ORIENTATION_UNDEFINED && exif != ExifInterface.ORIENTATION_NORMAL) {
            return fromExif;
        }
        // Example: a front camera with sensor 270 gives (360 - 270) % 360 = 90, while a back
        // camera with 270 stays 270. The outer % 360 keeps a front 0 at 0 rather than 360.
        return frontFacing ? (360 - sensorOrientation % 360) % 360 : (sensorOrientation + 360) % 360;
    }

    public static int readExifOrientation(byte[] jpeg) {
        // Null or empty input returns UNDEFINED without parsing, which computeRotation treats the
        // same as having no EXIF.
        if (jpeg == null || jpeg.length == 0) {
            return ExifInterface.ORIENTATION_UNDEFINED;
        }
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException | RuntimeException e) {
            return ExifInterface.ORIENTATION_UNDEFINED;
        }
    }

    public static int toExifOrientation(int rotation, boolean mirror) {
        // Normalising first brings negative or oversized angles into 0..359, so -90 becomes 270;
        // an angle that is not a multiple of 90 falls to the default case.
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

    public static int exifToDegrees(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            // Mirrored codes count only by their rotation here, so the mirror is dropped:
            // TRANSPOSE gives 90 like ROTATE_90, matching how toExifOrientation pairs them, and
            // FLIP_HORIZONTAL falls to 0.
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
}
