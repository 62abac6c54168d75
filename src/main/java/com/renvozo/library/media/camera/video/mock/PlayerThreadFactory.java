/*
 * Each thread it makes runs the given task under the same fixed name, so playback threads stand
 * out in thread lists.
 */
package com.renvozo.library.media.camera.video.mock;

import java.util.concurrent.ThreadFactory;

/**
 * Names the playback threads.
 */
public final class PlayerThreadFactory implements ThreadFactory {
  @Override
  public Thread newThread(Runnable r) {
    return new Thread(r, "MTCameraVideo-Play");
  }
}
