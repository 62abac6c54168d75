/*
 * Callbacks for the processor's SurfaceTexture being created and being about to be released,
 * annotated to run on the render thread.
 */
package com.renvozo.library.media.camera.video.mock;

import android.graphics.SurfaceTexture;

import com.renvozo.library.media.renderarch.arch.annotation.RenderThread;

public interface SurfaceTextureListener {
  @RenderThread
  void onSurfaceTextureDestroyed();

  @RenderThread
  void onSurfaceTextureCreated(SurfaceTexture st);
}
