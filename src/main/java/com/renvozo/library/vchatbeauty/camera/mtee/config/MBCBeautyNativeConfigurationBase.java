/*
 * Holds the camera state that a beauty configuration is made for and turns slider intensities into
 * engine degrees. Every degree getter in this base clamps the intensity to 0..1, and each getter
 * can be overridden for another curve. The copy constructor carries every field over and shares
 * the filterData object; a null source leaves the defaults. splitFilterFolder splits filter paths,
 * and getBeautyConfigPath uses it to find the folder's beauty configuration.
 */
package com.renvozo.library.vchatbeauty.camera.mtee.config;

import java.util.HashMap;
import java.util.Map;

/**
 * How slider intensities (0..1) become beauty degrees for the current camera state (model, levels,
 * facing, AR, capture). The base maps an intensity to the same degree, clamped to 0..1.
 */
public class MBCBeautyNativeConfigurationBase {
    protected int selfieModel;
    protected int effectLevel;
    protected int skinMode;
    protected int skinColorMode;
    protected boolean frontCamera = true;
    protected boolean arEnabled;
    protected int captureMode;
    protected int filterOrder;
    /**
     * Starts at 0 here, unlike the 16/9 default in MTEEFilterData.
     */
    protected float previewRatio;
    protected int outputSize;
    protected boolean extraAlphaEnabled;
    protected int captureLevel;
    /**
     * Stored exactly as updateWhiteBalance receives it, with no clamping.
     */
    protected float whiteBalance;
    /** Whether the camera (rather than an imported picture) is the source; null when unknown. */
    public Boolean cameraFlag;
    protected com.renvozo.library.vchatbeauty.camera.mtee.MTEEFilterData filterData;
    protected String filterPath;

    public MBCBeautyNativeConfigurationBase() {
    }

    public MBCBeautyNativeConfigurationBase(MBCBeautyNativeConfigurationBase other) {
        if (other != null) {
            selfieModel = other.selfieModel;
            effectLevel = other.effectLevel;
            skinMode = other.skinMode;
            skinColorMode = other.skinColorMode;
            frontCamera = other.frontCamera;
            arEnabled = other.arEnabled;
            captureMode = other.captureMode;
            filterOrder = other.filterOrder;
            previewRatio = other.previewRatio;
            outputSize = other.outputSize;
            extraAlphaEnabled = other.extraAlphaEnabled;
            captureLevel = other.captureLevel;
            whiteBalance = other.whiteBalance;
            cameraFlag = other.cameraFlag;
            // The filterData reference is shared, so both configurations see any change made to
            // that object.
            filterData = other.filterData;
            filterPath = other.filterPath;
        }
    }

    /**
     * Pins a value to 0..1: 1.4 gives 1, -0.2 gives 0, and 0.35 stays 0.35. NaN passes through as
     * NaN, because Math.min and Math.max return NaN for it.
     */
    protected static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    public void setSelfieModel(int selfieModel) {
        this.selfieModel = selfieModel;
    }

    public int getSelfieModel() {
        return selfieModel;
    }

    public void setEffectLevel(int effectLevel) {
        this.effectLevel = effectLevel;
    }

    public void setSkinMode(int skinMode) {
        this.skinMode = skinMode;
    }

    public void setSkinColorMode(int skinColorMode) {
        this.skinColorMode = skinColorMode;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void setArEnabled(boolean arEnabled) {
        this.arEnabled = arEnabled;
    }

    public void setCaptureMode(int captureMode) {
        this.captureMode = captureMode;
    }

    public void setFilterOrder(int filterOrder) {
        this.filterOrder = filterOrder;
    }

    public void setPreviewRatio(float previewRatio) {
        this.previewRatio = previewRatio;
    }

    public void setOutputSize(int outputSize) {
        this.outputSize = outputSize;
    }

    public void setExtraAlphaEnabled(boolean extraAlphaEnabled) {
        this.extraAlphaEnabled = extraAlphaEnabled;
    }

    public void setCaptureLevel(int captureLevel) {
        this.captureLevel = captureLevel;
    }

    public void setFilterData(com.renvozo.library.vchatbeauty.camera.mtee.MTEEFilterData filterData) {
        this.filterData = filterData;
    }

    public void setFilterPath(String filterPath) {
        this.filterPath = filterPath;
    }

    public String getFilterPath() {
        return filterPath;
    }

    /**
     * The beauty configuration of the current filter folder (its beauty/configuration.plist); a
     * filter given by its configuration file has the file's folder.
     */
    public String getBeautyConfigPath() {
        // A null or empty filter path has no beauty configuration.
        if (filterPath == null || filterPath.isEmpty()) {
            return null;
        }
        // For example, "a/f/configuration.plist" splits to the folder "a/f" and gives
        // "a/f/beauty/configuration.plist"; the folder path "a/f" gives the same result.
        return splitFilterFolder(filterPath)[0] + "/beauty/configuration.plist";
    }

    public float getBlurDegree(float intensity) {
        return clamp(intensity);
    }

    public float getFlawBrightenDegree(float intensity) {
        return clamp(intensity);
    }

    public float getFlawDarkenDegree(float intensity) {
        return clamp(intensity);
    }

    public float getRednessLightenDegree(float intensity) {
        return clamp(intensity);
    }

    public float getSharpenIntensity(float intensity) {
        return clamp(intensity);
    }

    public float getSharpenDegree(float intensity) {
        return clamp(intensity);
    }

    public float getSkinSmoothIntensity(float intensity) {
        return clamp(intensity);
    }

    public float getBrightEyeDegree(float intensity) {
        return clamp(intensity);
    }

    /**
     * The base never disables body blur or skin smooth scaling.
     */
    public boolean isBodyBlurDisabled() {
        return false;
    }

    public boolean isSkinSmoothScaleDisabled() {
        return false;
    }

    /** 0 smooths the face, 1 the face and body. */
    public int skinSmoothMode() {
        return skinMode;
    }

    public void updateWhiteBalance(float value) {
        whiteBalance = value;
    }

    public float getWhiteBalance() {
        return whiteBalance;
    }

    /**
     * A filter as {folder, what the engine loads}: a filter folder "a/b/filter_x" gives
     * {"a/b/filter_x", "a/b/filter_x"}, its configuration "a/b/filter_x/configuration.plist" gives
     * {"a/b/filter_x", "a/b/filter_x/configuration.plist"}.
     */
    public String[] splitFilterFolder(String filterFolder) {
        // getBeautyConfigPath checks for null first, so it never reaches this branch.
        if (filterFolder == null) {
            return null;
        }
        int slash = filterFolder.lastIndexOf('/');
        // Only a path ending in ".plist" is cut at its last slash. A ".plist" name with no slash
        // gives the empty folder "", and any other path, even one with a trailing slash, is taken
        // as the folder itself.
        String folder = filterFolder.endsWith(".plist") ? (slash < 0 ? "" : filterFolder.substring(0, slash)) : filterFolder;
        return new String[]{folder, filterFolder};
    }

    /** The face parameters the model starts from, by effect type (none by default). */
    public Map<Integer, Float> getDefaultFaceParams() {
        // A new empty map on each call, so a caller can fill it without affecting later calls.
        return new HashMap<>();
    }
}
