/*
 * Holds one recording's configuration and a fixed listener, and reduces the recorder's events to
 * the screen's video callback. getRecordConfig and getRecordListener return the same two objects
 * on every call, so setTempDir changes outputDir on a config that may already have been handed
 * out. Start events are ignored; each progress, finish or error event ends in exactly one callback
 * call.
 */
package com.renvozo.library.vchatbeauty.camera.simplecamera

import com.renvozo.library.media.camera.component.videorecorder.MTVideoRecorder
import com.renvozo.library.vchatbeauty.camera.AbsCameraControlPanel
import com.renvozo.library.vchatbeauty.camera.data.VideoRecordConfig
import com.renvozo.library.vchatbeauty.camera.mtee.MTEEProcessor
import com.renvozo.library.vchatbeauty.camera.service.OnVideoRecordListener
import java.util.Locale

/**
 * A camera screen's video recording: its configuration (the temp dir) and the listener that
 * turns the recorder's events into the screen's video callback (progress as "mm:ss", a finished
 * file shorter than the shortest length reported as too short).
 */
class SimpleVideoComponent(
    val mode: VideoModeEnum,
    val controlPanel: AbsCameraControlPanel,
    val eeProcessor: MTEEProcessor?,
    private val callback: ISimpleVideoCallback
) {
    /**
     * One config for the component's whole life; setTempDir writes its outputDir.
     */
    private val recordConfig = VideoRecordConfig("")

    private val recordListener = object : OnVideoRecordListener {
        override fun onRecordStart(result: MTVideoRecorder.RecordResultData?) {}

        override fun onRecordProgress(timeMs: Long) {
            callback.onVideoRecordProgress(timeMs, formatTime(timeMs))
        }

        // A finish with no result or an empty path counts as a failure; otherwise the duration
        // decides between too short and success.
        override fun onRecordFinish(result: MTVideoRecorder.RecordResultData?) {
            val path = result?.videoPath
            if (result == null || path.isNullOrEmpty()) {
                callback.onVideoRecordFail()
                return
            }
            val duration = result.videoDuration
            // Only a duration strictly below minDuration is too short; a duration equal to it
            // counts as a success.
            if (duration < recordConfig.minDuration) {
                callback.onVideoRecordTooShort()
                return
            }
            val size = result.videoSize
            // A missing size is reported as 0 by 0.
            callback.onVideoRecordSuccess(path, size?.width ?: 0, size?.height ?: 0, duration)
        }

        override fun onRecordError(error: String?) {
            callback.onVideoRecordFail()
        }
    }

    fun getRecordConfig(): VideoRecordConfig = recordConfig

    fun getRecordListener(): OnVideoRecordListener = recordListener

    fun setTempDir(dir: String) {
        recordConfig.outputDir = dir
    }

    /**
     * Uses whole seconds, truncated: 125_999 ms gives 125 s, so "02:05". Minutes are not capped,
     * so 6_000 s gives "100:00". Locale.US keeps ASCII digits.
     */
    private fun formatTime(timeMs: Long): String {
        val seconds = timeMs / 1000
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }
}
