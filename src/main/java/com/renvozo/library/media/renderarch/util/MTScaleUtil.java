package com.renvozo.library.media.renderarch.util;

import com.renvozo.library.media.camera.common.Size;

public class MTScaleUtil {
    /** The longest side of the thumbnail that detection reads. */
    public static final int THUMB_MAX_SIZE = 1024;

    /** width x height scaled down, aspect kept, so that its longer side is at most maxSize. */
    public static Size scaleSize(int width, int height, int maxSize) {
        int longer = Math.max(width, height);
        if (longer <= maxSize || longer <= 0) {
            return new Size(width, height);
        }
        float scale = maxSize / (float) longer;
        return new Size(Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)));
    }
}
