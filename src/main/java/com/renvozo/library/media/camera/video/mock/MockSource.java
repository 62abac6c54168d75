/*
 * Names a mock video source; the name serves as the player's data path and as its string form.
 */
package com.renvozo.library.media.camera.video.mock;

import androidx.annotation.NonNull;

public final class MockSource {
  public String name;

// java.lang.Object
  @NonNull
  @Override
  public final String toString() {
    return name;
  }
}
