package com.renvozo.library.media.camera.render.ee.component;

import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.mtee.MTEEInterface;
import com.renvozo.mtee.query.MTEEDataRequire;

/**
 * The engine's compact beauty: it keeps the engine and the data requirement the engine last asked
 * for (the app may put its own in its place through the render initializer).
 */
public class EECompactBeautyComponent implements Nodes {
    private NodesServer nodesServer;
    private volatile MTEEInterface mteeInterface;
    private volatile MTEEDataRequire dataRequire;

    @Override
    public void bindServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    public void setInterface(MTEEInterface mteeInterface) {
        this.mteeInterface = mteeInterface;
    }

    public MTEEInterface getInterface() {
        return mteeInterface;
    }

    public void updateDataRequire(MTEEDataRequire dataRequire) {
        this.dataRequire = dataRequire;
    }

    public MTEEDataRequire getDataRequire() {
        return dataRequire;
    }
}
