package com.renvozo.library.vchatbeauty.camera.service

import com.renvozo.library.media.camera.component.videorecorder.MTVideoRecorder

/** Hears a camera screen's video recording (start, progress, the finished file, failure) on the main thread. */
interface OnVideoRecordListener : MTVideoRecorder.OnVideoRecordListener
