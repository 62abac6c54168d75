package com.renvozo.library.media;

import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.NodesServer;

/**
 * A node holding the custom tag the app gives the pipeline (ProcessPipeline.setCustomTag), for the
 * nodes that tag their output or statistics with it.
 */
public class CustomTagNode implements Nodes {
    private NodesServer nodesServer;
    private volatile String customTag;

    @Override
    public void bindServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    public NodesServer getNodesServer() {
        return nodesServer;
    }

    public void setCustomTag(String customTag) {
        this.customTag = customTag;
    }

    public String getCustomTag() {
        return customTag;
    }
}
