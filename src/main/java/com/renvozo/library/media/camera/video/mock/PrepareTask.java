/*
 * Handles a prepare request only in state 0: it moves the controller to state 1 and then runs the
 * player's synchronous prepare, so the state has changed before any prepare listener is called.
 */
package com.renvozo.library.media.camera.video.mock;

import com.renvozo.library.media.camera.util.Logger;

public final class PrepareTask implements Runnable {
    public final VideoStatePlayer controller;

    public PrepareTask(VideoStatePlayer controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (Logger.isEnabled()) {
            Logger.debug(controller.logTag, "prepare");
        }
        if (controller.state != 0) {
            return;
        }
        VideoStatePlayer.changeState(controller, 1);
        controller.player.prepare();
    }
}
