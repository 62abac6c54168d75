/*
 * Picks a preview size from the camera's supported list for a target width/height ratio, using
 * per-device config keyed by manufactory and model. A forced size for the ratio wins if the camera
 * offers it exactly. Otherwise two passes over the list look for near-ratio sizes within the
 * configured maximum; a strict pass allows a ratio gap up to 0.011 and a loose pass up to 0.05.
 * The winner must then pass the camera size limit, and any failure ends at the default size.
 * setConfig must be called before picking, because every lookup reads config.
 */
package com.renvozo.library.media.camera.strategy;

import com.renvozo.library.media.RatioMatcher;
import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.media.camera.strategy.config.MTRatioConfigKey;
import com.renvozo.library.media.camera.strategy.config.MTSimplePropertyConfig;
import com.renvozo.library.media.camera.strategy.config.MTSizeConfigValue;
import com.renvozo.library.media.camera.strategy.config.camera.MTCameraPreviewSizeStrategyConfig;
import com.renvozo.library.media.camera.strategy.util.MTStrategyLogger;
import com.renvozo.library.media.camera.util.Logger;

import java.util.List;
import java.util.Map;

public class CameraPreviewSizeStrategy extends BaseStrategy {

    /**
     * Callers always receive a new copy of this shared 640x480 default, never the instance itself.
     */
    private static PreviewSize defaultSize = new PreviewSize(640, 480);
    private MTCameraPreviewSizeStrategyConfig config;

    /**
     * These comparisons are used against the maximum size: 10 pixels of slack for the strict ratio
     * pass, 30 for the loose one.
     */
    private MTSizeConfigValue.SizeComparable smallDiffComparable = new TolerantSizeComparable(10);
    private MTSizeConfigValue.SizeComparable largeDiffComparable = new TolerantSizeComparable(30);

    private PreviewSize findForcedSize(final float ratio) {
        String manufactory = getManufactory();
        String model = getModel();
        Map<MTRatioConfigKey, MTSizeConfigValue> forcedSizeMap = config.getForceSizeMap(manufactory, model);
        if (forcedSizeMap == null || forcedSizeMap.isEmpty()) {
            return null;
        }
        // The manufactory and model of the map's first key form the base key for findConfigValue,
        // and the filter keeps only entries whose ratio matches the target.
        MTRatioConfigKey temp = forcedSizeMap.keySet().iterator().next();
        MTSizeConfigValue configValue = (MTSizeConfigValue) findConfigValue(forcedSizeMap,
                MTRatioConfigKey.create(temp.getManufactory(), temp.getModel()),
                new ConfigConditionFilter<MTRatioConfigKey>() {
                    @Override
                    public boolean isMatch(MTRatioConfigKey pictureRatioConfigKey) {
                        float capacity = pictureRatioConfigKey.getRatio();
                        return RatioMatcher.isSameRatio(capacity, ratio);
                    }
                });
        // A configured size counts only when both its width and height are positive; otherwise
        // there is no forced size.
        if (configValue != null && configValue.getWidth() > 0 && configValue.getHeight() > 0) {
            return new PreviewSize(configValue.getWidth(), configValue.getHeight());
        }
        return null;
    }

    /**
     * No candidate or no configured limit means the check passes. Otherwise the candidate must fit
     * the limit under SizeComparableLargeEqualConfig.
     */
    private boolean isWithinMaxSize(final float ratio, PreviewSize previewSize) {
        if (previewSize == null) {
            return true;
        }
        MTSizeConfigValue cameraSizeLimit = findCameraSizeLimit(ratio);
        if (cameraSizeLimit == null) {
            return true;
        }
        return cameraSizeLimit.fits(previewSize.width, previewSize.height, new MTSizeConfigValue.SizeComparableLargeEqualConfig());
    }

