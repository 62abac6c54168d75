package com.renvozo.vchatbeauty.basecamera.helper

import com.renvozo.library.vchatbeauty.camera.mtee.MTEEProcessor
import com.renvozo.vchatbeauty.basecamera.model.VChatTextureSuitModel

/**
 * Applies the chosen texture suit to the camera's effect processor: its filter and makeup
 * configurations at the strengths last chosen for it. The "none" suit (or none chosen) clears the
 * makeup and turns the filter off.
 */
object VChatEffectHelper {

    fun applyEffect(processor: MTEEProcessor?) {
        processor ?: return
        val suit = VChatTextureSuitModel.selectedBean
        if (suit == null || suit.isOriginal) {
            processor.applyExtMakeupConfig(null, true, false)
            processor.setFilterAlpha(0f)
            return
        }
        processor.applyFilter(suit.filterConfigPath, suit.curFilterAlpha / 100f, 0f, null)
        processor.applyExtMakeupConfig(suit.makeupConfigPath, false, false)
        processor.setSpecialMakeupAlpha(suit.curMakeupAlpha)
    }
}
