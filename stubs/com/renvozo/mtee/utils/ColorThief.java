// Stand-in for the native MTEE render engine's dominant-colour helper: the average colour of RGBA
// pixels, computed in Java.
package com.renvozo.mtee.utils;

import com.renvozo.mtee.data.MTEEFaceData;

import java.nio.ByteBuffer;

public class ColorThief {
    private final boolean ignoreWhite;

    public ColorThief(boolean ignoreWhite) {
        this.ignoreWhite = ignoreWhite;
    }

    /** The average {r, g, b} of width*height RGBA pixels (pure white left out when asked). */
    public int[] getColor(ByteBuffer rgba, int width, int height) {
        long r = 0, g = 0, b = 0, n = 0;
        for (int i = 0; i < width * height; i++) {
            int pr = rgba.get(i * 4) & 0xff, pg = rgba.get(i * 4 + 1) & 0xff, pb = rgba.get(i * 4 + 2) & 0xff;
            if (ignoreWhite && pr > 250 && pg > 250 && pb > 250) {
                continue;
            }
            r += pr;
            g += pg;
            b += pb;
            n++;
        }
        return n == 0 ? new int[]{0, 0, 0} : new int[]{(int) (r / n), (int) (g / n), (int) (b / n)};
    }

    /**
     * The native colour thief draws the face colours into the camera buffer: this stand-in draws
     * nothing and gives back the YUV format it was handed.
     */
    public int drawColorThiefFaceOpt(ByteBuffer yBuffer, int yStride, int yuvWidth, int yuvHeight,
                                     ByteBuffer uBuffer, int uStride, int vBuffer, int vStride,
                                     MTEEFaceData renderFaceData, int renderFaceWidth,
                                     MTEEFaceData cameraFaceData, int cameraFaceWidth,
                                     boolean enableSkin, boolean enableLip, boolean enableDebug, int yuvFormat,
                                     int cameraBufferId, int cameraBufferWidth, int cameraBufferHeight,
                                     int previewWidth, int previewHeight) {
        return yuvFormat;
    }
}
