package com.renvozo.meipaimv.mediaplayer.listener

import com.renvozo.meipaimv.mediaplayer.controller.MediaPlayerSelector

/** Prepare started and finished. */
interface OnVideoPrepareListener {
    fun onPrepareStart(selector: MediaPlayerSelector?)
    fun onPrepared(selector: MediaPlayerSelector?)
}

/** The video is about to show (no first frame awaited) or its first frame is up. */
interface OnVideoStartListener {
    fun onVideoToStart(isFromKeyFrame: Boolean)
    fun onVideoStarted(isFromKeyFrame: Boolean, isFirstFrame: Boolean)
}

interface OnVideoPausedListener {
    fun onPaused()
}

interface OnVideoCompleteListener {
    fun onComplete()
}

interface OnVideoStopListener {
    fun onStop(time: Long, duration: Long, willDestroy: Boolean)
}

/** Buffering: what 1 started (extra = position), 2 ended, 3 progress (extra = percent). */
interface OnVideoBufferingListener {
    fun onBufferingUpdate(position: Long, what: Int, extra: Int)
}

interface OnVideoErrorListener {
    fun onError(position: Long, what: Int, extra: Int): Boolean
}

interface OnVideoProgressListener {
    fun onProgress(percent: Int, currentTimeMs: Long, durationMs: Long)
}

interface OnVideoSeekListener {
    fun onSeekTo(targetMs: Long, fromMs: Long, exact: Boolean)
    fun onSeekComplete(exact: Boolean)
}

interface OnVideoSizeChangedListener {
    fun onVideoSizeChanged(width: Int, height: Int)
}

/** Statistics when a playback ends. */
interface OnVideoStatisticsListener {
    fun onStatistics(onlyDuration: Boolean, playProcess: Boolean, duration: Long, position: Long, state: String)
}

/** May veto a start. */
interface CheckPlayConditionInterceptor {
    fun intercept(controller: Any): Boolean
}

/** May keep a looping video at its end. */
interface OnCompleteInterceptor {
    fun intercept(): Boolean
}

interface OnSurfaceValidCallback {
    fun onSurfaceTextureAvailable()
    fun onSurfaceTextureSizeChanged(surface: android.graphics.SurfaceTexture?, width: Int, height: Int)
    fun onSurfaceTextureDestroyed(surface: android.graphics.SurfaceTexture?): Boolean
}

/** Progress ticks. */
interface OnPlayProgressListener {
    fun onPlayProgress(percent: Int, currentTimeMs: Long, duration: Long)
}

/** Buffering seen by the progress ticks. */
interface OnBufferListener {
    fun onBufferingStart(positionMs: Long, callback: Boolean)

    fun onBufferingEnd(show: Boolean)

    fun onBufferingSections(buffingSections: Int, callback: Boolean) {}
}

/** Told before a controller restarts its player after an error. */
interface OnInnerWillReStartListener {
    fun onWillRestart(currentTime: Long, duration: Long, error: Throwable?, rendererError: Boolean, oldState: Int)
}
