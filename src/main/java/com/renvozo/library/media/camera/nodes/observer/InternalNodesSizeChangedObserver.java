package com.renvozo.library.media.camera.nodes.observer;

import androidx.annotation.NonNull;
import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.media.camera.common.Size;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Internal observer of preview and picture size changes.
 */
public interface InternalNodesSizeChangedObserver extends NodesObserver {
    default void onPreviewSizeChanged(@NonNull PreviewSize size) {
    }

    default void onPictureSizeChanged(@NonNull PictureSize size) {
    }

    /** The size of the surface texture the camera frames are drawn into (the scaled preview size). */
    default void onSurfaceTextureSizeChanged(@NonNull Size size) {
    }
}
