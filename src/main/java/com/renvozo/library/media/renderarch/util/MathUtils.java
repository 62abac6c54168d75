package com.renvozo.library.media.renderarch.util;

/**
 * Small number helpers of the render chain.
 */
public final class MathUtils {
    private MathUtils() {
    }

    /** The value rounded down to an even number: texture and YUV sizes must be even. */
    public static int toEven(int value) {
        return value & ~1;
    }
}
