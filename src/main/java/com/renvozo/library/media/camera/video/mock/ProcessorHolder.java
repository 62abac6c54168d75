/*
 * Holds the texture processor as a VideoProcessor so the source manager can reach it, casting it
 * back where it needs the concrete class.
 */
package com.renvozo.library.media.camera.video.mock;

import androidx.annotation.RequiresApi;

@RequiresApi
public final class ProcessorHolder {
  public final VideoProcessor processor;

  public ProcessorHolder(final VideoMockInputTextureProcessor processor) {
    this.processor = processor;
  }
}
