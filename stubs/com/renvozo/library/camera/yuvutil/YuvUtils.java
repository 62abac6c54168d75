// Stand-in for the maker's native YUV conversion library: the conversions computed in Java
// (BT.601: gray is the luma of RGBA; NV21 is luma then interleaved V/U at half resolution).
package com.renvozo.library.camera.yuvutil;

import java.nio.ByteBuffer;

public final class YuvUtils {
    private YuvUtils() {
    }

    private static int luma(int r, int g, int b) {
        return Math.max(0, Math.min(255, ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
    }

    /** RGBA rows of rowStride bytes into width*height gray bytes. */
    public static void rgbaToGray(ByteBuffer rgba, int rowStride, ByteBuffer gray, int width, int height) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = y * rowStride + x * 4;
                gray.put(y * width + x, (byte) luma(rgba.get(p) & 0xff, rgba.get(p + 1) & 0xff, rgba.get(p + 2) & 0xff));
            }
        }
    }

    public static void rgbaToGray(ByteBuffer rgba, int rowStride, byte[] gray, int width, int height) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = y * rowStride + x * 4;
                gray[y * width + x] = (byte) luma(rgba.get(p) & 0xff, rgba.get(p + 1) & 0xff, rgba.get(p + 2) & 0xff);
            }
        }
    }

    public static void rgbaToYuv(ByteBuffer rgba, byte[] nv21, int width, int height) {
        rgbaToYuv(rgba, width * 4, nv21, width, height);
    }

    /** RGBA rows of rowStride bytes into an NV21 frame of width*height*3/2 bytes. */
    public static void rgbaToYuv(ByteBuffer rgba, int rowStride, byte[] nv21, int width, int height) {
        int uv = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = y * rowStride + x * 4;
                int r = rgba.get(p) & 0xff, g = rgba.get(p + 1) & 0xff, b = rgba.get(p + 2) & 0xff;
                nv21[y * width + x] = (byte) luma(r, g, b);
                if ((y & 1) == 0 && (x & 1) == 0 && uv + 1 < nv21.length) {
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    nv21[uv++] = (byte) Math.max(0, Math.min(255, v));
                    nv21[uv++] = (byte) Math.max(0, Math.min(255, u));
                }
            }
        }
    }
}
