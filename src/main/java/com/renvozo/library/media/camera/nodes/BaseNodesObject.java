package com.renvozo.library.media.camera.nodes;

/**
 * A node that keeps the server it was bound to.
 */
public abstract class BaseNodesObject implements Nodes {
    private NodesServer nodesServer;

    @Override
    public void bindServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    public NodesServer getNodesServer() {
        return nodesServer;
    }
}
