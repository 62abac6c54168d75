package com.renvozo.lib.videocache3.main

/** Heights a video may be served in; size is the key of the URL maps. */
enum class VideoResolution(val size: Int) {
    VIDEO_360(360), VIDEO_480(480), VIDEO_540(540), VIDEO_720(720), VIDEO_1080(1080)
}
