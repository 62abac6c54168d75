package com.renvozo.library.media.camera.video.mock;

import android.content.Context;

import java.io.File;

/**
 * Turns a mock video path into a file path: absolute paths stay, others are under the app's files.
 */
public final class MediaPathResolver {
  private MediaPathResolver() {
  }

  public static String resolve(Context context, String path) {
    if (path == null || new File(path).isAbsolute()) {
      return path;
    }
    return new File(context.getFilesDir(), path).getPath();
  }
}
