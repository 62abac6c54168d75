package com.renvozo.library.media.camera.nodes.observer;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Observer of the statistics id and reporter tag.
 */
public interface NodesStatisticsIdObserver extends NodesObserver {
    default void onStatisticsIdUpdated(String statisticsId) {
    }

    default void onReporterTagUpdated(String reporterTag) {
    }
}
