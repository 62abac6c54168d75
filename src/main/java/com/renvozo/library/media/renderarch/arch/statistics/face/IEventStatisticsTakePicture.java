/*
 * Take-picture statistics event: stages are marked as on any event, and end() closes it.
 */
package com.renvozo.library.media.renderarch.arch.statistics.face;

/**
 * The take-picture event.
 */
public interface IEventStatisticsTakePicture extends IEventStatistics {
    void end();
}
