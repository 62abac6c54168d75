package com.renvozo.library.media.camera.video.mock;

/**
 * Handed to a playback task; at its end the task tells this player's state listener.
 */
public final class PlayerErrorListener implements VideoMiniPlayer.PlaybackCallback {
  public final VideoMiniPlayer player;

  public PlayerErrorListener(VideoMiniPlayer player) {
    this.player = player;
  }
}
