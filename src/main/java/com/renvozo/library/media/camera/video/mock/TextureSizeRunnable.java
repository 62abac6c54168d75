package com.renvozo.library.media.camera.video.mock;

import com.renvozo.library.media.camera.util.thread.NamedRunnable;

/**
 * Carries the size computed in changeState to the engine thread, where execute() applies it to the
 * processor's size.
 */
public final class TextureSizeRunnable extends NamedRunnable {
  public final VideoMockInputTextureProcessor processor;
  public final int width;
  public final int height;

  public TextureSizeRunnable(final VideoMockInputTextureProcessor processor,
                             final int width,
                             final int height) {
    super("setTextureSize");
    this.processor = processor;
    this.width = width;
    this.height = height;
  }

  @Override
  public final void execute() {
    processor.size.width = width; processor.size.height = height;
  }
}
