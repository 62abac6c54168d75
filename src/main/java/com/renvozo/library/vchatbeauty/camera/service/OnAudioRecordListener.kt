package com.renvozo.library.vchatbeauty.camera.service

import com.renvozo.library.media.camera.component.videorecorder.MTAudioProcessor

/** Hears the sound recorded with a camera screen's video: its start, stop, state and the PCM data. */
interface OnAudioRecordListener : MTAudioProcessor.OnAudioRecordListener
