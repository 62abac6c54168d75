package com.renvozo.vchatbeauty.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One colour of a confirmed picture (VChatConfirmInfo.id), in order.
 */
@Entity
class ArtColorInfo(
    @PrimaryKey(autoGenerate = true) var colorId: Long? = null,
    var confirmInfoId: Long = 0,
    var colorString: String = "",
    var index: Int = 0
)
