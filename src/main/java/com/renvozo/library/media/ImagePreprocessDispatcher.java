package com.renvozo.library.media;

import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.renderarch.image.input.data.MTImageInputData;

/**
 * Stands between the image input and the image it renders: keeps the current input data and the
 * nodes server, and gives the data to the input for loading while it is started.
 */
public class ImagePreprocessDispatcher {
    private NodesServer nodesServer;
    private volatile MTImageInputData inputData;
    private volatile boolean started;

    public void bind(NodesServer server) {
        this.nodesServer = server;
    }

    public void setInputData(MTImageInputData data) {
        this.inputData = data;
    }

    /** The data to load for data; null when the dispatcher is stopped or released. */
    public MTImageInputData preprocess(MTImageInputData data) {
        if (!started) {
            return null;
        }
        return data;
    }

    /** data was loaded into the input's texture. */
    public void onDataLoaded(MTImageInputData data) {
        if (data != inputData) {
            inputData = data;
        }
    }

    public void onStart() {
        started = true;
    }

    public void onStop() {
        started = false;
    }

    public void release() {
        started = false;
        inputData = null;
        nodesServer = null;
    }
}
