package com.renvozo.chaos.dispatcher.bean

/** The file of a video picked by dispatch: name, codec, bitrate (-1 = not known yet). */
data class FileBean(
    var filename: String? = null,
    var codec: String? = null,
    var bitrate: Int = -1
) {
    fun copyForm(other: FileBean) {
        filename = other.filename
        codec = other.codec
        bitrate = other.bitrate
    }
}
