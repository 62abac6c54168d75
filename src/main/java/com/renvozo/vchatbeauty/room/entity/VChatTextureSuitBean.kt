/*
 * A Room table row for one texture suit, keyed by materialId, with its display and gesture fields,
 * config paths and per-part makeup alphas. The stored record alphas may be null, and the Compat
 * getters give the default alphas in their place. Two @Ignore fields hold the alphas in use.
 */
package com.renvozo.vchatbeauty.room.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * A texture suit (filter + makeup) shown in the camera's suit list.
 */
@Entity
class VChatTextureSuitBean {
    /**
     * A row whose key equals ORIGINAL_ID makes isOriginal true.
     */
    @PrimaryKey
    var materialId: String = ""
    var tag: Int = 0
    var name: String? = null
    var icon: String? = null
    var gesture_icon: String? = null
    var gesture_rule: String? = null
    var gesture_type: Int = 0
    var actionText: String? = null
    var ui_color: String? = null
    var index: Int = 0
    var makeupDefaultTotalAlpha: Int = 100
    var filterDefaultAlpha: Int = 100
    /**
     * Null means no total makeup alpha is recorded, and getMakeupRecordTotalAlphaCompat then
     * returns makeupDefaultTotalAlpha.
     */
    var makeupRecordTotalAlpha: Int? = null
    var filterRecordAlpha: Int? = null
    var skinColorAlpha: Int = 0
    var filterConfigPath: String? = null
    var makeupConfigPath: String? = null
    var defaultBronzer: Boolean? = null
    var needWoCan: Boolean = false
    var makeup_eyeBrow_alpha: Int = 0
    var makeup_blusher_alpha: Int = 0
    var makeup_eyePupil_alpha: Int = 0
    var makeup_eyeShadow_alpha: Int = 0
    var makeup_mouth_alpha: Int = 0
    var makeup_eyeLash_alpha: Int = 0
    var makeup_eyeLine_alpha: Int = 0
    var material_type: String? = null
    var payType: Int = 0
    var specialFace: Boolean = false

    /** The filter and makeup alphas in use now (not stored). */
    @Ignore
    var curFilterAlpha: Int = 0

    @Ignore
    var curMakeupAlpha: Int = 0

    /** The "none" entry that shows the camera without a suit. */
    val isOriginal: Boolean
        get() = materialId == ORIGINAL_ID

    /**
     * For example, a null filterRecordAlpha with filterDefaultAlpha 100 gives 100, and a recorded
     * 40 gives 40.
     */
    fun getFilterRecordAlphaCompat(): Int = filterRecordAlpha ?: filterDefaultAlpha

    fun getMakeupRecordTotalAlphaCompat(): Int = makeupRecordTotalAlpha ?: makeupDefaultTotalAlpha

    companion object {
        const val ORIGINAL_ID = "original"
    }
}
