/*
 * Chooses a picture size for this device from a size configuration looked up by the device's
 * manufacturer and model. Both lookups pass findConfigValue the config's map for this device and a
 * filter that accepts keys whose ratio RatioMatcher treats as the requested one; the first such
 * entry wins. pickPictureSize then scans the supported sizes with that entry as an optional upper
 * limit.
 */
package com.renvozo.library.media.camera.strategy;

import com.renvozo.library.media.RatioMatcher;
import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.strategy.config.MTPictureRatioConfigValue;
import com.renvozo.library.media.camera.strategy.config.MTRatioConfigKey;
import com.renvozo.library.media.camera.strategy.config.MTSizeConfigValue;
import com.renvozo.library.media.camera.strategy.config.camera.MTPictureSizeStrategyConfig;

import java.util.List;

/**
 * Picks the picture size: the largest supported picture of the target ratio within the
 * configured maximum for that ratio.
 */
public class PictureSizeStrategy extends BaseStrategy {
    private MTPictureSizeStrategyConfig config = new MTPictureSizeStrategyConfig();

    public void setConfig(MTPictureSizeStrategyConfig config) {
        // A null config falls back to an empty default, so config is never null.
        this.config = config == null ? new MTPictureSizeStrategyConfig() : config;
    }

    /**
     * The configured picture ratio for an aspect ratio, or null.
     */
    public MTPictureRatioConfigValue findPictureRatioConfig(final AspectRatio aspectRatio) {
        if (aspectRatio == null) {
            return null;
        }
        // The filter compares each key's ratio with the aspect ratio's float value.
        return (MTPictureRatioConfigValue) findConfigValue(config.getPictureRatioMap(getManufactory(), getModel()),
                MTRatioConfigKey.create(getManufactory(), getModel()),
                key -> RatioMatcher.isSameRatio(key.getRatio(), aspectRatio.getValue()));
    }

    public PictureSize pickPictureSize(List<PictureSize> choices, final float ratio) {
        if (choices == null || choices.isEmpty()) {
            return null;
        }
        // A null max means no limit is configured for this ratio, and every size of the ratio is
        // allowed.
        MTSizeConfigValue max = (MTSizeConfigValue) findConfigValue(config.getMaxSizeMap(getManufactory(), getModel()),
                MTRatioConfigKey.create(getManufactory(), getModel()),
                key -> RatioMatcher.isSameRatio(key.getRatio(), ratio));
        PictureSize best = null;
        for (PictureSize size : choices) {
            // Long side over short side, so orientation does not matter: 4000x3000 and 3000x4000
            // both give about 1.333.
            float sizeRatio = (float) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            if (!RatioMatcher.isSameRatio(sizeRatio, ratio)) {
                continue;
            }
            // Sizes the configured maximum does not accept are skipped.
            if (max != null && !max.fits(size.width, size.height, new MTSizeConfigValue.SizeComparableLargeEqualConfig())) {
                continue;
            }
            // The larger area wins, for example 4000x3000 (12,000,000) over 3264x2448 (7,990,272).
            // On equal areas the earlier size stays.
            if (best == null || size.width * size.height > best.width * best.height) {
                best = size;
            }
        }
        // Null when no size has the ratio within the limit.
        return best;
    }
}
