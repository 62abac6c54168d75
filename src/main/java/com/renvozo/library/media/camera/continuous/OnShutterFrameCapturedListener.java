package com.renvozo.library.media.camera.continuous;

import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;

/**
 * Receives the preview frame shown at the moment the shutter fired (continuous shooting).
 */
public interface OnShutterFrameCapturedListener {
    void onShutterFrameCaptured(MTFbo fbo, long frameTime);
}
