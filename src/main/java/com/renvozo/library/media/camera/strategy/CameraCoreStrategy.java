/*
 * Answers camera setup questions from device-specific configuration and picks picture and preview
 * sizes. init copies the camera1, camera2 and common configs out of the strategy config, creates
 * the picture and preview size strategies, hands them their common-config settings and registers
 * them with addStrategy. The camera2 queries look values up by the device's manufactory and model.
 * pickPictureSize settles a target width/height ratio, checks it against the preview sizes, then
 * asks the picture strategy for a size; pickPreviewSize matches the chosen picture's ratio. init
 * must succeed before either picker runs, since both dereference the size strategies it creates.
 */
package com.renvozo.library.media.camera.strategy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.AspectRatioGroup;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.media.camera.strategy.config.MTPictureRatioConfigValue;
import com.renvozo.library.media.camera.strategy.config.MTStrategyConfig;
import com.renvozo.library.media.camera.strategy.config.camera.MTCamera1StrategyConfig;
import com.renvozo.library.media.camera.strategy.config.camera.MTCamera2StrategyConfig;
import com.renvozo.library.media.camera.strategy.config.camera.MTCameraCoreCommonConfig;
import com.renvozo.library.media.camera.strategy.util.MTStrategyLogger;
import com.renvozo.library.media.camera.util.Logger;

public class CameraCoreStrategy extends MTCameraCoreStrategyAdapter {

    private MTCamera1StrategyConfig camera1Config;
    private MTCamera2StrategyConfig camera2Config;
    private MTCameraCoreCommonConfig commonConfig;
    /**
     * Both size strategies stay null until init succeeds.
     */
    private PictureSizeStrategy pictureStrategy;
    private CameraPreviewSizeStrategy previewStrategy;

    public CameraCoreStrategy(Builder builder) {
        super(builder);
    }

    /**
     * When there is no common config, this returns early and the size strategies get no config of
     * their own.
     */
    private void applyConfig() {
        if (commonConfig == null) {
            return;
        }
        previewStrategy.setConfig(commonConfig.getPreviewSizeConfig());
        pictureStrategy.setConfig(commonConfig.getPictureSizeConfig());
    }


    @Override
    protected boolean init(MTStrategyConfig strategyConfig) {
        // An inactive strategy is only logged; initialisation still continues.
        if (!isActive()) {
            MTStrategyLogger.debug("MTCameraCoreStrategyAdapter", "it's not active");
        }

        // Returning false here leaves every field as it was before the call.
        if (strategyConfig == null || strategyConfig.getCameraConfig() == null) {
            if (Logger.isEnabled()) {
                Logger.error("MTCameraCoreStrategyAdapter", "init failed!");
            }
            return false;
        }
        if (Logger.isEnabled()) {
            Logger.debug("MTCameraCoreStrategyAdapter", "init");
        }
        camera1Config = strategyConfig.getCameraConfig().getCamera1Config();
        camera2Config = strategyConfig.getCameraConfig().getCamera2Config();
        commonConfig = strategyConfig.getCameraConfig().getCommonConfig();
        pictureStrategy = new PictureSizeStrategy();
        previewStrategy = new CameraPreviewSizeStrategy();
        // Config is set on the new strategies before they are registered with addStrategy.
        applyConfig();
        addStrategy(pictureStrategy);
        addStrategy(previewStrategy);
        return true;
    }

    /**
     * 后置摄像头调焦距最小值
     *
     * @return 最小值 null 没有数据
     */
    @Override
    public Double getBackFacingMinZoomValue() {
        // A missing camera2 config yields null, meaning no data. Otherwise the answer comes from
        // the camera2 config for this manufactory and model. The other camera2 queries below
        // follow the same pattern.
        if (camera2Config == null) {
            return null;
        }
        String manufactory = getManufactory();
        String model = getModel();
        Double minZoom = camera2Config.getBackFacingMinZoomValue(manufactory, model);
        if (MTStrategyLogger.isEnabled()) {
            MTStrategyLogger.debug("MTCameraCoreStrategyAdapter", " getBackFacingMinZoomValue:" + minZoom);
        }
        return minZoom;
    }

    @Override
    public Boolean isForceOpenCamera2() {
        if (camera2Config == null) {
            return null;
        }
        String manufactory = getManufactory();
        String model = getModel();
        Boolean isForce = camera2Config.isForceOpenCamera2(manufactory, model);
        if (MTStrategyLogger.isEnabled()) {
            MTStrategyLogger.debug("MTCameraCoreStrategyAdapter", " isForceOpenCamera2:" + isForce);
        }
        return isForce;
    }

    @Override
    public Boolean isOpenCamera2() {
        if (camera2Config == null) {
            return null;
        }
        String manufactory = getManufactory();
        String model = getModel();
        Boolean isOpen = camera2Config.isOpenCamera2(manufactory, model);
        if (MTStrategyLogger.isEnabled()) {
            MTStrategyLogger.debug("MTCameraCoreStrategyAdapter", " isOpenCamera2:" + isOpen);
        }
        return isOpen;
    }


