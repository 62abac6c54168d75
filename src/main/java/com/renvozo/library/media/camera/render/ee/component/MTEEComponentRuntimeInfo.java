package com.renvozo.library.media.camera.render.ee.component;

import com.renvozo.library.media.camera.render.ee.data.MTEEAiEngineParams;
import com.renvozo.library.media.camera.render.ee.data.MTNativeDataFactory;
import com.renvozo.mtee.MTEEInterface;

/**
 * What the effects renderer's components share while it runs: the engine, the source type, the
 * AI engine parameters and the size and orientation of the frame the detection ran on.
 */
public class MTEEComponentRuntimeInfo {
    private final String hubTag;
    private final MTNativeDataFactory nativeDataFactory;
    private volatile MTEEInterface mteeInterface;
    private volatile String sourceType;
    private volatile MTEEAiEngineParams aiEngineParams;
    private volatile PrimaryDetectFrameInfo primaryDetectFrameInfo;
    private long renderedFrames;
    private volatile boolean needWholeBodyModel;

    public MTEEComponentRuntimeInfo(String hubTag, MTNativeDataFactory nativeDataFactory) {
        this.hubTag = hubTag;
        this.nativeDataFactory = nativeDataFactory;
    }

    public String getHubTag() {
        return hubTag;
    }

    public MTNativeDataFactory getNativeDataFactory() {
        return nativeDataFactory;
    }

    public void setInterface(MTEEInterface mteeInterface) {
        this.mteeInterface = mteeInterface;
    }

    public MTEEInterface getInterface() {
        return mteeInterface;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setAiEngineParams(MTEEAiEngineParams aiEngineParams) {
        this.aiEngineParams = aiEngineParams;
    }

    public MTEEAiEngineParams getAiEngineParams() {
        return aiEngineParams;
    }

    public PrimaryDetectFrameInfo getPrimaryDetectFrameInfo() {
        return primaryDetectFrameInfo;
    }

    public void setPrimaryDetectFrameInfo(PrimaryDetectFrameInfo primaryDetectFrameInfo) {
        this.primaryDetectFrameInfo = primaryDetectFrameInfo;
    }

    /** Whether the segmentation is asked for the whole body (a component needs it). */
    public boolean isNeedWholeBodyModel() {
        return needWholeBodyModel;
    }

    public void setNeedWholeBodyModel(boolean needWholeBodyModel) {
        this.needWholeBodyModel = needWholeBodyModel;
    }

    /** Counts the frames drawn. */
    public void afterRender() {
        renderedFrames++;
    }

    public long getRenderedFrames() {
        return renderedFrames;
    }

    /** Size and orientation of the frame the detection ran on. */
    public static class PrimaryDetectFrameInfo {
        public int width;
        public int height;
        public int orientation;
    }
}
