/*
 * Mutable bundle of camera settings that the app fills in: facing, aspect ratio, zoom scale,
 * preview parameters, touch behaviour, screen highlight and the camera core strategy. Most setters
 * return this for chaining, but the two preview-parameter setters and the paired view and focus
 * setters return void and so end a chain. Defaults are front facing, zoom supported, scale 1 and
 * fixed settings keys for facing and orientation; every other field starts off, zero or null.
 */
package com.renvozo.library.media.renderarch.config;

import androidx.annotation.XmlRes;

import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.strategy.MTCameraCoreStrategyAdapter;

/**
 * The app's camera wishes: facing, aspect ratio, zoom, exposure filter, preview parameters and the
 * camera2 switches.
 */
public class MTCameraConfiguration {
    /**
     * Front is the default facing; setFrontFacing(false) selects the other.
     */
    private boolean frontFacing = true;
    /**
     * Null until setAspectRatio is called; this class picks no ratio itself.
     */
    private AspectRatio aspectRatio;
    private float defaultScale = 1f;
    /**
     * Neither key has a setter, so both keep these values in every instance and the getters return
     * them unchanged.
     */
    private String facingKey = "camera_facing";
    private String orientationKey = "camera_orientation";
    private boolean zoomSupported = true;
    private boolean exposureFilterEnabled;
    /**
     * Read back through getCamera2Config, the only boolean flag here with a get-prefixed getter.
     */
    private boolean camera2Config;
    private int previewLevel;
    private MTConfigPreviewParams previewParams;
    /**
     * Kept apart from previewParams; setting either one leaves the other as it was.
     */
    private MTArCoreConfigPreviewParams arCorePreviewParams;
    /**
     * Typed as Object so any option type can be stored. It is a separate field from
     * CommonConfiguration's preview option and from MTMediaConfiguration's int previewOption.
     */
    private Object previewOption;
    private boolean denoiseDisabled;
    private boolean galleryEffectDisabled;
    private boolean sizeAdaptEnabled;
    /**
     * viewId and viewSize are written only together, by setViewIdAndSize, and stay 0 until it is
     * called.
     */
    private int viewId;
    private int viewSize;
    /**
     * focusMode and focusWidth are written only together, by setFocusConfig, and both start at 0.
     */
    private int focusMode;
    private int focusWidth;
    private boolean touchTakePictureEnabled;
    private boolean touchFocusEnabled;
    private boolean touchMeteringEnabled;
    private boolean autoExposureLockOnTouch;
    @XmlRes
    private int securityProgramsResId;
    private boolean highlightScreen;
    private boolean flipEnabled;
    private MTCameraCoreStrategyAdapter strategyAdapter;

    public boolean isFrontFacing() {
        return frontFacing;
    }

    /**
     * Returns this, as most setters here do, so settings can be chained on one configuration.
     */
    public MTCameraConfiguration setFrontFacing(boolean frontFacing) {
        this.frontFacing = frontFacing;
        return this;
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public MTCameraConfiguration setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
        return this;
    }

    public float getDefaultScale() {
        return defaultScale;
    }

    /**
     * Any float is stored; no range check is made.
     */
    public MTCameraConfiguration setDefaultScale(float defaultScale) {
        this.defaultScale = defaultScale;
        return this;
    }

    /** The settings key the chosen facing is kept under. */
    public String getFacingKey() {
        return facingKey;
    }

    public String getOrientationKey() {
        return orientationKey;
    }

    public boolean isZoomSupported() {
        return zoomSupported;
    }

    public MTCameraConfiguration setZoomSupported(boolean zoomSupported) {
        this.zoomSupported = zoomSupported;
        return this;
    }

    public boolean isExposureFilterEnabled() {
        return exposureFilterEnabled;
    }

    public MTCameraConfiguration setExposureFilterEnabled(boolean exposureFilterEnabled) {
        this.exposureFilterEnabled = exposureFilterEnabled;
        return this;
    }

    public boolean getCamera2Config() {
        return camera2Config;
    }

    public MTCameraConfiguration setCamera2Config(boolean camera2Config) {
        this.camera2Config = camera2Config;
        return this;
    }

    public int getPreviewLevel() {
        return previewLevel;
    }

    public MTCameraConfiguration setPreviewLevel(int previewLevel) {
        this.previewLevel = previewLevel;
        return this;
    }

    public MTConfigPreviewParams getPreviewParams() {
        return previewParams;
    }

    /**
     * Returns void, like setArCorePreviewParams, setViewIdAndSize and setFocusConfig, so it cannot
     * be followed by another chained call.
     */
    public void setPreviewParams(MTConfigPreviewParams previewParams) {
        this.previewParams = previewParams;
    }

    public MTArCoreConfigPreviewParams getArCorePreviewParams() {
        return arCorePreviewParams;
    }

