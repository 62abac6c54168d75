package com.renvozo.library.media.camera.common;

import android.graphics.RectF;

import androidx.annotation.NonNull;

/**
 * A still picture as taken: its bytes and how to turn, crop and mirror it.
 */
public class PictureInfo {
    public byte[] data;
    public AspectRatio aspectRatio;
    public RectF cropRect;
    public int exif;
    public int exifRotation;
    public int rotation;
    public int deviceOrientation;
    /** The camera sensor's mounting orientation the picture was taken with. */
    public int orientation;
    public boolean needMirror;
    public boolean mirror;
    public String facing;
    public int exifOrientation;
    public int originalExifOrientation;
    public int width;
    public int height;
    /** The orientation of the camera texture the picture matches (filled in before observers get it). */
    public int textureOrientation;

    @NonNull
    @Override
    public String toString() {
        return "PictureInfo{size=" + (data == null ? 0 : data.length) + ", " + width + "x" + height
                + ", aspectRatio=" + aspectRatio + ", cropRect=" + cropRect + ", exif=" + exif
                + ", exifRotation=" + exifRotation + ", rotation=" + rotation
                + ", deviceOrientation=" + deviceOrientation + ", needMirror=" + needMirror + "}";
    }
}
