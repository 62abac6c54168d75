package com.renvozo.library.media.renderarch.arch.source.camera;

import com.renvozo.library.media.renderarch.arch.source.AbsBaseSourceCtrl;

/**
 * The controls of a camera-like source: its parameters, what it supports, its state and its light.
 */
public interface AbsBaseCameraSourceCtrl extends AbsBaseSourceCtrl {
    /** The source's current parameters (for a camera its MTCameraParams). */
    Object getExtra();

    boolean isSupported(int flag);

    boolean isActive();

    boolean isReady();

    boolean isRatioValid(float ratio);

    void setEnableFlashlight(boolean enable);
}
