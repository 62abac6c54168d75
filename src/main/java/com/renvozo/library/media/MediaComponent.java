package com.renvozo.library.media;

/**
 * A part of the media stack that takes events and follows its owner's lifecycle.
 */
public interface MediaComponent extends MediaEventReceiver {
    void onStart();

    void onResume();

    void onPause();

    void onStop();
}
