package com.renvozo.library.vchatbeauty.camera.service

import android.content.Context
import com.renvozo.library.media.camera.component.videorecorder.MTAudioProcessor
import com.renvozo.library.vchatbeauty.camera.AbsCameraControlPanel
import com.renvozo.library.vchatbeauty.camera.data.VideoRecordConfig

/**
 * The camera screen's recording service, handed to the hub's audio processor as its record and
 * permission listener: the sound it records goes to the audio listener, a refused microphone ends
 * the recording as an error for the video listener.
 */
class VideoRecorderService(
    val videoRecordListener: OnVideoRecordListener?,
    private val audioRecordListener: OnAudioRecordListener?,
    val controlPanel: AbsCameraControlPanel,
    val context: Context?,
    val recordConfig: VideoRecordConfig?
) : MTAudioProcessor.OnAudioRecordListener, MTAudioProcessor.OnAudioPermissionDeniedListener {

    /** Whether the microphone was refused since the service was made. */
    var isAudioPermissionDenied = false
        private set

    override fun onAudioRecordPrepared() {
        audioRecordListener?.onAudioRecordPrepared()
    }

    override fun onAudioRecordStart() {
        audioRecordListener?.onAudioRecordStart()
    }

    override fun onAudioRecordStop() {
        audioRecordListener?.onAudioRecordStop()
    }

    override fun onAudioRecordError() {
        audioRecordListener?.onAudioRecordError()
    }

    override fun onVolumeStateChanged(audioStatus: Int, info: String?) {
        audioRecordListener?.onVolumeStateChanged(audioStatus, info)
    }

    override fun onAudioData(buffer: ByteArray?, playLength: Int, language: Int) {
        audioRecordListener?.onAudioData(buffer, playLength, language)
    }

    override fun onPermissionDenied() {
        isAudioPermissionDenied = true
        videoRecordListener?.onRecordError("audio permission denied")
    }
}
