package com.renvozo.vchatbeauty.basecamera.helper

import com.renvozo.vchatbeauty.room.entity.VChatTextureSuitBean

/**
 * Where a texture suit's files lie (its folder in the assets) and its filter and makeup
 * configuration plists.
 */
object TextureSuitPlistHelper {
    private const val SUIT_ROOT = "texture_suit"

    /** The suit's folder, ending with "/". */
    fun getSuitDir(materialId: String): String = "$SUIT_ROOT/$materialId/"

    /** Points the suit at the filter and makeup configurations in its folder. */
    fun savePlist(suit: VChatTextureSuitBean) {
        val dir = getSuitDir(suit.materialId)
        suit.filterConfigPath = "${dir}filter/configuration.plist"
        suit.makeupConfigPath = "${dir}makeup/configuration.plist"
    }
}
