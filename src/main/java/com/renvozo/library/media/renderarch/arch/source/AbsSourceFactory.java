package com.renvozo.library.media.renderarch.arch.source;

import com.renvozo.library.media.camera.MTCameraContainer;
import com.renvozo.library.media.camera.nodes.NodesServer;

import java.util.Map;

/**
 * Makes a hub's source of one kind (camera, AR, external frames) from its configuration, with the
 * hub's nodes server, controllers and container.
 */
public abstract class AbsSourceFactory<T> {
    private NodesServer nodesServer;
    private final T param;
    private Map<Class<?>, BaseController> controllers;
    private MTCameraContainer container;

    protected AbsSourceFactory(NodesServer nodesServer, T param) {
        this.nodesServer = nodesServer;
        this.param = param;
    }

    /** A new source of the factory's kind. */
    public abstract AbsBaseSource createSource();

    /** The name of the factory's kind of source ("camera", ...). */
    public abstract String getSourceName();

    public void setNodesServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    public NodesServer getNodesServer() {
        return nodesServer;
    }

    public T getParam() {
        return param;
    }

    public void setControllers(Map<Class<?>, BaseController> controllers) {
        this.controllers = controllers;
    }

    public Map<Class<?>, BaseController> getControllers() {
        return controllers;
    }

    public void setContainer(MTCameraContainer container) {
        this.container = container;
    }

    public MTCameraContainer getContainer() {
        return container;
    }
}
