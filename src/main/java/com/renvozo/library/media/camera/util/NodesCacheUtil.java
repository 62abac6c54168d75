/*
 * Lets callers walk the nodes of one type on a server that is set later. forEach reads the field
 * once into a local, so a concurrent setNodesServer(null) cannot slip in between the null check
 * and the call, and before any server is set it does nothing.
 */
package com.renvozo.library.media.camera.util;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.nodes.NodesServer;

/**
 * Iterates the nodes of a server by type.
 */
public class NodesCacheUtil {

    public interface ArrayActionIterator<T> {
        void onAction(@NonNull T item);
    }

    private NodesServer nodesServer;

    public void setNodesServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    public <T> void forEach(@NonNull Class<T> type, @NonNull ArrayActionIterator<T> action) {
        NodesServer server = nodesServer;
        if (server != null) {
            server.iterateNodes(type, action);
        }
    }
}
