/*
 * Gives access to the camera's statistics events and reports finished events with their label,
 * metric and baggage maps. The open-camera, capture, quit-camera, switch-ratio, take-picture and
 * open-camera-ext events come from getters, while the load-material event comes from a create
 * method rather than a getter.
 */
package com.renvozo.library.media.renderarch.arch.statistics.face;

import com.renvozo.library.media.renderarch.arch.statistics.ChildEvent;

import java.util.List;
import java.util.Map;

/**
 * Where the camera's statistics events are kept and reported (the app's analytics reporter).
 */
public interface IEventsStatisticsManager {
    IEventStatisticsOpenCamera getOpenCameraStatistics();

    IEventStatistics getCaptureStatistics();

    IEventStatistics getQuitCameraStatistics();

    IEventStatistics getSwitchRatioStatistics();

    IEventStatisticsTakePicture getTakePictureStatistics();

    IEventStatistics getOpenCameraExt();

    IEventStatisticsLoadMaterial createLoadMaterialStatistics();

    void reportStatisticsEvent(String eventId, Map<String, String> labelParams, Map<String, Object> metricParams,
                               Map<String, Object> baggageParams);

    /**
     * Reports an event together with a description and its list of child events, beside the same
     * three parameter maps as reportStatisticsEvent.
     */
    void reportChildEvents(String eventId, String description, Map<String, String> labelParams,
                           Map<String, Object> metricParams, Map<String, Object> baggageParams,
                           List<ChildEvent> childEvents);
}
