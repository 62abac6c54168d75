package com.renvozo.library.media.camera.nodes.observer;

import androidx.annotation.NonNull;
import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Internal observer of preview and picture size changes.
 */
public interface InternalNodesSizeChangedObserver extends NodesObserver {
    default void onPreviewSizeChanged(@NonNull PreviewSize size) {
    }

    default void onPictureSizeChanged(@NonNull PictureSize size) {
    }
}
