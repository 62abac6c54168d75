/*
 * Drives playback of a mock source into the processor's SurfaceTexture. Once that texture is
 * created it is wrapped in a Surface, and any source that play() parked while no surface existed
 * is started; when the texture is about to go, the surface is dropped and the player torn down.
 * Each start builds a new VideoStatePlayer whose prepare, stop and release tasks run on a lazily
 * started command thread, and a per-player VideoStateListener forwards errors to video-state
 * observers. Pipeline active and inactive events attach and detach the processor from its EGL
 * engine and resume the last source. The surface, texture and pending source are shared under
 * mLock.
 */
package com.renvozo.library.media.camera.video.mock;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.RequiresApi;

import com.renvozo.library.media.camera.MTCameraContainer;
import com.renvozo.library.media.camera.initializer.util.GlobalResource;
import com.renvozo.library.media.camera.nodes.BaseNodesObject;
import com.renvozo.library.media.camera.nodes.observer.NodesActiveStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesUiStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesVideoStateObservers;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.eglengine.MTHandlerThread;

import java.util.ArrayList;

@RequiresApi
public final class VideoSourceManager extends BaseNodesObject implements NodesUiStatusObserver, NodesActiveStatusObserver, SurfaceTextureListener {
  @Override
  public final void onStart(MTCameraContainer container) {}

  @Override
  public final void onCreate(MTCameraContainer container, Bundle bundle) {}

  @Override
  public final void onViewCreated(MTCameraContainer container, Bundle bundle) {}

  @Override
  public final void onResume(MTCameraContainer container) {}

  @Override
  public final void onPause(MTCameraContainer container) {}

  @Override
  public final void onSaveInstanceState(MTCameraContainer container, Bundle bundle) {}

  @Override
  public final void onStop(MTCameraContainer container) {}

  @Override
  public final void onPipelineInactive(final String activeCameraId, final int displayRotation) {
    VideoMockInputTextureProcessor processor = (VideoMockInputTextureProcessor) processorHolder.processor;
    // released is set before the notify, so the waiting processTexture loop exits instead of blocking the
    // render thread.
    processor.released = true;
    synchronized (processor.frameLock) {
      processor.frameLock.notify();
    }
    // From here on the processor hears no engine events until onPipelineActive adds the listener
    // again.
    processor.mEngineProvider.removeListener(processor.mEngineListener);
  }

  @Override
  public final void onPipelineActive(final String activeCameraId, final int displayRotation) {
    VideoMockInputTextureProcessor processor = (VideoMockInputTextureProcessor) processorHolder.processor;
    // Cleared before the engine listener is added, so processTexture waits for frames again
    // instead of returning false at once.
    processor.released = false;
    processor.mEngineProvider.addListener(processor.mEngineListener);
    // The pipeline prepares its engine before it turns active: a ready engine is heard on its own thread.
    if (processor.mEngineProvider.isEngineReady()) {
      processor.mEngineProvider.post(() -> processor.mEngineListener.onEglCorePrepared(processor.mEngineProvider.getEglCore()));
    }
    // A pending source will start from onSurfaceTextureCreated, and with no source ever played
    // there is nothing to resume; otherwise the last source is replayed, which may again be parked
    // if no surface exists yet.
    if (mPendingSource != null || mPlaySource == null) {
      return;
    }

    play(mPlaySource);
  }

  @Override
  public final void onDestroy(MTCameraContainer container) {
    // Clearing the pending source stops a late texture callback from starting playback; because
    // the thread field is nulled, a later getCommandHandler call would start a new thread.
    synchronized (mLock) {
      mPendingSource = null;
      if (mHandlerThread != null) {
        mHandlerThread.quitSafely();
        mHandlerThread = null;
      }
    }
  }

  @Override
  public final void onPipelineInactiveFinish() {}

  public final VideoProcessor mProcessor;
  public final ProcessorHolder processorHolder;
  /**
   * Factor applied to the video size before it becomes the texture size; at 1.0 the texture
   * matches the video.
   */
  public final float mScale = 1.0f;
  /**
   * The current player; changeState and onError compare against it so that events from a replaced
   * player are ignored.
   */
  public volatile VideoStatePlayer mPlayer;
  public VideoStateListener mStateListener;

  public final ManagerRef mManagerRef;
  /**
   * Read by startVideo to decide looping and by the end-of-playback replay check.
   */
  public volatile boolean mMockEnabled = true;
  /**
   * The last source requested, kept so that onPipelineActive can play it again.
   */
  public MockSource mPlaySource;
  /**
   * Set when a stop is queued and cleared when a new player is installed; while it is set, the end
   * of a run does not trigger a replay.
   */
  public volatile boolean mSwitching = false;

  /**
   * Creating the command handler here makes the processor deliver frame callbacks on the command
   * thread; registering as a listener calls onSurfaceTextureCreated at once if the texture already
   * exists.
   */
  public VideoSourceManager(final VideoMockInputTextureProcessor processor) {
    super();
    mProcessor = processor;
    processor.setCallbackHandler(getCommandHandler());
    processor.addSurfaceTextureListener(this);
    processorHolder = new ProcessorHolder(processor);
    mManagerRef = new ManagerRef(this);
  }

  public static final class ManagerRef {
    public final VideoSourceManager mOwner;

