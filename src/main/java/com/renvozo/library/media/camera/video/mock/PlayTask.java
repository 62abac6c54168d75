/*
 * Starts playback for a VideoStatePlayer when its state allows it. It gives a new PlaybackTask for
 * the player to a shared executor that runs one task at a time and is created on first use. It
 * then waits on the player's two-party start barrier and moves the controller to state 3 only
 * after the playback thread has arrived there too.
 */
package com.renvozo.library.media.camera.video.mock;

import com.renvozo.library.media.camera.util.Logger;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class PlayTask implements Runnable {
    public final VideoStatePlayer controller;

    public PlayTask(VideoStatePlayer controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (Logger.isEnabled()) {
            Logger.debug(controller.logTag, "play");
        }
        // Only states 2, 4, 5 and 6 may start playback; a request in any other state is ignored
        // without a log or error.
        if (!(controller.state == 2 || controller.state == 4
                || controller.state == 5 || controller.state == 6)) {
            return;
        }
        VideoMiniPlayer player = controller.player;
        if (Logger.isEnabled()) {
            Logger.debug("MiniPlayer", "play");
        }
        // Reset makes a barrier broken by an earlier failed await usable again; any thread still
        // waiting on it gets a BrokenBarrierException.
        player.startBarrier.reset();
        // Stored on the player so that stop() can signal this task and wait for it.
        VideoMiniPlayer.PlaybackTask task = player.playbackTask =
                new VideoMiniPlayer.PlaybackTask(player, new PlayerErrorListener(player));
        if (ExecutorHolder.executor == null) {
            synchronized (ExecutorHolder.class) {
                if (ExecutorHolder.executor == null) {
                    // Core size 0, maximum 1 and an unbounded queue: one worker thread is started
                    // when needed, later tasks queue behind it, and the idle thread ends after 60
                    // seconds.
                    ExecutorHolder.executor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(), new PlayerThreadFactory());
                }
            }
        }
        ExecutorHolder.executor.execute(task);
        try {
            // Meets the await at the start of runPlayback, so if an earlier playback still holds
            // the single worker, this caller blocks until that one ends.
            player.startBarrier.await();
        } catch (BrokenBarrierException | InterruptedException ex) {
            ex.printStackTrace();
            // Restores the interrupt flag and returns, leaving the state unchanged.
            if (ex instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return;
        }
        VideoStatePlayer.changeState(controller, 3);
    }
}
