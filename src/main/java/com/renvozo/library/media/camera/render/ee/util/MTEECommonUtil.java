package com.renvozo.library.media.camera.render.ee.util;

import android.graphics.PointF;

/**
 * Geometry helpers of the effects renderer.
 */
public final class MTEECommonUtil {
    private MTEECommonUtil() {
    }

    /** Side of the line a→b that point p lies on: 1 left, -1 right, 0 on the line (sign of (b-a)×(p-a)). */
    public static int getCrossProductSign(PointF p, PointF a, PointF b) {
        float cross = (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x);
        return cross > 0 ? 1 : (cross < 0 ? -1 : 0);
    }
}
