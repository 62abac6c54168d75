/*
 * Two no-op callbacks, each carrying the new flash or focus mode as a non-null string name.
 */
package com.renvozo.library.media.camera.nodes.observer;

import androidx.annotation.NonNull;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Observer of flash and focus mode changes.
 */
public interface NodesFlashAndFocusModeObserver extends NodesObserver {
    default void onFlashModeChanged(@NonNull String flashMode) {
    }

    default void onFocusModeChanged(@NonNull String focusMode) {
    }
}
