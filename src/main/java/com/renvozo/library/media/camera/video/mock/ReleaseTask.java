/*
 * Releases the controller's player whatever its state: it stops playback and waits for the
 * playback thread to end, then clears the data path, the playback task and the state and error
 * listeners.
 */
package com.renvozo.library.media.camera.video.mock;

import com.renvozo.library.media.camera.util.Logger;

public final class ReleaseTask implements Runnable {
    public final VideoStatePlayer controller;

    public ReleaseTask(VideoStatePlayer controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (Logger.isEnabled()) {
            Logger.debug(controller.logTag, "release");
        }
        controller.player.stop();
        VideoMiniPlayer player = controller.player;
        if (Logger.isEnabled()) {
            Logger.debug("MiniPlayer", "release");
        }
        player.dataPath = null;
        player.playbackTask = null;
        player.stateListener = null;
        player.errorListener = null;
        // Written directly instead of through changeState.
        controller.state = 0;
    }
}
