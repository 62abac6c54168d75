/*
 * Maps an image type string to the factory that turns images of that type into RGBA pixel data for
 * the detectors. It is one eagerly built instance, and lookups are synchronized. Within this class
 * only the constructor adds entries, and it registers only the bitmap factory under
 * MTImageFrame.TYPE_BITMAP.
 */
package com.renvozo.library.media.renderarch.pipeline;

import android.graphics.Bitmap;

import com.renvozo.library.media.renderarch.arch.data.frame.MTRgbaData;
import com.renvozo.library.media.renderarch.pipeline.framedata.image.MTImageFactory;
import com.renvozo.library.media.renderarch.pipeline.framedata.image.MTImageFrame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * The image factories by image type; bitmaps have theirs from the start.
 */
public final class MTImageFactoryManager {
    private static final MTImageFactoryManager INSTANCE = new MTImageFactoryManager();
    private final Map<String, MTImageFactory> factories = new HashMap<>();

    private MTImageFactoryManager() {
        // Registered in the constructor so the bitmap type can be looked up before anything else
        // runs.
        factories.put(MTImageFrame.TYPE_BITMAP, new BitmapImageFactory());
    }

    public static MTImageFactoryManager getInstance() {
        return INSTANCE;
    }

    /** The factory of that image type, or null. */
    public synchronized MTImageFactory getFactory(String imageType) {
        // Unknown types give null, so callers need a null check before loading pixels.
        return factories.get(imageType);
    }

    /** Bitmaps: scaled to the size asked and copied as RGBA rows. */
    static final class BitmapImageFactory implements MTImageFactory {
        @Override
        public MTRgbaData loadRgbaData(MTImageFrame image, int width, int height) {
            // The image's bitmap must be non-null; the size checks below call it directly.
            Bitmap source = image.getBitmap();
            Bitmap scaled = source.getWidth() == width && source.getHeight() == height
                    ? source : Bitmap.createScaledBitmap(source, width, height, true);
            // Converting to ARGB_8888 keeps the copy at 4 bytes a pixel, matching the buffer size.
            if (scaled.getConfig() != Bitmap.Config.ARGB_8888) {
                scaled = scaled.copy(Bitmap.Config.ARGB_8888, false);
            }
            // For example, 640 x 480 needs 640 * 480 * 4 = 1228800 bytes.
            ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            scaled.copyPixelsToBuffer(buffer);
            buffer.rewind();
            MTRgbaData data = new MTRgbaData();
            data.data = buffer;
            data.width = width;
            data.height = height;
            // Here the stride is in bytes, the same as rowStride: 2560 for a 640-wide image.
            data.stride = width * 4;
            data.rowStride = width * 4;
            return data;
        }
    }
}
