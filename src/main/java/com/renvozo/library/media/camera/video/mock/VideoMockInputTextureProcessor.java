/*
 * Feeds mock video frames into the render pipeline: an external OES texture backs a SurfaceTexture
 * that a video player draws into, and each processTexture call blocks until a new frame arrives,
 * latches it and draws it into the result framebuffer. The inner engine listener creates the
 * texture when an EGL core is prepared and tears it down before the context is released, notifying
 * SurfaceTextureListeners on both edges. The frame-available callback and processTexture meet on
 * frameLock through the frameAvailable flag, and the released flag lets another thread break that
 * wait. The texture field and the listener list are published together under the listeners lock.
 */
package com.renvozo.library.media.camera.video.mock;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.RequiresApi;

import com.renvozo.library.media.camera.common.Size;
import com.renvozo.library.media.camera.nodes.BaseNodesObject;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesInputTextureProcessor;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.ConstantValues;
import com.renvozo.library.media.renderarch.arch.TextureProgram;
import com.renvozo.library.media.renderarch.arch.Viewport;
import com.renvozo.library.media.renderarch.arch.annotation.RenderThread;
import com.renvozo.library.media.renderarch.arch.eglengine.EglEngineListener;
import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineProviderInternal;
import com.renvozo.library.media.renderarch.arch.producer.sourceprocessor.InputTextureProcessResultData;
import com.renvozo.library.media.renderarch.arch.producer.sourceprocessor.InputTextureProcessSrcData;
import com.renvozo.library.media.renderarch.gles.EglCore;
import com.renvozo.library.media.renderarch.util.GLUtils;

import java.util.ArrayList;

@RequiresApi
public final class VideoMockInputTextureProcessor extends BaseNodesObject implements InternalNodesInputTextureProcessor, VideoProcessor {
  /**
   * Null until initSurfaceTexture runs on a prepared EGL core, and null again after
   * releaseSurfaceTexture.
   */
  public SurfaceTexture surfaceTexture;
  /**
   * A one-element array holding the OES texture name the SurfaceTexture writes into; it is deleted
   * together with the SurfaceTexture.
   */
  public int[] textureIds;
  public TextureProgram program;

  /**
   * Written on the engine thread by TextureSizeRunnable once the player reports its video size.
   */
  public final Size size = new Size();
  /**
   * Refreshed from the SurfaceTexture on every frame and passed to draw as the texture matrix, so
   * a frame's crop and orientation follow the producer.
   */
  public final float[] transformMatrix = new float[16];

  /**
   * Set by VideoSourceManager to its command handler; when it is null, frame callbacks fall back
   * to the main looper.
   */
  public Handler callbackHandler;
  public final ArrayList<SurfaceTextureListener> listeners = new ArrayList<>();

  /**
   * Guarded by frameLock; set by onFrameAvailable and consumed by processTexture.
   */
  public boolean frameAvailable;
  public boolean playRequested;
  /**
   * Volatile so that a flag set on another thread is seen by the waiting render thread.
   */
  public volatile boolean released = false;
  public final Object frameLock = new Object();

  public final EglEngineProviderInternal mEngineProvider;

  /**
   * No GL work happens here; GL resources are created only when the engine listener hears that an
   * EGL core is ready.
   */
  public VideoMockInputTextureProcessor(final EglEngineProviderInternal eglEngineProvider) {
    super();
    this.mEngineProvider = eglEngineProvider;
  }

  @Override
  public final void onInternalNotify() {

  }

  @Override
  public final boolean canProcess(final int sourceType) {
    // Reports whether play has been requested; the source type is ignored.
    return playRequested;
  }

  @Override
  public final boolean processTexture(final InputTextureProcessSrcData origin,
                          final InputTextureProcessResultData result) {
    // Created lazily on the first frame, because it needs a current GL context;
    // releaseSurfaceTexture drops it so a new context gets a fresh program.
    if (program == null) {
      program = new TextureProgram(TextureProgram.TYPE_OES);
    }
    final Viewport viewport = origin.viewport;
    viewport.apply();

    // Wait for onFrameAvailable() or release
    synchronized (frameLock) {
      // Looping rather than waiting once also covers wakeups that arrive with neither flag set.
      while (!frameAvailable && !released) {
        try {
          frameLock.wait();
        } catch (final InterruptedException ie) {
          ie.printStackTrace();
        }
      }
      // Clearing the flag consumes this frame, so the next call blocks until another
      // onFrameAvailable.
      frameAvailable = false;
      // Returning false tells the caller that nothing was drawn into the result.
      if (released) {
        return false;
      }
    }

    // A local copy, since releaseSurfaceTexture can null the field; with no texture, the draw
    // below reuses the last transform.
    SurfaceTexture st = surfaceTexture;
    if (st != null) {
      try {
        // Latches the newest producer frame into textureIds[0]; this must run on the thread whose
        // context owns that texture, and a failure is only printed before the draw goes ahead.
        st.updateTexImage();
      } catch (final RuntimeException ignore) {
        ignore.printStackTrace();
      }
      st.getTransformMatrix(transformMatrix);
    }

    viewport.apply();
    // Draws the external texture into the result framebuffer with an identity vertex matrix and
    // the SurfaceTexture transform.
    program.draw(ConstantValues.DEFAULT_VERTEX_BUFFER, ConstantValues.DEFAULT_TEXTURE_BUFFER, textureIds, GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
        result.fbo.getFboId(), ConstantValues.IDENTITY_MATRIX, transformMatrix
    );

    return true;
  }

