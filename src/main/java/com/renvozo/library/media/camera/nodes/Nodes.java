package com.renvozo.library.media.camera.nodes;

/**
 * A node of a hub: anything that joins a {@link NodesServer} and is handed the server when it does.
 */
public interface Nodes {
    void bindServer(NodesServer nodesServer);
}
