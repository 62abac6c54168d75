package com.renvozo.library.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvozo.library.util.io.StreamUtils;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Decoding, scaling and saving of bitmaps.
 */
public class BitmapUtils {

    public static boolean isAvailable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** Width and height of the image file, read from its header; {0, 0} when unreadable. */
    public static int[] getBitmapSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Decodes the file subsampled by the largest power of two that keeps it at least maxWidth x maxHeight. */
    public static Bitmap loadScaledBitmap(String path, int maxWidth, int maxHeight) {
        int[] size = getBitmapSize(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(size[0], size[1], maxWidth, maxHeight);
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes the encoded bytes subsampled by the largest power of two that keeps them at least maxWidth x maxHeight. */
    public static Bitmap decodeBitmap(byte[] data, int maxWidth, int maxHeight) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static Bitmap decodeStream(InputStream inputStream) {
        try {
            return BitmapFactory.decodeStream(inputStream);
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }
    }

    /** A copy scaled by scale in both directions, or null when the bitmap is not usable. */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale, boolean filter) {
        if (!isAvailable(bitmap) || scale <= 0) {
            return null;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (!isAvailable(bitmap) || path == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            return false;
        } finally {
            StreamUtils.closeQuietly(out);
        }
    }

    static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sample = 1;
        if (width <= 0 || height <= 0 || maxWidth <= 0 || maxHeight <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }
}
