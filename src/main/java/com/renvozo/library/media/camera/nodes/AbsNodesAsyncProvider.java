package com.renvozo.library.media.camera.nodes;

/**
 * A provider that works off the render thread (an AI detector); the producer pauses and resumes it
 * with detection.
 */
public abstract class AbsNodesAsyncProvider implements NodesNormalProvider {
    protected NodesServer nodesServer;
    private volatile boolean detectPaused;

    @Override
    public void bindServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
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
        return getClass().getSimpleName();
    }
}
