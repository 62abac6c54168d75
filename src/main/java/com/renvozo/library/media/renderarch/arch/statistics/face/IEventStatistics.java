package com.renvozo.library.media.renderarch.arch.statistics.face;

/**
 * A statistics event whose stages are marked in order.
 */
public interface IEventStatistics {
    void markStage(String stage, int order);
}
