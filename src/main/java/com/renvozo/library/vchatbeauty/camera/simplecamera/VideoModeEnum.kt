package com.renvozo.library.vchatbeauty.camera.simplecamera

/** The kinds of video a camera screen records. */
enum class VideoModeEnum {
    SHORT_VIDEO
}
