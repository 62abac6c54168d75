package com.renvozo.library.media.camera.statistics.event;

/**
 * Switching the camera's facing: from before the switch to the new camera's first frame.
 */
public class EventStatisticsSwitchCamera extends AbsEventStatistics {

    public EventStatisticsSwitchCamera(IEventStatisticsData eventData) {
        super("switch_camera", eventData);
    }

    /** The facing of the camera being left; null when it is not known. */
    public void setFrontFacing(Boolean frontFacing) {
        putLabel("front_facing", frontFacing == null ? null : String.valueOf(frontFacing));
    }

    @Override
    public void onLifecycleChanged(String lifecycle) {
        cancelOnLeave(lifecycle);
    }
}
