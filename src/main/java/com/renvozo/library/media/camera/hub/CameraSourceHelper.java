package com.renvozo.library.media.camera.hub;

import com.renvozo.library.media.camera.nodes.NodesServer;

/**
 * What the camera source's hub nodes reach of the hub: its node server, whose observers they tell
 * of the camera's parameters and of the pictures taken.
 */
public final class CameraSourceHelper {
    public final NodesServer nodesServer;

    public CameraSourceHelper(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }
}
