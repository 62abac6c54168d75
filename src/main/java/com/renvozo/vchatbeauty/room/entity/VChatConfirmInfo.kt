package com.renvozo.vchatbeauty.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A taken picture or video waiting on the confirm screen.
 */
@Entity
class VChatConfirmInfo(
    @PrimaryKey(autoGenerate = true) var id: Long? = null,
    var path: String = "",
    var type: Int = 0,
    var time: Long = 0,
    var cameraName: String = "",
    var orientation: Int = 0,
    var width: Int = 0,
    var height: Int = 0,
    var duration: Long = 0,
    var materialId: String? = null
)
