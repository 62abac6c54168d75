package com.renvozo.library.media;

/**
 * Told of a failure of a frame source (on the primary thread).
 */
public interface ErrorCallback {
    void onError(Exception e);
}
