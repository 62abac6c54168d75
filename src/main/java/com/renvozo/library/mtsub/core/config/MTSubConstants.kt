package com.renvozo.library.mtsub.core.config

object MTSubConstants {
    /** The pay channels of the own (non Google Play) platform. */
    enum class OwnPayPlatform { ALI, WECHAT }
}
