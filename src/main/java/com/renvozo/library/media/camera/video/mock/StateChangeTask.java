/*
 * Wraps one VideoStatePlayer.changeState call with a fixed target state as a Runnable, so that the
 * change can run later or on another thread.
 */
package com.renvozo.library.media.camera.video.mock;

public final class StateChangeTask implements Runnable {
    public final VideoStatePlayer controller;
    public final int state;

    public StateChangeTask(VideoStatePlayer controller, int state) {
        this.controller = controller;
        this.state = state;
    }

    @Override
    public void run() {
        VideoStatePlayer.changeState(controller, state);
    }
}
