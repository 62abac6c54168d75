package com.renvozo.vchatbeauty.room.entity

import java.io.Serializable

/**
 * The text shown to VIP members on a material's share panel.
 */
class VipText(var text: String? = null) : Serializable {
    override fun toString(): String = text ?: ""
}
