package com.renvozo.library.media.camera.statistics.event;

import java.util.Map;

/**
 * The shared data of the camera's events: the camera API in use (unknown until a camera opened).
 */
public class EventStatisticsData implements IEventStatisticsData {
    private volatile Boolean useCamera2;

    @Override
    public void init() {
        useCamera2 = null;
    }

    @Override
    public void setUseCamera2(boolean useCamera2) {
        this.useCamera2 = useCamera2;
    }

    @Override
    public void putCommonLabels(Map<String, String> labels) {
        Boolean camera2 = useCamera2;
        if (camera2 != null) {
            labels.put("camera_api", camera2 ? "Camera2" : "Camera1");
        }
    }
}
