package com.renvozo.library.media.renderarch.arch.input.camerainput;

import com.renvozo.library.media.camera.continuous.OnShutterFrameCapturedListener;
import com.renvozo.library.media.renderarch.arch.input.AbsRenderManager;
import com.renvozo.library.media.renderarch.gles.res.cache.MTFboSizeCacheWrap;

/**
 * What the camera controller asks of the pipeline that renders its frames: the source's preview
 * and input state, and the capture listeners.
 */
public interface IProcessPipelineCameraProxy {
    void pauseInput();

    void resumeInput();

    void startPreview();

    void stopPreview();

    void addShutterFrameCapturedListener(OnShutterFrameCapturedListener listener);

    void addFrameCapturedListener(AbsRenderManager.OnFrameCapturedListener listener);

    AbsRenderManager.OnFrameCapturedListener getFrameCapturedListener();

    /** Whether the pipeline's render partners are stopped (after a fatal error). */
    boolean isPipelineStopped();

    /** The size of the framebuffers the input draws the camera frames into. */
    MTFboSizeCacheWrap getInputFboSize();
}
