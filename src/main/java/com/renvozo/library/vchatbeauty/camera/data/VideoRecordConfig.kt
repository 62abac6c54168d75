package com.renvozo.library.vchatbeauty.camera.data

/**
 * How a camera screen records a video: where the file goes, its shortest length, and whether
 * sound is recorded with it.
 */
data class VideoRecordConfig(
    var outputDir: String,
    var minDuration: Long = 1_000L,
    var recordAudio: Boolean = true
)
