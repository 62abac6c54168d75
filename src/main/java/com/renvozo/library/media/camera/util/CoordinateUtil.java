package com.renvozo.library.media.camera.util;

import android.graphics.RectF;

/**
 * Normalised (0..1) rectangles under the picture turning by quarter turns.
 */
public final class CoordinateUtil {
    private CoordinateUtil() {
    }

    /** out is src as it lies after the picture turns rotation degrees clockwise (0, 90, 180, 270). */
    public static void rotateRect(int rotation, RectF src, RectF out) {
        switch (((rotation % 360) + 360) % 360) {
            case 90:
                out.set(1f - src.bottom, src.left, 1f - src.top, src.right);
                break;
            case 180:
                out.set(1f - src.right, 1f - src.bottom, 1f - src.left, 1f - src.top);
                break;
            case 270:
                out.set(src.top, 1f - src.right, src.bottom, 1f - src.left);
                break;
            default:
                out.set(src);
                break;
        }
    }
}
