/*
 * Wraps a VideoMiniPlayer with an integer state machine and turns player events into state changes
 * on the command handler's looper. Prepared becomes state 2, playback finished becomes 6 and an
 * error becomes -1; changeState records each one and, while this player is still the manager's
 * current one, acts on it: it sizes the mock texture and starts playback after prepare, notifies
 * video-state observers of start, pause and stop, and replays when a run ends. The manager and
 * processor are reached through the listener's owner field, so the listener must be a
 * VideoSourceManager.VideoStateListener.
 */
package com.renvozo.library.media.camera.video.mock;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.RequiresApi;

import com.renvozo.library.media.camera.nodes.observer.NodesVideoStateObservers;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.camera.util.Logger;

import java.util.ArrayList;

@RequiresApi
public final class VideoStatePlayer implements VideoPlayer {
  /**
   * The hash code tells players apart in the logs when one replaces another.
   */
  public final String logTag = "StatePlayer:" + hashCode();
  public volatile VideoMiniPlayer player;
  /**
   * The last state applied by changeState; once it is -1, every later change is ignored.
   */
  public volatile int state;
  public VideoPlayer.StateListener listener;
  /**
   * The command handler; every state change is applied and dispatched on its looper.
   */
  public final Handler handler;

  /**
   * A single PlayerCallback serves as both the prepare listener and the state listener of the
   * wrapped player.
   */
  public VideoStatePlayer(final Context context, final Handler handler) {
    player = new VideoMiniPlayer(context);
    PlayerCallback callback = new PlayerCallback();
    player.setPrepareListener(callback);
    player.setStateListener(callback);
    this.handler = handler;
  }

// com.renvozo.library.media.camera.video.mock.VideoPlayer
  @Override
  public final MockSource getFrameSource() {
    return player.frameSource;
  }

  /**
   * When called off the handler's looper it re-posts itself, so state writes and dispatch are
   * serialized on one thread.
   */
  public static void changeState(final VideoStatePlayer statePlayer, final int targetState) {
    if (statePlayer.handler.getLooper() != Looper.myLooper()) {
      statePlayer.handler.post(new StateChangeTask(statePlayer, targetState));
      return;
    }
    final VideoPlayer.StateListener statelistener = statePlayer.listener;
    final int preState = statePlayer.state;
    // -1 marks a player that failed with an error
    if (preState == -1) {
      return;
    }
    // The state is recorded even when the dispatch below is skipped for a replaced player.
    statePlayer.state = targetState;

    if (Logger.isEnabled()) {
      Logger.debug(statePlayer.logTag, "changeStateAndDispatcher preState:" + preState + " targetState:" + targetState);
    }

    if (statelistener != null) {
      VideoSourceManager.VideoStateListener vstatelistener = (VideoSourceManager.VideoStateListener) statelistener;

      // A player the manager has already replaced still tracks its state but triggers no side
      // effects.
      if (vstatelistener.mOwner.mPlayer == statePlayer) {
        switch (targetState) {
          case 2: {
            int w = statePlayer.player.width;
            int h = statePlayer.player.height;
            if (Logger.isEnabled()) {
              Logger.debug("VideoSourceManager", "video w-h:" + w + ":" + h);
            }
            // The 0.49 makes almost any fraction round up: 1280 at scale 1.0 gives round(1280.49)
            // = 1280, while a scaled 640.3 gives round(640.79) = 641.
            int tw = Math.round(w * vstatelistener.mOwner.mScale + 0.49f);
            int th = Math.round(h * vstatelistener.mOwner.mScale + 0.49f);
            VideoMockInputTextureProcessor vt = (VideoMockInputTextureProcessor) vstatelistener.mOwner.mProcessor;
            if (Logger.isEnabled()) {
              Logger.debug("VideoMockInputTextureProcessor", "setTextureSize w-h:" + tw + ":" + th);
            }
            // The texture size is applied on the engine thread; it is lost if the engine is not
            // ready.
            vt.postToEngine(new TextureSizeRunnable(vt, tw, th));
            // Playback starts right after prepare, without waiting for a separate play request.
            statePlayer.handler.post(new PlayTask(statePlayer));
            break;
          }
          case 3: {
            // mPlayCalled lets onVideoStart fire once per run; states 4 and 5 reset it so the next
            // start notifies again.
            if (!vstatelistener.mPlayCalled) {
              MockSource frameSource = statePlayer.player.frameSource;
              ArrayList<NodesObserver> observers = vstatelistener.mOwner.getNodesServer().getNodesObservers();
              for (int i = 0, size = observers.size(); i < size; i++) {
                if (observers.get(i) instanceof NodesVideoStateObservers) {
                  ((NodesVideoStateObservers) observers.get(i)).onVideoStart();
                }
              }
              vstatelistener.mPlayCalled = true;
            }
            break;
          }
          case 4: {
            vstatelistener.mPlayCalled = false;
            MockSource frameSource = statePlayer.player.frameSource;
            ArrayList<NodesObserver> observers = vstatelistener.mOwner.getNodesServer().getNodesObservers();
            for (int i = 0, size = observers.size(); i < size; i++) {
              if (observers.get(i) instanceof NodesVideoStateObservers) {
                ((NodesVideoStateObservers) observers.get(i)).onVideoPause();
              }
            }
            break;
          }
          case 5: {
            vstatelistener.mPlayCalled = false;
            if (Logger.isEnabled()) {
              Logger.debug("VideoSourceManager", "clearTextureCache");
            }
            MockSource frameSource = statePlayer.player.frameSource;
            ArrayList<NodesObserver> observers = vstatelistener.mOwner.getNodesServer().getNodesObservers();
            for (int i = 0, size = observers.size(); i < size; i++) {
              if (observers.get(i) instanceof NodesVideoStateObservers) {
                ((NodesVideoStateObservers) observers.get(i)).onVideoStop();
              }
            }
            break;
          }
          // Replays only when mock is enabled, no switch is under way and FramePreviewInfo.isEnabled() is
          // false. When it is true, startVideo has already set the player to loop on its own.
          case 6:
            if (vstatelistener.mOwner.mSwitching) {
              return;
            }

            if (!vstatelistener.mOwner.mMockEnabled) {
              return;
            }

            if (FramePreviewInfo.isEnabled()) {
              return;
            }

            // A finished run is restarted on the same player through the command handler.
            statePlayer.handler.post(new PlayTask(statePlayer));
            break;
        }
      }
    }
  }

  /**
   * True when the last applied state is 3 or 4.
   */
  public static boolean isStartedOrPaused(final VideoStatePlayer statePlayer) {
    return statePlayer.state == 4 || statePlayer.state == 3;
  }

  /**
   * Maps the wrapped player's events to states: prepared to 2, finished to 6 and error to -1.
   */
  public final class PlayerCallback implements VideoPlayer.CallbackListener, VideoPlayer.EventListener,
      VideoPlayer.ErrorListener {
    @Override
    public final void onPrepared() {
      changeState(VideoStatePlayer.this, 2);
    }

    @Override
    public final void onPlaybackFinished() {
      changeState(VideoStatePlayer.this, 6);
    }

    @Override
    public final boolean onError(final VideoPlayer videoPlayer, final int error, final int extra, final String msg) {
      changeState(VideoStatePlayer.this, -1);
      return false;
    }
  }
}
