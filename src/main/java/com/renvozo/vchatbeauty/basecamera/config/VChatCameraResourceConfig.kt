package com.renvozo.vchatbeauty.basecamera.config

import com.renvozo.vchatbeauty.basecamera.R

/** The layouts and icons of the camera screen's top bar. */
open class VChatCameraResourceConfig {
    open fun getTopLayoutRes(): Int = R.layout.fragment_base_camera_top

    open fun getCloseIconRes(): Int = R.drawable.camera_top_close

    open fun getSwitchIconRes(): Int = R.drawable.camera_top_switch
}
