/*
 * A single no-op callback receiving both the previous and the new preview params, both marked
 * non-null, so an implementer can compare them to see what changed.
 */
package com.renvozo.library.media.camera.nodes.observer;

import androidx.annotation.NonNull;
import com.renvozo.library.media.camera.common.PreviewParams;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Internal observer of changes of the preview params.
 */
public interface InternalNodesCameraPreviewParamsObserver extends NodesObserver {
    default void onPreviewParamsChanged(@NonNull PreviewParams oldParams, @NonNull PreviewParams newParams) {
    }
}
