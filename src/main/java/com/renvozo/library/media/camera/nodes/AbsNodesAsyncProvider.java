package com.renvozo.library.media.camera.nodes;

import com.renvozo.library.media.renderarch.arch.data.frame.DetectFrameData;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;

import java.util.Map;

/**
 * A provider that works off the render thread (an AI detector); the producer pauses and resumes it
 * with detection.
 */
public abstract class AbsNodesAsyncProvider implements NodesNormalProvider {
    protected NodesServer nodesServer;
    private volatile boolean detectPaused;

    @Override
    public void bindServer(NodesServer nodesServer) {
        onServerAttached(nodesServer);
    }

    public void onServerAttached(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    /** Whether the provider works the frame off the producer's thread. */
    public boolean isAsyncEnabled() {
        return false;
    }

    /** The producer's frame: the provider's data for it, or null for none. */
    public Object processFrame(DetectFrameData frameData, Map<String, Object> bundle) {
        return null;
    }

    @Override
    public Object provide(DetectFrameData frameData) {
        return processFrame(frameData, null);
    }

    /** The result of the provider's own (asynchronous) work. */
    public void onProviderResult(Object result) {
    }

    /** The provider's data of a frame, with the frame, on the render thread. */
    public void onAsyncFrame(Object provideObj, RenderFrameData frameData) {
    }

    @Override
    public void send(Object data, RenderFrameData frameData) {
        onAsyncFrame(data, frameData);
    }

    public String getProviderName() {
        return getClass().getSimpleName();
    }

    /** The provider's priority among the async providers. */
    public int getPriority() {
        return 0;
    }

    public void onPauseDetect() {
        detectPaused = true;
    }

    public void onResumeDetect() {
        detectPaused = false;
    }

    public boolean isDetectPaused() {
        return detectPaused;
    }

    @Override
    public String getProviderKey() {
        return getProviderName();
    }
}
