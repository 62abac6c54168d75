package com.renvozo.library.media.camera.statistics.event;

/**
 * Quitting the camera: from before its release to the release done.
 */
public class EventStatisticsQuitCamera extends AbsEventStatistics {

    public EventStatisticsQuitCamera(IEventStatisticsData eventData) {
        super("quit_camera", eventData);
    }
}
