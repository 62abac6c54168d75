package com.renvozo.library.media.renderarch.arch.statistics.face;

/**
 * The open-camera event: its phases, nodes and sub-events.
 */
public interface IEventStatisticsOpenCamera extends IEventStatistics {
    void startPhase(String phase);

    void endPhase(String phase);

    void addNode(String node, int order);

    /** A sub-event that began at time (milliseconds) rather than now. */
    void beginEventAt(String event, int order, String parent, long time);

    void begin(String step);

    void end(String step);
}
