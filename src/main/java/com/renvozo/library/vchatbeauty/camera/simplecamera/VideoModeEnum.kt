package com.renvozo.library.vchatbeauty.camera.simplecamera

/** The kinds of video a camera screen records, with the longest length of each (ms). */
enum class VideoModeEnum(val maxDuration: Long) {
    SHORT_VIDEO(15_000L),
    LONG_VIDEO(60_000L)
}
