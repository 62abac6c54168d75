package com.renvozo.library.media.camera.statistics.event;

import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.renderarch.arch.statistics.face.IEventStatisticsTakePicture;

/**
 * Taking a picture: its stages as the camera and the capture pipeline mark them, reported when the
 * picture is done.
 */
public class EventStatisticsTakePicture extends AbsEventStatistics implements IEventStatisticsTakePicture {

    public EventStatisticsTakePicture(IEventStatisticsData eventData) {
        super("take_picture_event", eventData);
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        set("aspect_ratio_value", aspectRatio == null ? 0f : aspectRatio.getValue());
    }

    /** 1 back, 0 front, -1 other. */
    public void setCameraFacing(int facing) {
        set("camera_facing", facing);
    }

    /** The picture is done: the event is reported. */
    @Override
    public void end() {
        super.end();
        finish();
    }
}
