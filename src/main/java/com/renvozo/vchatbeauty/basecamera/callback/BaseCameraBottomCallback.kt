package com.renvozo.vchatbeauty.basecamera.callback

import com.renvozo.vchatbeauty.callback.InterfaceImplProvider

/** Handles the camera screen's bottom actions (its primary and secondary button). */
interface BaseCameraBottomCallback {

    fun handleBottomPrimaryAction()

    fun handleBottomSecondaryAction()

    companion object {
        @JvmStatic
        fun from(owner: Any?): BaseCameraBottomCallback? =
            owner as? BaseCameraBottomCallback ?: InterfaceImplProvider.find(owner, BaseCameraBottomCallback::class.java)
    }
}
