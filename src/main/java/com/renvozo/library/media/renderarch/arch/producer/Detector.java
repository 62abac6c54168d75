package com.renvozo.library.media.renderarch.arch.producer;

import com.renvozo.library.media.FrameDetector;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.renderarch.arch.DetectData;
import com.renvozo.library.media.renderarch.arch.data.frame.DetectFrameData;

/**
 * The producer's detection: the result submitted last (by the AI parts, on the render thread) is
 * attached to the next frame detected, wrapped with that frame's time. Paused or suspended, frames
 * get no detection.
 */
public class Detector implements FrameDetector {
    private volatile NodesServer nodesServer;
    private volatile DetectData submitted;
    private volatile boolean paused;
    private volatile boolean suspended;

    public void setNodesServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    public NodesServer getNodesServer() {
        return nodesServer;
    }

    public void submitDetectData(DetectData detectData) {
        submitted = detectData;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        suspended = false;
    }

    /** Stops detecting until resume, forgetting what was submitted. */
    public void suspend() {
        suspended = true;
        submitted = null;
    }

    public boolean isPaused() {
        return paused || suspended;
    }

    @Override
    public DetectData detect(DetectFrameData frameData) {
        if (paused || suspended) {
            return null;
        }
        DetectData data = submitted;
        if (data == null) {
            return null;
        }
        frameData.detectCount++;
        return new DetectData(new DetectedDataWrapper(data.detectedData, frameData.frameTime));
    }

    /** A detection result with the time of the frame it was attached to. */
    public static class DetectedDataWrapper {
        public final Object data;
        public final long frameTime;

        public DetectedDataWrapper(Object data, long frameTime) {
            this.data = data;
            this.frameTime = frameTime;
        }
    }
}
