package com.renvozo.library.media.renderarch.pipeline.processor;

import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.renderarch.pipeline.framedata.MTPLFrameData;

import java.util.ArrayList;
import java.util.List;

/**
 * A stage of the image pipeline: prepared, started, handed each frame to process, stopped and
 * released; it sees the nodes of the hub it works in.
 */
public abstract class MTPLAbsProcessor {
    private NodesServer pipelineServer;

    public abstract String getName();

    /** Processes the frame and returns the frame for the next stage. */
    public abstract MTPLFrameData process(MTPLFrameData input);

    public abstract void onPrepare();

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onRelease();

    public String getLogTag() {
        return getName();
    }

    public void bindPipelineServer(NodesServer nodesServer) {
        this.pipelineServer = nodesServer;
    }

    /** The hub's nodes of the given type, in joining order (none before a server is bound). */
    public <T> List<T> getNodes(Class<T> type) {
        List<T> list = new ArrayList<>();
        if (pipelineServer != null) {
            List<Nodes> all = pipelineServer.getAllNodes();
            for (int i = 0; i < all.size(); i++) {
                if (type.isInstance(all.get(i))) {
                    list.add(type.cast(all.get(i)));
                }
            }
        }
        return list;
    }
}
