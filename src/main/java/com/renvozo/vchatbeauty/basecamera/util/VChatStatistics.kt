package com.renvozo.vchatbeauty.basecamera.util

import com.renvozo.library.analytics.Teemo
import com.renvozo.library.analytics.sdk.observer.param.EventParam

/**
 * The app's page and tap events.
 */
object VChatStatistics {
    private const val EVENT_TYPE_NORMAL = 1
    private const val EVENT_TYPE_PAGE = 2
    private const val EVENT_SOURCE_APP = 1000

    fun onPageStart(page: String) {
        Teemo.trackEvent(EVENT_TYPE_PAGE, EVENT_SOURCE_APP, "page_start", EventParam.Param("page", page))
    }

    fun onPageStop(page: String) {
        Teemo.trackEvent(EVENT_TYPE_PAGE, EVENT_SOURCE_APP, "page_stop", EventParam.Param("page", page))
    }

    /** The front-camera mirror switch for WeChat: 1 on, 0 off. */
    fun trackWeixinMirrorSwitch(state: Int) {
        Teemo.trackEvent(EVENT_TYPE_NORMAL, EVENT_SOURCE_APP, "weixin_mirror_switch", EventParam.Param("state", state.toString()))
    }

    fun trackVipCenterClick() {
        Teemo.trackEvent(EVENT_TYPE_NORMAL, EVENT_SOURCE_APP, "vip_center_click")
    }

    /** The beauty icon over the camera was tapped; show when it opens the panel. */
    fun reportBeautyIconClick(show: Boolean) {
        Teemo.trackEvent(EVENT_TYPE_NORMAL, EVENT_SOURCE_APP, "beauty_icon_click", EventParam.Param("show", if (show) "1" else "0"))
    }

    /** The camera switch was tapped; toFront when it turns to the front camera. */
    fun trackSwitchCamera(toFront: Boolean) {
        Teemo.trackEvent(EVENT_TYPE_NORMAL, EVENT_SOURCE_APP, "switch_camera", EventParam.Param("to", if (toFront) "front" else "back"))
    }
}
