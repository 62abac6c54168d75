package com.renvozo.library.media;

/**
 * Whether two aspect ratios (long side over short side, or width over height) are the same
 * within a small tolerance.
 */
public final class RatioMatcher {
    private static final float TOLERANCE = 0.02F;

    private RatioMatcher() {
    }

    public static boolean isSameRatio(float a, float b) {
        return Math.abs(a - b) <= TOLERANCE;
    }
}
