package com.renvozo.library.media.camera.confirmhelper;

import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.NodesServer;

/**
 * One source's event proxy among the hub's nodes: of several sources only the enabled one's
 * proxy hands its events on.
 */
public class InputSourceEventSingleReceiverEnableProxy<T> implements Nodes {
    private final T proxy;
    private volatile boolean enabled = true;
    private NodesServer nodesServer;

    public InputSourceEventSingleReceiverEnableProxy(T proxy) {
        this.proxy = proxy;
    }

    public T getProxy() {
        return proxy;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void bindServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    public NodesServer getNodesServer() {
        return nodesServer;
    }
}
