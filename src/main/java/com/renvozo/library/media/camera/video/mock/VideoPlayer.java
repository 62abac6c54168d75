package com.renvozo.library.media.camera.video.mock;

/**
 * A player of a mock video source and the listeners it reports to.
 */
public interface VideoPlayer {
  MockSource getFrameSource();

  /** Told when a playback run has ended (end of file without looping, or stopped). */
  interface StateListener {
    default void onPlaybackFinished() {
    }
  }

  /** Told once the video size is known. */
  interface PrepareListener {
    void onPrepared();
  }

  interface ErrorListener {
    boolean onError(VideoPlayer player, int error, int extra, String msg);
  }

  interface CallbackListener extends PrepareListener {
  }

  interface EventListener extends StateListener {
  }

  /** Marker of the pacing state kept between frames. */
  interface SpeedControl {
  }
}
