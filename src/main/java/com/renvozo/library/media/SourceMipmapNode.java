package com.renvozo.library.media;

import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.NodesServer;

/**
 * A node that marks the pipeline's source as wanting mipmaps (ProcessPipeline.Builder.setEnableMipmap):
 * the nodes that sample the source texture look it up on the server.
 */
public class SourceMipmapNode implements Nodes {
    private NodesServer nodesServer;

    @Override
    public void bindServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    public NodesServer getNodesServer() {
        return nodesServer;
    }
}
