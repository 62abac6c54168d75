package com.renvozo.library.media.camera.detector.face.renderinterceptor;

import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.annotation.EglEngineThread;
import com.renvozo.library.media.renderarch.arch.consumer.AbsRecordThreadRenderInterceptor;
import com.renvozo.library.media.renderarch.arch.data.frame.MTTexture;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;

/**
 * A recording interceptor that works on the frames of a capture together with the AI engine's
 * results of each frame (the faces): from startReceiverFrame until the capture finishes, fails or
 * the pipeline goes inactive, each frame reaches onHandleFrame on the work thread with its faces
 * and orientation.
 */
public abstract class AbsAiEngineResultRendererInterceptor extends AbsRecordThreadRenderInterceptor {

    /** A frame of the capture as the AI engine saw it. */
    public class FrameRenderInfo extends AbsRecordThreadRenderInterceptor.FrameRenderInfo {
        /** The faces the AI engine found in the frame (null when it ran no face detection). */
        public MTFaceResult faceResult;
        /** The orientation the frame was processed in. */
        public int orientation;
        /** Whether the frame has its final size (a preview size is known). */
        public boolean frameSizeReady;
    }

    @Override
    protected AbsRecordThreadRenderInterceptor.FrameRenderInfo buildFrameRenderInfo(RenderFrameData frameData) {
        AbsRecordThreadRenderInterceptor.FrameRenderInfo base = super.buildFrameRenderInfo(frameData);
        FrameRenderInfo info = new FrameRenderInfo();
        info.aiEngine = base.aiEngine;
        info.timestamp = base.timestamp;
        info.previewWidth = base.previewWidth;
        info.previewHeight = base.previewHeight;
        info.flipped = base.flipped;
        info.cameraInfo.copyFrom(base.cameraInfo);
        if (base.aiEngine instanceof MTAiEngineResult) {
            info.faceResult = ((MTAiEngineResult) base.aiEngine).faceResult;
        }
        info.orientation = frameData.orientation;
        info.frameSizeReady = base.previewWidth > 0 && base.previewHeight > 0;
        return info;
    }

    @Override
    @EglEngineThread
    protected final void handleRecordFrame(AbsRecordThreadRenderInterceptor.FrameRenderInfo info, MTTexture inputTex) {
        onHandleFrame((FrameRenderInfo) info, inputTex);
    }

    @EglEngineThread
    protected abstract void onHandleFrame(FrameRenderInfo frameRenderInfo, MTTexture texture);

    /** The capture ends: no more frames are taken. */
    protected void finishCapture() {
        stopReceiverFrame();
    }

    /** A task of the capture failed: the capture fails and ends. */
    public void onError(String taskName, int errorNo) {
        if (Logger.isEnabled()) {
            Logger.error(getTag(), "task " + taskName + " failed:" + errorNo);
        }
        onCaptureFail();
        finishCapture();
    }

    @Override
    protected String getLogTag() {
        return getTag();
    }

    protected abstract String getTag();

    /** The share of the frame the interceptor works on (1: the whole frame). */
    protected abstract float getRatio();

    /** A new capture starts: its state is cleared on the work thread. */
    @Override
    @EglEngineThread
    protected void onStartReceiving() {
        resetCaptureState();
    }

    @Override
    @EglEngineThread
    protected void onStopReceiving() {
    }

    /** The pipeline went inactive during a capture: the capture fails. */
    @Override
    @EglEngineThread
    public void onRecordInactive() {
        onCaptureFail();
    }

    @EglEngineThread
    public abstract void onCaptureFail();

    @EglEngineThread
    protected abstract void resetCaptureState();

    /** Frees what the interceptor holds (its engines). */
    protected abstract void onRelease();

    public void release() {
        onRelease();
    }
}
