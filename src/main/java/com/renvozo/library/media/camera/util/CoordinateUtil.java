package com.renvozo.library.media.camera.util;

import android.graphics.RectF;

/**
 * Coordinate helpers for rects normalised to the unit square (0..1 on both axes).
 */
public final class CoordinateUtil {

    private CoordinateUtil() {
    }

    /**
     * Rotates a normalised rect clockwise by 0, 90, 180 or 270 degrees inside the unit square and
     * writes it to dst (src is left as it is; src and dst may be the same object). A point (x, y)
     * goes to (1 - y, x) at 90, (1 - x, 1 - y) at 180 and (y, 1 - x) at 270; any other angle
     * copies the rect.
     */
    public static void rotateRect(int degrees, RectF src, RectF dst) {
        if (src == null || dst == null) {
            return;
        }
        float left = src.left;
        float top = src.top;
        float right = src.right;
        float bottom = src.bottom;
        switch ((degrees % 360 + 360) % 360) {
            case 90:
                dst.set(1 - bottom, left, 1 - top, right);
                break;
            case 180:
                dst.set(1 - right, 1 - bottom, 1 - left, 1 - top);
                break;
            case 270:
                dst.set(top, 1 - right, bottom, 1 - left);
                break;
            default:
                dst.set(left, top, right, bottom);
                break;
        }
    }
}
