package com.renvozo.library.media.camera.strategy.config;

import androidx.annotation.NonNull;

/**
 * A size from the strategy, and whether a camera size fits it by a given rule.
 */
public class MTSizeConfigValue {

    /**
     * How a camera size is compared with the configured one, side by side.
     */
    public interface SizeComparable {
        boolean fitsWidth(int configWidth, int currentWidth);

        boolean fitsHeight(int configHeight, int currentHeight);
    }

    /**
     * A camera size fits when neither side is larger than the configured one.
     */
    public static class SizeComparableLargeEqualConfig implements SizeComparable {
        @Override
        public boolean fitsWidth(int configWidth, int currentWidth) {
            return configWidth >= currentWidth;
        }

        @Override
        public boolean fitsHeight(int configHeight, int currentHeight) {
            return configHeight >= currentHeight;
        }
    }

    private final int width;
    private final int height;

    public MTSizeConfigValue(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean fits(int currentWidth, int currentHeight, SizeComparable comparable) {
        return comparable.fitsWidth(width, currentWidth) && comparable.fitsHeight(height, currentHeight);
    }

    @NonNull
    @Override
    public String toString() {
        return width + "x" + height;
    }
}
