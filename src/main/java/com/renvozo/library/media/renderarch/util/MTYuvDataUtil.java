/*
 * Converts an RGBA frame into a packed NV21 byte array using integer BT.601 weights, and carries
 * over the frame's orientation, exif and id.
 */
package com.renvozo.library.media.renderarch.util;

import com.renvozo.library.media.renderarch.arch.data.frame.MTRgbaData;
import com.renvozo.library.media.renderarch.arch.data.frame.MTYuvData;

import java.nio.ByteBuffer;

public class MTYuvDataUtil {
    /** The NV21 image of rgba (Y plane, then interleaved V/U at half size), with its id; null without pixels. */
    public static MTYuvData fromRgba(MTRgbaData rgba) {
        if (rgba == null || rgba.data == null || rgba.width <= 0 || rgba.height <= 0) {
            return null;
        }
        int width = rgba.width;
        int height = rgba.height;
        // A rowStride of zero or less is taken to mean tightly packed rows.
        int rowStride = rgba.rowStride > 0 ? rgba.rowStride : width * 4;
        ByteBuffer src = rgba.data;
        // The Y plane plus one V/U pair per 2x2 block, rounded up for odd sides: 3x3 gives 9 +
        // 2*2*2 = 17 bytes.
        byte[] nv21 = new byte[width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
        int uvStart = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = y * rowStride + x * 4;
                int r = src.get(p) & 0xff;
                int g = src.get(p + 1) & 0xff;
                int b = src.get(p + 2) & 0xff;
                // White (255,255,255) gives (220*255+128)>>8 + 16 = 235, and 0 + 128 = 128 for
                // both chroma bytes.
                nv21[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma comes only from the top-left pixel of each 2x2 block, with V before U in
                // NV21 order.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int uv = uvStart + (y / 2) * 2 * ((width + 1) / 2) + (x / 2) * 2;
                    nv21[uv] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uv + 1] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        MTYuvData yuv = new MTYuvData();
        yuv.data = nv21;
        yuv.width = width;
        yuv.height = height;
        yuv.stride = width;
        yuv.orientation = rgba.orientation;
        yuv.exif = rgba.exif;
        yuv.id = rgba.id;
        yuv.valid = true;
        yuv.hasData = true;
        return yuv;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(255, v);
    }
}
