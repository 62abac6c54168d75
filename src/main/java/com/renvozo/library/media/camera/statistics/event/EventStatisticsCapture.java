package com.renvozo.library.media.camera.statistics.event;

import com.renvozo.library.media.camera.common.AspectRatio;

/**
 * Capturing the effect frame: reported when the capture frame reaches the statistics, with the
 * camera's facing, hardware level and capture strategy.
 */
public class EventStatisticsCapture extends AbsEventStatistics {

    public EventStatisticsCapture(IEventStatisticsData eventData) {
        super("capture_event", eventData);
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        set("aspect_ratio_value", aspectRatio == null ? 0f : aspectRatio.getValue());
    }

    public void setCaptureStrategy(String captureStrategy) {
        set("capture_strategy", captureStrategy);
    }

    /** 1 back, 0 front, -1 other. */
    public void setCameraFacing(int facing) {
        set("camera_facing", facing);
    }

    public void setHardwareLevel(Object hardwareLevel) {
        set("hardware_level", String.valueOf(hardwareLevel));
    }

    /** 1 when the camera runs Camera2 with its extended info, else 0. */
    public void setCamera2Type(int camera2Type) {
        set("camera2_type", camera2Type);
    }

    public void onCaptureFrame(int width, int height) {
        setCaptureSize(width, height);
        if (!isStarted()) {
            addNode("capture_frame", 1);
        }
        putLabel("capture_strategy", (String) getValues().get("capture_strategy"));
        putLabel("hardware_level", (String) getValues().get("hardware_level"));
        Object cameraFacing = getValues().get("camera_facing");
        putLabel("camera_facing", cameraFacing == null ? null : String.valueOf(cameraFacing));
        putLabel("capture_size", width + "x" + height);
        finish();
    }
}
