package com.renvozo.library.media.camera.statistics.event;

import java.util.Map;

/**
 * What the camera's events share: set once per camera and carried by each event's report.
 */
public interface IEventStatisticsData {

    /** Starts from no shared data. */
    void init();

    void setUseCamera2(boolean useCamera2);

    /** Adds the shared labels to an event's labels. */
    void putCommonLabels(Map<String, String> labels);
}
