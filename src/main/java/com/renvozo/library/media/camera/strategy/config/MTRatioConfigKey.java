package com.renvozo.library.media.camera.strategy.config;

import androidx.annotation.NonNull;

/**
 * A device and an aspect ratio (width over height) a strategy value is for.
 */
public class MTRatioConfigKey extends MTSimplePropertyConfig {
    private final float ratio;

    public MTRatioConfigKey(String manufactory, String model, float ratio) {
        super(manufactory, model);
        this.ratio = ratio;
    }

    /**
     * A key of the device for any ratio: the lookups filter the ratio themselves.
     */
    public static MTRatioConfigKey create(String manufactory, String model) {
        return new MTRatioConfigKey(manufactory, model, 0);
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Float.compare(((MTRatioConfigKey) o).ratio, ratio) == 0;
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + Float.floatToIntBits(ratio);
    }

    @NonNull
    @Override
    public String toString() {
        return super.toString() + "@" + ratio;
    }
}