    /**
     * Never returns null. A missing or non-positive entry becomes an Integer.MAX_VALUE by
     * Integer.MAX_VALUE limit, which acts as unbounded.
     */
    private MTSizeConfigValue getMaxCameraSize(final float ratio) {
        String manufactory = getManufactory();
        String model = getModel();
        Map<MTRatioConfigKey, MTSizeConfigValue> forcedSizeMap = config.getMaxSizeMap(manufactory, model);
        if (forcedSizeMap == null || forcedSizeMap.isEmpty()) {
            //默认最大值
            return new MTSizeConfigValue(Integer.MAX_VALUE, Integer.MAX_VALUE);
        }

        MTRatioConfigKey temp = forcedSizeMap.keySet().iterator().next();
        MTSizeConfigValue configValue = (MTSizeConfigValue) findConfigValue(forcedSizeMap,
                MTRatioConfigKey.create(temp.getManufactory(), temp.getModel()),
                new ConfigConditionFilter<MTRatioConfigKey>() {
                    @Override
                    public boolean isMatch(MTRatioConfigKey pictureRatioConfigKey) {
                        float capacity = pictureRatioConfigKey.getRatio();
                        return RatioMatcher.isSameRatio(capacity, ratio);
                    }
                });
        if (configValue != null && configValue.getWidth() > 0 && configValue.getHeight() > 0) {
            return configValue;
        }
        //默认最大值
        return new MTSizeConfigValue(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Unlike getMaxCameraSize, this returns null when no usable limit exists, and isWithinMaxSize
     * reads that null as no limit.
     */
    private MTSizeConfigValue findCameraSizeLimit(final float ratio) {
        String manufactory = getManufactory();
        String model = getModel();
        Map<MTRatioConfigKey, MTSizeConfigValue> cameraSizeLimit = config.getCameraSizeLimitMap(manufactory, model);
        if (cameraSizeLimit == null || cameraSizeLimit.isEmpty()) {
            return null;
        }
        MTRatioConfigKey temp = cameraSizeLimit.keySet().iterator().next();
        MTSizeConfigValue configValue = (MTSizeConfigValue) findConfigValue(cameraSizeLimit,
                MTRatioConfigKey.create(temp.getManufactory(), temp.getModel()),
                new ConfigConditionFilter<MTRatioConfigKey>() {
                    @Override
                    public boolean isMatch(MTRatioConfigKey pictureRatioConfigKey) {
                        float capacity = pictureRatioConfigKey.getRatio();
                        return RatioMatcher.isSameRatio(capacity, ratio);
                    }
                });
        if (configValue != null && configValue.getWidth() > 0 && configValue.getHeight() > 0) {
            return configValue;
        }
        return null;
    }


    /**
     * This lookup is an exact map get, keyed by the first key's manufactory and model, and it
     * ignores ratio.
     */
    protected PreviewSize getDefaultPreviewSize() {
        String manufactory = getManufactory();
        String model = getModel();

        Map<MTSimplePropertyConfig, MTSizeConfigValue> itemMap = config.getDefaultSizeMap(manufactory, model);
        if (itemMap == null || itemMap.isEmpty()) {
            return new PreviewSize(defaultSize.width, defaultSize.height);
        }
        MTSimplePropertyConfig temp = itemMap.keySet().iterator().next();
        MTSimplePropertyConfig configKey = new MTSimplePropertyConfig(temp.getManufactory(), temp.getModel());
        MTSizeConfigValue configValue = itemMap.get(configKey);
        if (configValue != null && configValue.getWidth() > 0 && configValue.getHeight() > 0) {
            return new PreviewSize(configValue.getWidth(), configValue.getHeight());
        }
        return new PreviewSize(defaultSize.width, defaultSize.height);
    }

    public PreviewSize pickPreviewSize(List<PreviewSize> choices, final float ratio) {
        if (choices == null || choices.isEmpty()) {
            return getDefaultPreviewSize();
        }

        // 强制设置预览分辨率
        PreviewSize forcedSize = findForcedSize(ratio);
        if (forcedSize != null) {
            if (Logger.isEnabled()) {
                Logger.debug("CameraPreviewSizeStrategy", "forceTargetSize=" + forcedSize);
            }
            for (final PreviewSize element : choices) {
                if (element.width == forcedSize.width && element.height == forcedSize.height) {
                    return element;
                }
            }
        }

        PreviewSize numMatchOptPreviewSize = null; //设定范围的点中，符合匹配尺寸的最优解
        PreviewSize optPreviewSizeDiff = null; //稍微有点误差最优解

        MTSizeConfigValue definedMaxCameraSize = getMaxCameraSize(ratio);
        if (Logger.isEnabled()) {
            Logger.debug("CameraPreviewSizeStrategy", "pickPreviewSize definedMaxCameraSize=" + definedMaxCameraSize);
        }
        // In each pass the last qualifying entry wins, so the order of choices decides the result.
        // For a 16:9 target (1.7778), 1920x1088 (1.7647, gap 0.013) qualifies only for the loose
        // pass.
        for (int i = 0; i < choices.size(); i++) {
            PreviewSize optSize = choices.get(i);
            float aspectRatio = optSize.width * 1.0f / optSize.height;
            float diffRatio = aspectRatio - ratio;
            if (Math.abs(diffRatio) <= 0.011f
                    && definedMaxCameraSize.fits(optSize.width, optSize.height, smallDiffComparable)) {
                numMatchOptPreviewSize = optSize;
            }

            if (Math.abs(diffRatio) <= 0.05f
                    && definedMaxCameraSize.fits(optSize.width, optSize.height, largeDiffComparable)) {
                optPreviewSizeDiff = optSize;
            }
        }

        if (MTStrategyLogger.isEnabled()) {
            MTStrategyLogger.debug("CameraPreviewSizeStrategy", " pickPreviewSize optPreviewSize=" + numMatchOptPreviewSize + " optPreviewSizeDiff=" + optPreviewSizeDiff);
        }

        // A strict-pass match is preferred, and the loose match is used only when there is none.
        if (numMatchOptPreviewSize == null) {
            numMatchOptPreviewSize = optPreviewSizeDiff;
        }

        if (numMatchOptPreviewSize != null) {
            // A candidate that breaks the camera size limit is not swapped for another choice; the
            // default size is returned instead.
            if (isWithinMaxSize(ratio, numMatchOptPreviewSize)) {
                return numMatchOptPreviewSize;
            }
        }

        return getDefaultPreviewSize();
    }

    /**
     * CameraCoreStrategy.applyConfig calls this, but only when a common config exists.
     */
    public void setConfig(MTCameraPreviewSizeStrategyConfig config) {
        this.config = config;
    }

    /**
     * Accepts a current value that is no larger than the configured one, or larger by at most the
     * tolerance.
     */
    private static class TolerantSizeComparable implements MTSizeConfigValue.SizeComparable {
        private int tolerance;

        public TolerantSizeComparable(int tolerance) {
            this.tolerance = tolerance;
        }

        @Override
        public boolean fitsWidth(int configWidth, int currentWidth) {
            // For example, with tolerance 10 and a configured 1920, a width of 1928 fits but 1935
            // does not.
            return currentWidth <= configWidth || Math.abs(currentWidth - configWidth) <= tolerance;
        }

        @Override
        public boolean fitsHeight(int configHeight, int currentHeight) {
            return currentHeight <= configHeight || Math.abs(currentHeight - configHeight) <= tolerance;
        }
    }


}
