package com.renvozo.library.media.renderarch.arch.producer;

import com.renvozo.library.media.FrameDetector;
import com.renvozo.library.media.camera.nodes.AbsNodesAsyncProvider;
import com.renvozo.library.media.camera.nodes.NodesNormalProvider;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.renderarch.arch.DetectData;
import com.renvozo.library.media.renderarch.arch.data.frame.DetectFrameData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The producer's detection: each provider of the hub's nodes gives its data for the frame (the AI
 * engine's result), kept by provider key; with the result submitted last (on the render thread) it
 * is attached to the frame, wrapped with the frame's time. Paused, frames get no detection, and a
 * provider whose detection is paused is skipped.
 */
public class Detector implements FrameDetector {
    private volatile NodesServer nodesServer;
    private volatile DetectData submitted;
    private volatile boolean paused;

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
    }

    /** Forgets what was submitted (the producer's reset as its pipeline goes inactive); detection goes on. */
    public void suspend() {
        submitted = null;
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public DetectData detect(DetectFrameData frameData) {
        if (paused) {
            return null;
        }
        Map<String, Object> dataMap = new HashMap<>();
        frameData.updateFrameInfo();
        NodesServer server = nodesServer;
        if (server != null) {
            List<NodesNormalProvider> providers = server.getNodesProviders();
            for (int i = 0; i < providers.size(); i++) {
                NodesNormalProvider provider = providers.get(i);
                if (provider instanceof AbsNodesAsyncProvider && ((AbsNodesAsyncProvider) provider).isDetectPaused()) {
                    continue;
                }
                Object result = provider.provide(frameData);
                if (result != null) {
                    dataMap.put(provider.getProviderKey(), result);
                }
            }
        }
        DetectData data = submitted;
        if (data == null && dataMap.isEmpty()) {
            return null;
        }
        frameData.detectCount++;
        return new DetectData(new DetectedDataWrapper(data == null ? null : data.detectedData, frameData.frameTime, dataMap));
    }

    /** A detection result with the time of the frame it was attached to. */
    public static class DetectedDataWrapper {
        public final Object data;
        public final long frameTime;
        /** Each provider's data for the frame, by provider key. */
        public final Map<String, Object> dataMap;

        public DetectedDataWrapper(Object data, long frameTime, Map<String, Object> dataMap) {
            this.data = data;
            this.frameTime = frameTime;
            this.dataMap = dataMap;
        }
    }
}
