package com.renvozo.library.media.camera.video.mock;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * The playback pool, made on the first play by PlayTask.
 */
public final class ExecutorHolder {
  public static volatile ThreadPoolExecutor executor;

  private ExecutorHolder() {
  }
}
