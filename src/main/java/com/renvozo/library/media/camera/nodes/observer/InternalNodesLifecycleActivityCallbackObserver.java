/*
 * Mirrors two activity lifecycle callbacks, creation with its saved state bundle and destruction;
 * both default to doing nothing, so an implementer may override only one.
 */
package com.renvozo.library.media.camera.nodes.observer;

import android.app.Activity;
import android.os.Bundle;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Internal observer of the host activity's creation and destruction.
 */
public interface InternalNodesLifecycleActivityCallbackObserver extends NodesObserver {
    default void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    default void onActivityDestroyed(Activity activity) {
    }
}
