package com.renvozo.vchatbeauty.basecamera.callback

import com.renvozo.vchatbeauty.callback.InterfaceImplProvider

/** Told when the camera screen's guide was dismissed. */
interface CameraGuideCallback {

    fun onGuideDismissed() {}

    companion object {
        @JvmStatic
        fun from(owner: Any?): CameraGuideCallback? = InterfaceImplProvider.find(owner, CameraGuideCallback::class.java)
    }
}
