package com.renvozo.library.media.renderarch.arch.data.frame.innerstream;

import android.graphics.Bitmap;

import com.renvozo.library.media.StageFrameData;
import com.renvozo.library.media.renderarch.arch.data.frame.FrameTracer;
import com.renvozo.library.media.renderarch.arch.data.frame.MTDrawScene;
import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;

/**
 * Carries one frame from the input through the producer to the render thread.
 */
public class StageDataContainer {
    public final InputStageData inputData = new InputStageData();
    public final StageFrameData stageFrameData = new StageFrameData();
    public final StageInfo stageInfo = new StageInfo();
    /** The framebuffer the producer draws the input into. */
    public MTFbo outputFbo;
    /** The input's own framebuffer holding the frame, when the input draws it itself (image input). */
    public MTFbo fbo;
    public MTDrawScene drawScene = new MTDrawScene();
    public Object attachment;
    public Object extraInfo;
    public Bitmap resultBitmap;
    public boolean processOnRenderThread;
    public boolean supportRenderState;
    public boolean skipSourceProcess;
    public FrameTracer timer = new FrameTracer();
    public FrameTracer tracer = new FrameTracer();

    /** Per-frame orders to the render stage. */
    public static class StageInfo {
        public final CaptureInfo captureInfo = new CaptureInfo();
        public boolean clearFboCache;
    }

    public static class CaptureInfo {
        public boolean isCapture;
    }
}
