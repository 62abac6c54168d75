/*
 * Mirrors two fragment lifecycle callbacks with the same argument shape as the AndroidX
 * FragmentManager lifecycle callbacks: the manager, the fragment and, on creation, its saved state
 * bundle; both are no-op defaults.
 */
package com.renvozo.library.media.camera.nodes.observer;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Internal observer of the host fragment's creation and destruction.
 */
public interface InternalNodesLifecycleFragmentCallbackObserver extends NodesObserver {
    default void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
    }

    default void onFragmentDestroyed(FragmentManager fm, Fragment f) {
    }
}
