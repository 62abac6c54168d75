package com.renvozo.vchatbeauty.basecamera.model

import com.renvozo.vchatbeauty.room.entity.BeautyItem

/**
 * The beauty panel's state shared by its views: the beauty item selected.
 */
class VChatBeautyItemModel private constructor() {
    @Volatile
    var selectedItem: BeautyItem? = null

    companion object {
        @JvmStatic
        val instance: VChatBeautyItemModel by lazy { VChatBeautyItemModel() }
    }
}
