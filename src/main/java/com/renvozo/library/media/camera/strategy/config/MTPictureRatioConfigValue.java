package com.renvozo.library.media.camera.strategy.config;

/**
 * The picture ratio (width over height) the strategy gives for a chosen aspect ratio, and whether
 * it counts as an ultra-wide (full screen) ratio.
 */
public class MTPictureRatioConfigValue {
    private final float ratio;
    private final boolean ultra;

    public MTPictureRatioConfigValue(float ratio, boolean ultra) {
        this.ratio = ratio;
        this.ultra = ultra;
    }

    public float getRatio() {
        return ratio;
    }

    public boolean isUltra() {
        return ultra;
    }
}