    public void setArCorePreviewParams(MTArCoreConfigPreviewParams arCorePreviewParams) {
        this.arCorePreviewParams = arCorePreviewParams;
    }

    /** The camera's own preview option for the render preview (opaque to the configuration). */
    public Object getPreviewOption() {
        return previewOption;
    }

    public MTCameraConfiguration setPreviewOption(Object previewOption) {
        this.previewOption = previewOption;
        return this;
    }

    public boolean isDenoiseDisabled() {
        return denoiseDisabled;
    }

    public MTCameraConfiguration setDenoiseDisabled(boolean denoiseDisabled) {
        this.denoiseDisabled = denoiseDisabled;
        return this;
    }

    public boolean isGalleryEffectDisabled() {
        return galleryEffectDisabled;
    }

    public MTCameraConfiguration setGalleryEffectDisabled(boolean galleryEffectDisabled) {
        this.galleryEffectDisabled = galleryEffectDisabled;
        return this;
    }

    /** Whether the render size follows the view's size. */
    public boolean isSizeAdaptEnabled() {
        return sizeAdaptEnabled;
    }

    public MTCameraConfiguration setSizeAdaptEnabled(boolean sizeAdaptEnabled) {
        this.sizeAdaptEnabled = sizeAdaptEnabled;
        return this;
    }

    /** The preview view's id and size, as the hub's builder was given them. */
    public void setViewIdAndSize(int viewId, int viewSize) {
        // Both values are stored exactly as passed; nothing ties the size to the id.
        this.viewId = viewId;
        this.viewSize = viewSize;
    }

    public int getViewId() {
        return viewId;
    }

    public int getViewSize() {
        return viewSize;
    }

    /** Tap-to-focus: its mode (0 none) and the width of the focus area on screen, in pixels. */
    public void setFocusConfig(int focusMode, int focusWidth) {
        // Both values are stored as passed, and neither is validated.
        this.focusMode = focusMode;
        this.focusWidth = focusWidth;
    }

    public int getFocusMode() {
        return focusMode;
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    /** Whether a touch focus may be followed by a take-picture. */
    public boolean isTouchTakePictureEnabled() {
        return touchTakePictureEnabled;
    }

    /**
     * Only this flag is stored here; MTMediaConfiguration keeps its own takePictureOnFocus flag
     * separately.
     */
    public MTCameraConfiguration setTouchTakePictureEnabled(boolean touchTakePictureEnabled) {
        this.touchTakePictureEnabled = touchTakePictureEnabled;
        return this;
    }

    public boolean isTouchFocusEnabled() {
        return touchFocusEnabled;
    }

    public MTCameraConfiguration setTouchFocusEnabled(boolean touchFocusEnabled) {
        this.touchFocusEnabled = touchFocusEnabled;
        return this;
    }

    public boolean isTouchMeteringEnabled() {
        return touchMeteringEnabled;
    }

    public MTCameraConfiguration setTouchMeteringEnabled(boolean touchMeteringEnabled) {
        this.touchMeteringEnabled = touchMeteringEnabled;
        return this;
    }

    public boolean isAutoExposureLockOnTouch() {
        return autoExposureLockOnTouch;
    }

    public MTCameraConfiguration setAutoExposureLockOnTouch(boolean autoExposureLockOnTouch) {
        this.autoExposureLockOnTouch = autoExposureLockOnTouch;
        return this;
    }

    /** The camera's security-program list (an xml resource); 0 for the bundled list. */
    @XmlRes
    public int getSecurityProgramsResId() {
        return securityProgramsResId;
    }

    /**
     * The parameter annotation lets lint check call sites as well as the stored field.
     */
    public MTCameraConfiguration setSecurityProgramsResId(@XmlRes int securityProgramsResId) {
        this.securityProgramsResId = securityProgramsResId;
        return this;
    }

    /** Whether the camera raises the window's brightness while it is shown. */
    public boolean isHighlightScreen() {
        return highlightScreen;
    }

    public MTCameraConfiguration setHighlightScreen(boolean highlightScreen) {
        this.highlightScreen = highlightScreen;
        return this;
    }

    public boolean isFlipEnabled() {
        return flipEnabled;
    }

    public MTCameraConfiguration setFlipEnabled(boolean flipEnabled) {
        this.flipEnabled = flipEnabled;
        return this;
    }

    /** The camera core's strategy, or null for the camera's default one. */
    public MTCameraCoreStrategyAdapter getStrategyAdapter() {
        return strategyAdapter;
    }

    /**
     * Null is accepted and stored, returning to the no-adapter case.
     */
    public MTCameraConfiguration setStrategyAdapter(MTCameraCoreStrategyAdapter strategyAdapter) {
        this.strategyAdapter = strategyAdapter;
        return this;
    }
}