    public ManagerRef(final VideoSourceManager owner) {
      mOwner = owner;
    }
  }

// com.renvozo.library.media.camera.video.mock.SurfaceTextureListener
  @Override
  public final void onSurfaceTextureCreated(final SurfaceTexture st) {
    if (Logger.isEnabled()) {
      Logger.debug("VideoSourceManager", "onVideoSurfaceTextureCreated");
    }
    synchronized (mLock) {
      mSurfaceTexture = st;
      // The Surface is what the player renders into; frames written to it reach the processor's
      // OES texture.
      mSurface = new Surface(mSurfaceTexture);
      MockSource src = mPendingSource;
      mPendingSource = null;
      // The pending source is taken and cleared under the lock, so each parked request starts at
      // most once.
      if (src != null) {
        startVideo(mSurface, src);
      }
    }
  }

// com.renvozo.library.media.camera.video.mock.SurfaceTextureListener
  @Override
  public final void onSurfaceTextureDestroyed() {
    if (Logger.isEnabled()) {
      Logger.debug("VideoSourceManager", "onBeforeVideoSurfaceTextureDestroyed");
    }
    // The surface is captured and the fields cleared under the lock, while the player teardown
    // happens outside it.
    final Surface surface;
    synchronized (mLock) {
      surface = mSurface;
      mSurfaceTexture = null;
      mSurface = null;
      mPendingSource = null;
    }
    releaseVideo();
    if (surface != null) {
      // Queued after the player's stop and release on the command handler.
      getCommandHandler().post(surface::release);
    }
  }

  /**
   * Returns true when playback starts now and false when it is parked until a surface exists; a
   * later call replaces any parked source.
   */
  public final boolean play(final MockSource source) {
    if (Logger.isEnabled()) {
      Logger.debug("VideoSourceManager", "play:" + source);
    }
    ((VideoMockInputTextureProcessor) mProcessor).playRequested = true;
    synchronized (mLock) {
      mPlaySource = source;
      Surface st = mSurface;
      if (st == null) {
        mPendingSource = source;
        return false;
      }
      mPendingSource = null;
      startVideo(st, source);
      return true;
    }
  }

  /**
   * Guards mSurface, mSurfaceTexture and mPendingSource, and the handler thread teardown in
   * onDestroy.
   */
  public final Object mLock = new Object();
  public volatile SurfaceTexture mSurfaceTexture;
  public Surface mSurface;
  public MockSource mPendingSource;

  public MTHandlerThread mHandlerThread;
  public Handler mHandler;

  /**
   * Runs under mLock from both callers. It releases any previous player, binds a new one to the
   * surface and source, and posts its prepare; the prepare then reaches state 2 in
   * VideoStatePlayer.changeState, which sizes the texture and posts play.
   */
  public final void startVideo(final Surface surface, final MockSource source) {
    if (Logger.isEnabled()) {
      Logger.debug("VideoSourceManager", "ensurePlayVideo");
    }
    releaseVideo();
    final VideoStatePlayer player = new VideoStatePlayer(GlobalResource.getInstance().getContext(), getCommandHandler());
    final VideoMiniPlayer miniPlayer = player.player;
    miniPlayer.frameSource = source;
    miniPlayer.dataPath = source.name;
    player.player.surface = surface;
    player.player.looping = mMockEnabled && FramePreviewInfo.isEnabled();
    player.player.speedControl = new SpeedController();
    mStateListener = new VideoStateListener();
    player.player.errorListener = mStateListener;
    player.listener = mStateListener;
    mPlayer = player;
    player.handler.post(new PrepareTask(player));
    // Cleared only after the new player is installed, so end-of-run events from the old player
    // stay blocked until this point.
    mSwitching = false;
  }

  /**
   * A new instance is made for each player; mPlayCalled records whether onVideoStart has already
   * fired for the current run.
   */
  public final class VideoStateListener implements VideoPlayer.StateListener,
      VideoPlayer.ErrorListener {
    public boolean mPlayCalled;
    // the owning manager, read by VideoStatePlayer when dispatching state changes
    final VideoSourceManager mOwner = VideoSourceManager.this;

    @Override
    public final boolean onError(final VideoPlayer player, final int error, final int extra, final String msg) {
      // Errors from any player other than the current one are swallowed by returning true.
      if (mPlayer == null || mPlayer.player != player) {
        return true;
      }
      player.getFrameSource();
      // Each observer that implements NodesVideoStateObservers receives the error code, extra
      // value and message.
      ArrayList<NodesObserver> observers = VideoSourceManager.this.getNodesServer().getNodesObservers();
      for (int i = 0, size = observers.size(); i < size; i++) {
        if (observers.get(i) instanceof NodesVideoStateObservers) {
          ((NodesVideoStateObservers) observers.get(i)).onVideoError(error, extra, msg);
        }
      }
      return true;
    }
  }

  /**
   * Stop and release are posted to the same handler, so they run in that order; mPlayer is nulled
   * at once, so later events from the old player fail the current-player checks.
   */
  private void releaseVideo() {
    if (Logger.isEnabled()) {
      Logger.debug("VideoSourceManager", "releaseVideo");
    }
    VideoStatePlayer pl = mPlayer;
    if (pl != null) {
      stopVideo();
      pl.handler.post(new ReleaseTask(pl));
      mPlayer = null;
    }
  }

  private void stopVideo() {
    if (Logger.isEnabled()) {
      Logger.debug("VideoSourceManager", "stopVideo");
    }
    VideoStatePlayer pl = mPlayer;
    if (pl == null) {
      return;
    }
    // Set before the stop is queued, so the end-of-run event that the stop may cause does not
    // trigger a replay.
    mSwitching = true;
    pl.handler.post(new StopTask(pl));
  }

  /**
   * Starts one command thread on first use, with a double check under this object's monitor so
   * that concurrent first calls create only one thread.
   */
  public final Handler getCommandHandler() {
    if (mHandlerThread == null) {
      synchronized (this) {
        if (mHandlerThread == null) {
          mHandlerThread = new MTHandlerThread("MTCameraVideo-Cmd");
          mHandlerThread.start();
          mHandler = mHandlerThread.getHandler();
        }
      }
    }
    return mHandler;
  }
}
