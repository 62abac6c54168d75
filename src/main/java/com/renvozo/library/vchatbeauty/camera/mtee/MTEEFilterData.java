package com.renvozo.library.vchatbeauty.camera.mtee;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The camera state the beauty configuration is built from: facing, AR, capture mode, levels and
 * sizes.
 */
public class MTEEFilterData {
    /** How an AR material is previewed (0 full screen, 1 in the preview rectangle). */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MBCARPreviewType {
    }

    public boolean frontCamera = true;
    public boolean arEnabled;
    public int captureMode;
    public int effectLevel;
    public int skinMode;
    public int skinColorMode;
    public int previewType;
    public float previewRatio = 16f / 9f;
    public int outputSize;

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public boolean isArEnabled() {
        return arEnabled;
    }

    public void setArEnabled(boolean arEnabled) {
        this.arEnabled = arEnabled;
    }
}
