package com.renvozo.library.media.camera.util;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class MtBitmapUtils {
    /** An ARGB_8888 bitmap of the RGBA pixels in buffer, rowStride bytes a row. */
    public static Bitmap bufferToBitmap(ByteBuffer buffer, int rowStride, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(rowStride / 4, height, Bitmap.Config.ARGB_8888);
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
        buffer.rewind();
        return width == bitmap.getWidth() ? bitmap : Bitmap.createBitmap(bitmap, 0, 0, width, height);
    }
}