  public final void setCallbackHandler(final Handler handler) {
    callbackHandler = handler;
  }

  /**
   * When the engine is not ready the action is dropped with a warning, so the size update for that
   * prepare is lost.
   */
  public final void postToEngine(final TextureSizeRunnable action) {
    if (mEngineProvider.isEngineReady()) {
      mEngineProvider.post(action);
    } else {
      Logger.warn("VideoMockInputTextureProcessor", "want to post action:null,mEngineProvider is not available");
    }
  }

  @RenderThread
  public final void initSurfaceTexture() {
    if (Logger.isEnabled()) {
      Logger.debug("VideoMockInputTextureProcessor", "[LifeCycle] initVideoSurfaceTexture");
    }
    // The early return makes repeated prepares harmless: an existing texture is kept and listeners
    // are not notified again.
    if (surfaceTexture != null) {
      return;
    }
    textureIds = new int[1];
    GLUtils.createOesTextures(textureIds);

    final SurfaceTexture st = new SurfaceTexture(textureIds[0]);
    // onFrameAvailable only flips a flag under frameLock, so it can run on whichever looper is
    // chosen here.
    final Handler handler = callbackHandler == null ? new Handler(Looper.getMainLooper()) : callbackHandler;
    st.setOnFrameAvailableListener(new FrameAvailableListener(), handler);

    // Assigning the field under the same lock that addSurfaceTextureListener holds means each
    // listener hears about each texture exactly once, either here or when it is added.
    synchronized (listeners) {
      surfaceTexture = st;
      if (!listeners.isEmpty()) {
        if (Logger.isEnabled()) {
          Logger.debug("VideoMockInputTextureProcessor", "surfaceTextureCreated");
        }
        for (int i = 0, size = listeners.size(); i < size; i++) {
          listeners.get(i).onSurfaceTextureCreated(surfaceTexture);
        }
      }
    }
  }

  /**
   * Adding a listener twice has no effect; a listener added after the texture exists is told about
   * it at once, on the caller's thread.
   */
  public final void addSurfaceTextureListener(final SurfaceTextureListener listener) {
    if (Logger.isEnabled()) {
      Logger.debug("VideoMockInputTextureProcessor", "addSurfaceTextureListener");
    }
    synchronized (listeners) {
      if (listeners.contains(listener)) {
        if (Logger.isEnabled()) {
          Logger.debug("VideoMockInputTextureProcessor", "stListener is exist, ignore.");
        }
        return;
      }
      listeners.add(listener);
      final SurfaceTexture st = surfaceTexture;
      if (st != null) {
        listener.onSurfaceTextureCreated(st);
      }
    }
  }

  /**
   * Listeners are told first so they can drop their Surface while the texture is still alive. The
   * texture, its GL name and the program are then freed, which needs the current GL context.
   */
  public final void releaseSurfaceTexture() {
    if (Logger.isEnabled()) {
      Logger.debug("VideoMockInputTextureProcessor", "deleteSurfaceTexture");
    }
    if (surfaceTexture != null) {
      synchronized (listeners) {
        if (!listeners.isEmpty()) {
          for (int i = 0, size = listeners.size(); i < size; i++) {
            listeners.get(i).onSurfaceTextureDestroyed();
          }
        }
      }
      surfaceTexture.release();
      surfaceTexture = null;
      GLES20.glDeleteTextures(1, textureIds, 0);
    }
    if (program != null) {
      program.release();
      program = null;
    }
  }

  public final EngineLifecycleListener mEngineListener = new EngineLifecycleListener();

  /**
   * Ties the texture's lifetime to the EGL context; VideoSourceManager registers it when the
   * pipeline turns active and removes it when the pipeline turns inactive.
   */
  public final class EngineLifecycleListener implements EglEngineListener {
    @Override
    public final void onEngineStopped() {
    }

    @Override
    public final void onEglCorePrepared(final EglCore core) {
      VideoMockInputTextureProcessor vt = VideoMockInputTextureProcessor.this;
      synchronized (vt.frameLock) {
        // Clears any flag left over from the previous texture, so processTexture waits for a frame from the
        // new one.
        vt.frameAvailable = false;
      }
      vt.initSurfaceTexture();
    }

    @Override
    public final void beforeEglContextRelease() {
      VideoMockInputTextureProcessor.this.releaseSurfaceTexture();
    }
  }

  /**
   * Wakes the processTexture call waiting on frameLock; notify wakes a single waiter.
   */
  public final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {
    @Override
    public final void onFrameAvailable(final SurfaceTexture surfaceTexture) {
      synchronized (frameLock) {
        frameAvailable = true;
        frameLock.notify();
      }
    }
  }
}
