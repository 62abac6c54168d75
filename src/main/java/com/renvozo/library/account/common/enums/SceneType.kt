package com.renvozo.library.account.common.enums

/**
 * Where an account page shows: full screen, half screen, or the ad half screen. The type is the
 * value statistics send.
 */
enum class SceneType(val type: String) {
    FULL_SCREEN("full"),
    HALF_SCREEN("half"),
    AD_HALF_SCREEN("ad_half")
}
