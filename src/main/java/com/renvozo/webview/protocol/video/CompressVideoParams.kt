package com.renvozo.webview.protocol.video

import com.google.gson.annotations.SerializedName
import com.renvozo.webview.utils.UnProguard

/**
 * How a video is to be compressed: the largest output size, the bit rate and the frame rate; 0 keeps the
 * source's value.
 */
class CompressVideoParams : UnProguard {
    @SerializedName("src")
    var src: String = ""

    @SerializedName("maxWidth")
    var maxWidth: Int = 0

    @SerializedName("maxHeight")
    var maxHeight: Int = 0

    @SerializedName("bitrate")
    var bitrate: Long = 0

    @SerializedName("fps")
    var fps: Float = 0f
}
