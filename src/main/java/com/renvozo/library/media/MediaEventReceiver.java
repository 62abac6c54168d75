package com.renvozo.library.media;

/**
 * Receives media events by name with a string value.
 */
public interface MediaEventReceiver {
    void onEvent(String type, String data);
}
