package com.renvozo.library.media.renderarch.arch.source;

import com.renvozo.library.media.camera.nodes.NodesServer;

/**
 * The controller of a hub's media input (the camera): its preview and input can be paused and
 * resumed; the pipeline activates it, by hand or following the UI lifecycle.
 */
public abstract class MediaController implements BaseController {
    public abstract void setNodesServer(NodesServer nodesServer);

    public abstract void startPreview();

    public abstract void stopPreview();

    public abstract void pauseInput();

    public abstract void resumeInput();

    /** Stops drawing to the outputs while the input keeps running. */
    public abstract void pauseRenderToTarget();

    /** Activated by the app: the input resumes. */
    public void activeInput() {
        resumeInput();
    }

    /** Activated with the UI (resumed screen): the preview starts. */
    public void activeInputFromLifecycle() {
        startPreview();
    }

    public void inactiveInput() {
        pauseInput();
    }

    public void inactiveInputFromLifecycle() {
        stopPreview();
    }
}
