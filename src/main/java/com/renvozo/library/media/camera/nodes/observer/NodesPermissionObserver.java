package com.renvozo.library.media.camera.nodes.observer;

import androidx.annotation.NonNull;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Observer of permission request results of the container.
 */
public interface NodesPermissionObserver extends NodesObserver {
    default void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }
}
