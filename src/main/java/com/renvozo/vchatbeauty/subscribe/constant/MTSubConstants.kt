package com.renvozo.vchatbeauty.subscribe.constant

object MTSubConstants {
    object EntranceId {
        /** The entrance whose products stand in when the asked entrance has none. */
        const val ENTRANCE_ID_DEFAULT = "myt.vip_popup"
    }
}
