/*
 * Rotates, mirrors and crops camera bitmaps, each step building a new bitmap with
 * Bitmap.createBitmap and optionally recycling its input. transformBitmap chains the three steps
 * in the order rotate, mirror, crop, passing each result to the next step. It hands the same
 * recycle flag to every step, so with that flag set only the final bitmap stays usable. Each step
 * logs its own duration, and rotate and mirror turn an OutOfMemoryError into a null result instead
 * of throwing.
 */
package com.renvozo.library.account.camera.library;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.renvozo.library.account.util.AccountSdkLog;

public class MTCameraUtils {
    @Nullable
    public static Bitmap cropBitmap(Bitmap bitmap, RectF rectF, boolean recycleSource) {
        int cropWidth;
        int cropHeight;
        if (bitmap == null || bitmap.isRecycled() || rectF == null) {
            return null;
        }
        // A 1x1 rect covers the whole image in these fractional coordinates, so the input comes
        // back unchanged and is never recycled.
        if (rectF.width() == 1.0f && rectF.height() == 1.0f) {
            return bitmap;
        }
        long currentTimeMillis = System.currentTimeMillis();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Rect values are fractions of the bitmap size: on a 1000x800 bitmap, left 0.1 and width
        // 0.5 give x 100 and crop width 500.
        int left = (int) (width * rectF.left);
        int top = (int) (height * rectF.top);
        int width2 = (int) (width * rectF.width());
        int height2 = (int) (height * rectF.height());
        // Clamping keeps the region inside the bitmap: left 0.6 and width 0.5 on 1000 pixels give
        // 600+500 > 1000, so the crop width becomes 400.
        if (left + width2 > width) {
            cropWidth = width - left;
        } else {
            cropWidth = width2;
        }
        if (top + height2 > height) {
            cropHeight = height - top;
        } else {
            cropHeight = height2;
        }
        Bitmap createBitmap = Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight);
        // Bitmap.createBitmap can hand back the source itself, so the source is recycled only when
        // a distinct bitmap came back.
        if (recycleSource && createBitmap != bitmap) {
            bitmap.recycle();
        }
        AccountSdkLog.debug("Crop bitmap: " + (System.currentTimeMillis() - currentTimeMillis) + "ms");
        return createBitmap;
    }

    public static Bitmap mirrorBitmap(Bitmap bitmap, boolean recycleSource) {
        if (bitmap != null && !bitmap.isRecycled()) {
            long currentTimeMillis = System.currentTimeMillis();
            Bitmap mirrored = null;
            try {
                try {
                    Matrix matrix = new Matrix();
                    // A negative x scale flips the image horizontally, and the final true argument
                    // turns on filtering.
                    matrix.preScale(-1.0f, 1.0f);
                    mirrored = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    if (recycleSource && mirrored != bitmap) {
                        bitmap.recycle();
                    }
                } catch (OutOfMemoryError unused) {
                    AccountSdkLog.warn("CameraUtils mirror oom");
                }
                // After an out-of-memory failure this returns null and the source is left
                // unrecycled.
                return mirrored;
            } finally {
                AccountSdkLog.debug("Mirror bitmap: " + (System.currentTimeMillis() - currentTimeMillis) + "ms");
            }
        }
        return null;
    }

    @Nullable
    public static Bitmap transformBitmap(Bitmap bitmap, int rotation, boolean mirror, RectF rectF, boolean recycleSource) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        try {
            Bitmap rotateBitmap = rotateBitmap(bitmap, rotation, recycleSource);
            if (mirror) {
                // A null from rotateBitmap passes through, since mirrorBitmap and cropBitmap both
                // return null for null input.
                rotateBitmap = mirrorBitmap(rotateBitmap, recycleSource);
            }
            return cropBitmap(rotateBitmap, rectF, recycleSource);
        } catch (Exception e) {
            AccountSdkLog.error(e.toString(), e);
            return null;
        }
    }

    @Nullable
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees, boolean recycleSource) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // Zero degrees returns the input itself, so callers can get back the bitmap they passed in
        // even with recycleSource set.
        if (degrees == 0.0f) {
            return bitmap;
        }
        long currentTimeMillis = System.currentTimeMillis();
        Bitmap rotated = null;
        try {
            try {
                Matrix matrix = new Matrix();
                // The output takes the size of the rotated bounds, so 90 or 270 degrees swaps
                // width and height.
                matrix.postRotate(degrees);
                rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (recycleSource && rotated != bitmap) {
                    bitmap.recycle();
                }
            } catch (OutOfMemoryError e) {
                AccountSdkLog.error(e.toString(), e);
            }
            return rotated;
        } finally {
            AccountSdkLog.debug("Rotate bitmap: " + (System.currentTimeMillis() - currentTimeMillis) + "ms");
        }
    }
}