    @Override
    public boolean isCommonConfigEnabled() {
        if (commonConfig == null) {
            return false;
        }
        String manufactory = getManufactory();
        String model = getModel();
        // The lookup may return null, which is treated as disabled.
        Boolean result = commonConfig.isEnabled(manufactory, model);
        if (result != null) {
            return result;
        }
        return false;
    }

    @Override
    public Boolean isSupportWideFovByUsingCameraId() {
        if (camera2Config == null) {
            return null;
        }
        String manufactory = getManufactory();
        String model = getModel();
        Boolean isSupportWideFov = camera2Config.isSupportWideFovByUsingCameraId(manufactory, model);
        if (MTStrategyLogger.isEnabled()) {
            MTStrategyLogger.debug("MTCameraCoreStrategyAdapter", " isSupportWideFovByUsingCameraId:" + isSupportWideFov);
        }
        return isSupportWideFov;
    }

    /**
     * return picture size by target size.
     */
    @Override
    public PictureSize pickPictureSize(@NonNull CameraInfo cameraInfo) {
        AspectRatio aspectRatio = (cameraInfo.getAspectRatio());
        if (MTStrategyLogger.isEnabled()) {
            MTStrategyLogger.debug("MTCameraCoreStrategyAdapter", "pickPictureSize:" + aspectRatio);
        }
        // FULL_SCREEN goes straight to a 16:9 target and skips the lookup. Any other ratio starts
        // at 4:3 and takes a configured entry for that aspect ratio instead, but only when the
        // entry's ratio is positive; that entry also decides whether the ultra check below runs.
        boolean isUltra = aspectRatio == AspectRatioGroup.FULL_SCREEN;
        float targetRatio = (isUltra ? 16f / 9 : 4f / 3);
        if (!isUltra) {
            MTPictureRatioConfigValue configValue = pictureStrategy.findPictureRatioConfig(aspectRatio);
            if (configValue != null && configValue.getRatio() > 0) {
                targetRatio = configValue.getRatio();
                isUltra = configValue.isUltra();
            }
        }
        // For ultra targets, the camera must also be able to preview close to the target ratio.
        // For example, if no preview size matches 16:9 (1.778), the preview strategy can fall back
        // to 640x480 (1.333). The gap of 0.444 is over 0.05, so the picture target drops to 4:3.
        if (isUltra) {
            PreviewSize size = previewStrategy.pickPreviewSize(cameraInfo.getSupportedPreviewSizes(), targetRatio);
            if (size != null) {
                float previewRatio = 1.0F * size.width / size.height;
                // 预览比例差距过大时退回 4:3
                if (Math.abs(targetRatio - previewRatio) > 0.05f) {
                    targetRatio = 4f / 3;
                }
            }
        }
        if (MTStrategyLogger.isEnabled()) {
            MTStrategyLogger.debug("MTCameraCoreStrategyAdapter", "pickPictureSize targetRadio:" + targetRatio);
        }
        // The ratio passed here is width divided by height, as chosen above.
        PictureSize size = pictureStrategy.pickPictureSize(cameraInfo.getSupportedPictureSizes(), targetRatio);
        if (size == null) {
            //找不到最接近图片大小
            size = new PictureSize(PictureSize.DEFAULT_SIZE.width, PictureSize.DEFAULT_SIZE.height);
        }
        return size;
    }

    /**
     * return preview size by picture size.
     */
    @Override
    public PreviewSize pickPreviewSize(@NonNull CameraInfo cameraInfo, @Nullable PictureSize pictureSize) {
        if (Logger.isEnabled()) {
            Logger.debug("MTCameraCoreStrategyAdapter", "pickPreviewSize");
        }
        // With no picture size there is no ratio to match, so the configured default preview size
        // (or 640x480) is returned.
        if (pictureSize == null) {
            //传入参数不正确 pictureSize == null
            PreviewSize defaultSize = previewStrategy.getDefaultPreviewSize();
            if (Logger.isEnabled()) {
                Logger.debug("MTCameraCoreStrategyAdapter", "pickPreviewSize not found:" + defaultSize);
            }
            return defaultSize;
        }
        // The picture's width/height ratio drives the match. For example, 4000x3000 gives 1.333.
        PreviewSize size = previewStrategy.pickPreviewSize(cameraInfo.getSupportedPreviewSizes(), pictureSize.width * 1f / pictureSize.height);
        //TODO 这里不知道图片的真实方向。
        if (MTStrategyLogger.isEnabled()) {
            MTStrategyLogger.debug("MTCameraCoreStrategyAdapter", " pickPreviewSize picture:" + pictureSize + " preview:" + size);
        }
        return size;
    }
}
