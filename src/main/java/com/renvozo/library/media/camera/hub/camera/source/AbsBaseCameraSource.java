package com.renvozo.library.media.camera.hub.camera.source;

import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.renderarch.arch.source.AbsBaseSource;
import com.renvozo.library.media.renderarch.arch.source.AbsBaseSourceCtrl;

/**
 * A camera-like source of the hub: its parts join the hub's node server, and the hub reaches its
 * controls (parameters, light, state) through its source control.
 */
public abstract class AbsBaseCameraSource extends AbsBaseSource {
    /** The hub's node server the source's parts join. */
    protected NodesServer nodesServer;

    protected AbsBaseCameraSource(String sourceName) {
        super(sourceName);
    }

    /** A source that is itself a node is handed the server it joined. */
    public void bindServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    public NodesServer getNodesServer() {
        return nodesServer;
    }

    /** The controls of the source (for the camera its CameraSourceCtrl). */
    public abstract AbsBaseSourceCtrl getSourceCtrl();

    /** The source lets go of its device and input. */
    public void release() {
    }
}
