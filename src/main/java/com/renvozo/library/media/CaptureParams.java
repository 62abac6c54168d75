/*
 * A mutable holder of one capture's settings: flags, rotation and two callbacks, one for the
 * original picture and one for the effect picture. copyFrom and reset let one instance be reused,
 * and each callback states through needNativeFbo and needByteBuffer which form it wants, FBO,
 * image object or Bitmap.
 */
package com.renvozo.library.media;

import android.graphics.Bitmap;

import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;
import com.renvozo.library.media.renderarch.arch.data.frame.MTRgbaData;
import com.renvozo.library.media.renderarch.arch.data.frame.MTYuvData;

/**
 * What a frame's capture asks for: whether it is a capture, its rotation and mirror, and where the
 * original and the effect picture go.
 */
public class CaptureParams {
    public boolean isCapture;
    public boolean isMirror;
    public boolean isStatisticsEnabled;
    public boolean useAlphaPipe;
    public int rotation;
    public CaptureCallback originCallback;
    public CaptureCallback effectCallback;

    /**
     * Field-by-field copy: the callbacks are shared with other, not duplicated, so both holders
     * report to the same receivers.
     */
    public void copyFrom(CaptureParams other) {
        isCapture = other.isCapture;
        isMirror = other.isMirror;
        isStatisticsEnabled = other.isStatisticsEnabled;
        useAlphaPipe = other.useAlphaPipe;
        rotation = other.rotation;
        originCallback = other.originCallback;
        effectCallback = other.effectCallback;
    }

    /**
     * Puts every field back to its Java default, the same state as a new instance, so a reused
     * holder asks for no capture and has no callbacks.
     */
    public void reset() {
        isCapture = isMirror = isStatisticsEnabled = useAlphaPipe = false;
        rotation = 0;
        originCallback = effectCallback = null;
    }

    /** Receives a captured picture in the form it asked for. */
    public interface CaptureCallback {
        boolean needNativeFbo();

        boolean needByteBuffer();

        /**
         * Each delivery carries the same side data besides the picture: AI data, RGBA and YUV
         * frames, a detect count, the camera id and the orientation.
         */
        void onFboCaptured(MTFbo fbo, Object aiData, MTRgbaData rgbaData, MTYuvData yuvData, int detectCount,
                           String cameraId, int orientation);

        void onByteBufferCaptured(Object image, Object aiData, MTRgbaData rgbaData, MTYuvData yuvData,
                                  int detectCount, String cameraId, int orientation);

        void onBitmapCaptured(Bitmap bitmap, Object aiData, MTRgbaData rgbaData, MTYuvData yuvData, int detectCount,
                              String cameraId, int orientation);
    }
}
