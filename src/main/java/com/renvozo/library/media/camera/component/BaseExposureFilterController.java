package com.renvozo.library.media.camera.component;

import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.renderarch.arch.source.BaseController;

import java.util.Map;

/**
 * The exposure filter of the hub: a node that finds the hub's other controllers in their map.
 */
public abstract class BaseExposureFilterController implements BaseController, Nodes {
    protected Map<Class<?>, BaseController> controllers;
    protected NodesServer nodesServer;

    public void setControllers(Map<Class<?>, BaseController> controllers) {
        this.controllers = controllers;
    }

    @Override
    public void bindServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }
}
