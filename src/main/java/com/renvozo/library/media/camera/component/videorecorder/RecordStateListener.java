package com.renvozo.library.media.camera.component.videorecorder;

/** Told of a recording's output file and of its encoder's state. */
public interface RecordStateListener {

    /** The file the recording is written to. */
    default void onFilePath(String filePath) {
    }

    /** The encoder's state as text (its statistics), or null. */
    default void onStateChanged(String state) {
    }
}
