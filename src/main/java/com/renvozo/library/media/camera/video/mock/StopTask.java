/*
 * Stops playback only when isStartedOrPaused reports true. It blocks until the playback thread
 * ends and then moves the controller to state 5; in any other state it does nothing.
 */
package com.renvozo.library.media.camera.video.mock;

import com.renvozo.library.media.camera.util.Logger;

public final class StopTask implements Runnable {
    public final VideoStatePlayer controller;

    public StopTask(VideoStatePlayer controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (Logger.isEnabled()) {
            Logger.debug(controller.logTag, "stop");
        }
        if (!VideoStatePlayer.isStartedOrPaused(controller)) {
            return;
        }
        controller.player.stop();
        VideoStatePlayer.changeState(controller, 5);
    }
}
