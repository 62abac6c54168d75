/*
 * Declares the video hooks used by the web view. Compressing and cutting throw a 403
 * ProtocolException unless overridden, while frame extraction and metadata reading work by
 * default. getVideoInfo builds a VideoItem from the file size and a thumbnail path, then fills in
 * dimensions, duration, orientation, type, bitrate and frame rate from a MediaMetadataRetriever.
 */
package com.renvozo.webview.listener

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Build
import com.bumptech.glide.Glide
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.protocol.exception.ProtocolException
import com.renvozo.webview.protocol.video.CompressVideoParams
import com.renvozo.webview.protocol.video.VideoItem
import com.renvozo.webview.utils.Utils
import java.io.File

interface MTAppVideoScriptListener {

    /**
     * 压缩视频
     */
    suspend fun compressVideo(
        context: Context,
        params: CompressVideoParams,
        src: String
    ): Boolean? {
        throw ProtocolException(403, "not support")
    }

    /**
     * 裁剪视频
     */
    suspend fun cutVideo(context: Context, src: String, start: Double, end: Double, output: String): Boolean? {
        throw ProtocolException(403, "not support")
    }

    /**
     * 文件转bitmap
     */
    fun getVideoFrame(commonWebView: CommonWebView, path: String): Bitmap? {
        // get() blocks the calling thread until Glide has decoded the bitmap, and Glide rejects
        // this call on the main thread.
        return Glide.with(commonWebView).asBitmap().load(path).submit().get()
    }

    fun getVideoInfo(commonWebView: CommonWebView, src: String): VideoItem? {
        val mediaMetadataRetriever = MediaMetadataRetriever()
        var videoItem: VideoItem? = null
        try {
            // The item is created before setDataSource, so if that call throws, the exception
            // propagates after release and no item is returned.
            videoItem = VideoItem(src, File(src).length(), Utils.getVideoThumbPath(commonWebView, src))
            mediaMetadataRetriever.setDataSource(src)
            // A missing width or height falls back to 0; the text is parsed as a double and then
            // truncated to Int.
            videoItem.width =
                (mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toDouble() ?: 0.0)?.toInt()
                    ?: 0
            videoItem.height =
                (mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toDouble() ?: 0.0)?.toInt()
                    ?: 0
            // A missing duration defaults to 1 ms rather than 0, so it stays a nonzero divisor
            // below; for example, "2500" gives a duration of 2.5 seconds.
            val videoLength =
                (mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toDouble() ?: 1.0)?.toInt()
                    ?: 1
            videoItem.duration = videoLength / 1000.0

            val orientation =
                mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) ?: -1
            Utils.debug("getVideoInfo", "orientation $orientation")
            // Rotation degrees map to a direction; any other value, including the -1 used for a
            // missing key, gives "up".
            videoItem.orientation = when (orientation) {
                "90" -> {
                    "right"
                }
                "180" -> {
                    "down"
                }
                "270" -> {
                    "left"
                }
                else -> {
                    "up"
                }
            }
            videoItem.type = File(src).extension

            // The bitrate is parsed through a double, and 0 is used when the key is absent.
            videoItem.bitrate =
                mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toDouble()?.toLong()
                    ?: 0L

            val apiVersion = Build.VERSION.SDK_INT

            // The capture frame rate is read only on HONEYCOMB_MR1 or later, and only a non-empty
            // value becomes fps.
            val captureFrameRate =
                if (apiVersion >= Build.VERSION_CODES.HONEYCOMB_MR1) mediaMetadataRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE
                ) else null

            if (!captureFrameRate.isNullOrEmpty()) {
                videoItem.fps = captureFrameRate.toFloat()
            }

            if (videoItem.fps == null || videoItem.fps == 0f) {
                if (apiVersion >= Build.VERSION_CODES.P) {
                    // Derive the frame rate from the total frame count and the duration in milliseconds
                    val frames =
                        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT)
                    // For example, 300 frames over 10000 ms gives 300 * 1000 / 10000 = 30 fps;
                    // with no frame count, 30 is assumed.
                    videoItem.fps = if (frames.isNullOrEmpty()) 30f else (frames.toInt() * 1000f) / videoLength
                } else {
                    videoItem.fps = 30f
                }
            }
        } finally {
            // Runs on both success and exception, so the retriever's resources are always freed.
            mediaMetadataRetriever.release()
        }
        return videoItem
    }
}
