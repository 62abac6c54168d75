package com.renvozo.library.media.renderarch.arch.source;

import com.renvozo.library.media.camera.nodes.NodesServer;

import java.util.Map;

/**
 * Makes a controller of the hub (QR code, adjust UI, ...): create() builds it, registers it in the
 * hub's controller map under its class and adds it to the nodes server when it is a node.
 */
public abstract class BaseControllerFactory {
    private NodesServer nodesServer;
    private Map<Class<?>, BaseController> controllers;
    private int instanceId;

    public void setNodesServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    public NodesServer getNodesServer() {
        return nodesServer;
    }

    public void setControllers(Map<Class<?>, BaseController> controllers) {
        this.controllers = controllers;
    }

    public Map<Class<?>, BaseController> getControllers() {
        return controllers;
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    public int getInstanceId() {
        return instanceId;
    }

    /** The factory's controller, or null when it makes none. */
    protected abstract BaseController createController();

    public BaseController create() {
        BaseController controller = createController();
        if (controller != null) {
            if (controllers != null) {
                controllers.put(controller.getClass(), controller);
            }
            if (nodesServer != null && controller instanceof com.renvozo.library.media.camera.nodes.Nodes) {
                nodesServer.addNodes((com.renvozo.library.media.camera.nodes.Nodes) controller);
            }
        }
        return controller;
    }
}
