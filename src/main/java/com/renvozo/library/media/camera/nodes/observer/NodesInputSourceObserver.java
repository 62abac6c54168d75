package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.renderarch.arch.source.AbsBaseSource;

import java.util.Map;

/**
 * Observer of the hub's input source: a source set up (with the ones cached before it) or switched to.
 */
public interface NodesInputSourceObserver extends NodesObserver {
    default void onInputSourceCreated(AbsBaseSource newSource, Map<String, AbsBaseSource> cachedSources) {
    }

    default void onInputSourceChanged(AbsBaseSource newSource) {
    }
}
