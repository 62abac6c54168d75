package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Internal observer of recording.
 */
public interface InternalNodesRecordObserver extends NodesObserver {
    default void onRecordFilePath(String filePath) {
    }
    /** A recording to this path started. */
    default void onRecordStart(String capturePath) {
    }
    /** The recording to this path stopped. */
    default void onRecordStop(String capturePath) {
    }

    default void onEncodeStart(String tag) {
    }

    default void onEncodeStop(String tag) {
    }

    /** The recorder's mode by name ("default", "livePhoto"). */
    default void onRecordModeChanged(String recordMode) {
    }
}
