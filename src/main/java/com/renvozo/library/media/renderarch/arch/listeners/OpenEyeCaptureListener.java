package com.renvozo.library.media.renderarch.arch.listeners;

import android.graphics.Bitmap;

import com.renvozo.library.media.renderarch.arch.data.CaptureFrameInfo;

/**
 * Follows an open-eye capture (several frames merged so that closed eyes are replaced).
 */
public interface OpenEyeCaptureListener {
    void onCaptureStart();

    void onCaptureReset();

    void onCaptureFail();

    /** The merged picture, with the original and the effect frames it was made from. */
    void onCaptureSuccess(Bitmap merged, Bitmap original, Bitmap effect, CaptureFrameInfo info);
}
