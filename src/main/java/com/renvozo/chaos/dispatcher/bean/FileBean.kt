package com.renvozo.chaos.dispatcher.bean

/** A file of a video: name, codec, bitrate (-1 = not known yet, 0 = any), resolution (height). */
data class FileBean(
    var filename: String? = null,
    var codec: String? = null,
    var bitrate: Int = -1,
    var resolution: Int = 0
) {
    fun copyForm(other: FileBean) {
        filename = other.filename
        codec = other.codec
        bitrate = other.bitrate
        resolution = other.resolution
    }
}
