// Stand-in for the wrapper around the maker's native video editor (not in the tree, served by no
// registry). The work is done with Android's own media framework: a clip remuxes the time range (from
// the key frame before its start), a compression remuxes a source that already fits the asked size and
// bit rate and refuses (false) one that would need re-encoding; frames and info come from
// MediaMetadataRetriever.
package com.renvozo.webview.video.extend

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.listener.MTAppVideoScriptListener
import com.renvozo.webview.protocol.video.CompressVideoParams
import com.renvozo.webview.protocol.video.VideoItem
import com.renvozo.webview.utils.Utils
import java.io.File
import java.nio.ByteBuffer

class MTVideoEditorWrapper(private val context: Context) {

    @Volatile
    private var cancelled = false

    /**
     * Writes params.src to savePath when it fits maxWidth/maxHeight/bitrate (0 = any); false otherwise.
     */
    fun compressVideo(params: CompressVideoParams, savePath: String): Boolean? {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(params.src)
            val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: 0
            val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 0
            val bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toLongOrNull() ?: 0
            val fits = (params.maxWidth <= 0 || width <= params.maxWidth) &&
                    (params.maxHeight <= 0 || height <= params.maxHeight) &&
                    (params.bitrate <= 0 || bitrate <= params.bitrate)
            if (!fits) {
                Utils.logWarn(TAG, "compress needs re-encoding: ${width}x$height at $bitrate")
                return false
            }
        } catch (e: Exception) {
            Utils.logError(TAG, e.toString(), e)
            return false
        } finally {
            retriever.release()
        }
        return remux(params.src, 0, -1, savePath)
    }

    /**
     * Writes the part of src from start to end (seconds) to savePath.
     */
    fun clipVideo(src: String, start: Double, end: Double, savePath: String): Boolean? {
        return remux(src, (start * 1_000_000).toLong(), (end * 1_000_000).toLong(), savePath)
    }

    fun cancel() {
        cancelled = true
    }

    fun release() {
    }

    fun getVideoFrame(path: String): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            retriever.getFrameAtTime(0)
        } catch (e: Exception) {
            Utils.logError(TAG, e.toString(), e)
            null
        } finally {
            retriever.release()
        }
    }

    fun getVideoInfo(webView: CommonWebView, src: String): VideoItem? {
        return object : MTAppVideoScriptListener {}.getVideoInfo(webView, src)
    }

    private fun remux(src: String, startUs: Long, endUs: Long, savePath: String): Boolean {
        val extractor = MediaExtractor()
        var muxer: MediaMuxer? = null
        var started = false
        try {
            extractor.setDataSource(src)
            File(savePath).parentFile?.mkdirs()
            val out = MediaMuxer(savePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            muxer = out
            val tracks = HashMap<Int, Int>()
            var bufferSize = 1 shl 20
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
                if (!mime.startsWith("video/") && !mime.startsWith("audio/")) continue
                extractor.selectTrack(i)
                tracks[i] = out.addTrack(format)
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = maxOf(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE))
                }
            }
            if (tracks.isEmpty()) return false
            out.setOrientationHint(rotation(src))
            out.start()
            started = true
            if (startUs > 0) extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            val buffer = ByteBuffer.allocate(bufferSize)
            val info = MediaCodec.BufferInfo()
            while (!cancelled) {
                val size = extractor.readSampleData(buffer, 0)
                if (size < 0) break
                val time = extractor.sampleTime
                if (endUs > 0 && time > endUs) break
                val track = tracks[extractor.sampleTrackIndex]
                if (track != null) {
                    info.set(0, size, maxOf(0L, time - startUs),
                        if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0)
                    out.writeSampleData(track, buffer, info)
                }
                extractor.advance()
            }
            return !cancelled
        } catch (e: Exception) {
            Utils.logError(TAG, e.toString(), e)
            return false
        } finally {
            extractor.release()
            try {
                if (started) muxer?.stop()
                muxer?.release()
            } catch (e: Exception) {
                Utils.logError(TAG, e.toString(), e)
            }
        }
    }

    private fun rotation(src: String): Int {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(src)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toIntOrNull() ?: 0
        } catch (e: Exception) {
            0
        } finally {
            retriever.release()
        }
    }

    companion object {
        private const val TAG = "MTVideoEditorWrapper"
    }
}
