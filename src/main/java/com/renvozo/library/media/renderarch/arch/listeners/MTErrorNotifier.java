package com.renvozo.library.media.renderarch.arch.listeners;

/**
 * Told of a pipeline error (code and message).
 */
public interface MTErrorNotifier {
    void notifyError(int code, String message);
}
