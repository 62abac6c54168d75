package com.renvozo.library.media.camera.hub.camera.controller;

import com.renvozo.library.media.camera.hub.camera.listener.MTCameraListeners;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.NodesUiStatusObserver;
import com.renvozo.library.media.renderarch.arch.source.MediaController;

/**
 * The hub's confirm step (a picture shown for confirmation over the camera screen), a node of the
 * hub: it keeps the hub's media controller, the opt proxy that reaches the hub and the app's
 * listeners.
 */
public class ConfirmFragmentHelper implements NodesUiStatusObserver {
    private final MediaController mediaController;
    private final HubOptProxy optProxy;
    private final MTCameraListeners listeners;
    private NodesServer nodesServer;

    public ConfirmFragmentHelper(MediaController mediaController, HubOptProxy optProxy, MTCameraListeners listeners) {
        this.mediaController = mediaController;
        this.optProxy = optProxy;
        this.listeners = listeners;
    }

    public MediaController getMediaController() {
        return mediaController;
    }

    public MTCameraListeners getListeners() {
        return listeners;
    }

    public HubOptProxy getOptProxy() {
        return optProxy;
    }

    @Override
    public void bindServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }
}
