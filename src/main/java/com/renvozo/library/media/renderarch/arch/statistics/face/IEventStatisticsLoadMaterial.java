package com.renvozo.library.media.renderarch.arch.statistics.face;

/**
 * The load-material event of the render engine.
 */
public interface IEventStatisticsLoadMaterial extends IEventStatistics {
    void start(String step);

    void end(String step);
}
