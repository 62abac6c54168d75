package com.renvozo.library.media.renderarch.arch.data;

/**
 * The frame info handed with a capture's results.
 */
public class CaptureFrameInfo extends MTExtraCaptureFrameInfo {
    public CaptureFrameInfo(int captureId) {
        this.captureId = captureId;
    }
}
