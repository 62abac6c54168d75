/*
 * Forwards an event code and its string map to MTDataFinder as a tracked event, turning each map
 * entry into an EventParam.Param.
 */
package com.renvozo.library.media.camera.statistics;

import com.renvozo.library.analytics.base.observer.param.EventParam;
import com.renvozo.library.datafinder.MTDataFinder;
import com.renvozo.library.media.renderarch.arch.statistics.face.IStatisticsProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 负责将事件数据上报给数据平台
 */
public class StatisticsProxyDataFinder implements IStatisticsProxy {

    @Override
    public void report(String eventCode, Map<String, String> data) {
        // The map is converted before logging, and the event is tracked whether or not logging is
        // on.
        EventParam.Param[] params = toParamArray(data);
        if (com.renvozo.library.media.camera.util.Logger.isEnabled()) {
            com.renvozo.library.media.camera.util.Logger.log("StatisticsProxyDataFinder", "report to dataFinder,eventName:" + eventCode + "，Param:" + data);
        }
        MTDataFinder.INSTANCE.trackEvent(3, eventCode, params);
    }

    /**
     * Entries follow the map's iteration order. An empty map gives an empty array, and the array
     * sized to the map is filled in place.
     */
    private EventParam.Param[] toParamArray(Map<String, String> data) {
        List<EventParam.Param> paramList = new ArrayList<>();
        for(Map.Entry<String, String> entry: data.entrySet()) {
            paramList.add(new EventParam.Param(entry.getKey(), entry.getValue()));
        }
        return paramList.toArray(new EventParam.Param[data.size()]);
    }
}
