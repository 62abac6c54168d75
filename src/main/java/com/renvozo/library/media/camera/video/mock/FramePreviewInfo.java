package com.renvozo.library.media.camera.video.mock;

/**
 * Whether the mock video loops inside the decoder (true) or is replayed on completion (false).
 */
public final class FramePreviewInfo {
  private static volatile boolean enabled;

  private FramePreviewInfo() {
  }

  public static boolean isEnabled() {
    return enabled;
  }

  public static void setEnabled(boolean enable) {
    enabled = enable;
  }
}
