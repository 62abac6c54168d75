package com.renvozo.library.media.camera.statistics.event;

import java.util.Map;

/**
 * Opening the camera: from the camera build to the first frame on screen, with its build, create and
 * resume phases; the extension's node times go with its report.
 */
public class EventStatisticsOpenCamera extends AbsEventStatistics {
    private final EventStatisticsOpenCameraExt ext;

    public EventStatisticsOpenCamera(IEventStatisticsData eventData, EventStatisticsOpenCameraExt ext) {
        super("open_camera", eventData);
        this.ext = ext;
    }

    public void setCamera2(boolean camera2) {
        eventData.setUseCamera2(camera2);
    }

    @Override
    protected void putMetrics(Map<String, Object> metrics) {
        // The extension's last node ends with the open.
        synchronized (ext) {
            ext.endStep(ext.currentNode);
        }
        for (Map.Entry<String, Double> cost : ext.getStepCosts().entrySet()) {
            metrics.put(cost.getKey(), Math.round(cost.getValue()));
        }
        ext.cancel();
    }

    /** A camera left before its first frame is no open to time. */
    @Override
    public void onLifecycleChanged(String lifecycle) {
        cancelOnLeave(lifecycle);
    }
}
