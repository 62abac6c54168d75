package com.renvozo.library.media.renderarch.pipeline.processor;

import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.renderarch.pipeline.framedata.MTPLFrameData;

import java.util.ArrayList;
import java.util.List;

/**
 * A stage of the image pipeline: it processes each frame in turn and follows the pipeline's life
 * (start, pause, stop, release). It finds the other nodes through the hub's nodes server.
 */
public abstract class MTPLAbsProcessor {
    private NodesServer processorNodesServer;

    public abstract String getName();

    /** The frame after this stage (the same object or another). */
    public abstract MTPLFrameData process(MTPLFrameData input);

    public abstract void onStart();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onRelease();

    public void setProcessorNodesServer(NodesServer nodesServer) {
        this.processorNodesServer = nodesServer;
    }

    public NodesServer getProcessorNodesServer() {
        return processorNodesServer;
    }

    /** The nodes of the server that are observers of that type. */
    public <T> List<T> getObservers(Class<T> type) {
        List<T> result = new ArrayList<>();
        NodesServer server = processorNodesServer;
        if (server != null) {
            for (NodesObserver observer : server.getNodesObservers()) {
                if (type.isInstance(observer)) {
                    result.add(type.cast(observer));
                }
            }
        }
        return result;
    }
}
