package com.renvozo.library.media.renderarch.arch.input;

import android.graphics.Bitmap;

import com.renvozo.library.media.renderarch.arch.data.CaptureFrameInfo;
import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;

/**
 * Base of the managers that run a render chain (the camera's ProcessPipeline); holds the callback
 * types that the outputs and the capture report through.
 */
public abstract class AbsRenderManager {

    /** Told when an output has drawn its first frame. */
    public interface FirstFrameRenderCallback {
        /** Whether the callback still wants to be told. */
        default boolean isEnabled() {
            return true;
        }

        void onFirstFrameRendered();
    }

    /**
     * Receives a captured frame: the capture itself (before effects) and its result (after effects),
     * each as a framebuffer or a bitmap, whichever the capture was asked for.
     */
    public abstract static class OnFrameCapturedListener {
        public void onFboCaptured(MTFbo fbo, CaptureFrameInfo info) {
        }

        public void onBitmapCaptured(Bitmap bitmap, CaptureFrameInfo info) {
        }

        public void onFboResult(MTFbo fbo, CaptureFrameInfo info) {
        }

        public void onBitmapResult(Bitmap bitmap, CaptureFrameInfo info) {
        }
    }
}
