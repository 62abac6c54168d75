package com.renvozo.library.mtsubxml

import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * How the app wants its VIP window: the app id, VIP group and entrance it sells from, the theme
 * and pictures, and the statistics arguments every window event carries.
 */
class MTSubWindowConfig(
    var appId: Long,
    var vipGroupId: String,
    var entranceBizCode: String,
    var themePathInt: Int,
    var headBackgroundImage: Int,
    var paySucceedBackgroundImage: Int,
    var vipManagerImage: Int,
    var bannerStyleType: BannerStyleType,
    var pointArgs: PointArgs
) : Serializable {

    enum class BannerStyleType { SINGLE, CAROUSEL }

    var vipLogoImage: Int = 0
    var isServiceViewVisible: Boolean = false

    /** Statistics arguments of the window. */
    class PointArgs : Serializable {
        var touch: Int = 0
        var location: Int = 0
        var functionId: String = ""
        var materialId: String = ""
        var modelId: String = ""
        var source: Int = 0
        var activity: String = ""
        var customParams: ConcurrentHashMap<String, String> = ConcurrentHashMap()
        var transferData: ConcurrentHashMap<String, String> = ConcurrentHashMap()
    }
}
