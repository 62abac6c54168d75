package com.renvozo.library.media;

/**
 * The processing state of a render stage.
 */
public interface StateProvider {
    boolean isProcessing();

    String getState();
}
