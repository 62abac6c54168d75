/*
 * Turns a JSON string into a source url plus two optional string maps, read from the "264" and
 * "265" keys with the shared Gson instance.
 */
package com.renvozo.lib.videocache3.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.renvozo.lib.videocache3.cache.GsonFactory
import com.renvozo.lib.videocache3.main.VideoCacheLog
import kotlin.jvm.JvmStatic

@Keep
data class VideoDataBean(
    val sourceUrl: String,
    @SerializedName("264")
    val h264: Map<String, String>? = null,
    @SerializedName("265")
    val h265: Map<String, String>? = null
) {
    companion object {
        @JvmStatic
        fun parse(videoData: String): VideoDataBean? {
            var result: VideoDataBean? = null

            // Any parse exception is swallowed, and it is logged only when logging is on, so
            // callers get null rather than an error.
            try {
                result = GsonFactory.gson.fromJson(videoData, VideoDataBean::class.java)
            } catch (e: Exception) {
                if (VideoCacheLog.isEnabled()) {
                    VideoCacheLog.logWarning("videoDataBean parse err", e)
                }
            }

            return result
        }
    }
}
