package com.renvozo.vchatbeauty.room.entity

import java.io.Serializable

/**
 * The text shown to non-members on a material's share panel.
 */
class NonVipText(var text: String? = null) : Serializable {
    override fun toString(): String = text ?: ""
}
