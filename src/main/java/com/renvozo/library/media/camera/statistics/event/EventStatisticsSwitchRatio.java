package com.renvozo.library.media.camera.statistics.event;

/**
 * Switching the preview's aspect ratio: from before the switch to the first frame of the new ratio.
 */
public class EventStatisticsSwitchRatio extends AbsEventStatistics {

    public EventStatisticsSwitchRatio(IEventStatisticsData eventData) {
        super("switch_ratio", eventData);
    }

    public void setRatioSwitchInfo(boolean sameScreenRatio, boolean sameAnimRatio) {
        putLabel("same_screen_ratio", String.valueOf(sameScreenRatio));
        putLabel("same_anim_ratio", String.valueOf(sameAnimRatio));
    }

    @Override
    public void onLifecycleChanged(String lifecycle) {
        cancelOnLeave(lifecycle);
    }
}
