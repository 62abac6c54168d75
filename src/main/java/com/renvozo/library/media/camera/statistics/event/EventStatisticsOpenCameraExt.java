package com.renvozo.library.media.camera.statistics.event;

/**
 * The open-camera event's further nodes (GL resources, preview start, first frame handling), timed
 * beside it and reported with it.
 */
public class EventStatisticsOpenCameraExt extends AbsEventStatistics {

    public EventStatisticsOpenCameraExt(IEventStatisticsData eventData) {
        super("open_camera_ext", eventData);
    }

    @Override
    public void onLifecycleChanged(String lifecycle) {
        cancelOnLeave(lifecycle);
    }
}
