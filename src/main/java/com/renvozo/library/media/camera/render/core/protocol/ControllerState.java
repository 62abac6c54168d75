package com.renvozo.library.media.camera.render.core.protocol;

/**
 * Whether a renderer's controllers may act now (the engine behind them is ready).
 */
public class ControllerState {
    private volatile boolean ready;

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
