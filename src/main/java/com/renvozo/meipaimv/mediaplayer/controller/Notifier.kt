package com.renvozo.meipaimv.mediaplayer.controller

import com.renvozo.lib.videocache3.main.VideoResolution

/**
 * Tells a controller's listeners what happened. The ExoPlayer controller and the native-player
 * controller use two sets of names; each name of the second set calls its twin of the first.
 */
class Notifier internal constructor(private val manager: InnerListenerManagerImpl) {
    @Volatile
    var lastSelector: MediaPlayerSelector? = null
        private set

    @Volatile
    var resolution: VideoResolution? = null
        private set

    var loading = false
        private set

    fun notifyOnPrepareStart(selector: MediaPlayerSelector?) {
        lastSelector = selector
        manager.prepare.forEach { it.onPrepareStart(selector) }
    }

    fun notifyOnPrepare(selector: MediaPlayerSelector?) = notifyOnPrepareStart(selector)

    fun notifyOnPrepared(selector: MediaPlayerSelector?) {
        lastSelector = selector
        manager.prepare.forEach { it.onPrepared(selector) }
    }

    fun removeSelector(selector: MediaPlayerSelector?) {
        if (lastSelector === selector) lastSelector = null
    }

    /** The video will start without a first frame to wait for (audio). */
    fun notifyVideoToStart(isFromKeyFrame: Boolean, isCompleted: Boolean) {
        manager.start.forEach { it.onVideoToStart(isFromKeyFrame) }
    }

    fun notifyVideoStarted(firstStart: Boolean, isCompleted: Boolean) {
        manager.start.forEach { it.onVideoStarted(isCompleted, firstStart) }
    }

    fun notifyOnPlaying(firstStart: Boolean, isCompleted: Boolean) = notifyVideoStarted(firstStart, isCompleted)

    fun notifyOnAudioRenderingStart(isFromKeyFrame: Boolean, isCompleted: Boolean) =
        notifyVideoToStart(isFromKeyFrame, isCompleted)

    fun notifyPaused() {
        manager.paused.forEach { it.onPaused() }
    }

    fun notifyOnPaused() = notifyPaused()

    fun notifyComplete() {
        manager.complete.forEach { it.onComplete() }
    }

    fun notifyOnComplete() = notifyComplete()

    fun notifyStopped(position: Long, duration: Long, willDestroy: Boolean) {
        manager.stop.forEach { it.onStop(position, duration, willDestroy) }
    }

    fun notifyOnStop(position: Long, duration: Long, willDestroy: Boolean) = notifyStopped(position, duration, willDestroy)

    /** After a full stop: the progress is at its end position. */
    fun notifyProgressStop(position: Long, duration: Long) {
        val percent = if (duration > 0) (position * 100 / duration).toInt().coerceIn(0, 100) else 0
        manager.progress.forEach { it.onProgress(percent, position, duration) }
    }

    fun notifyOnAfterStop(position: Long, duration: Long) = notifyProgressStop(position, duration)

    fun notifyOnBufferStart(position: Long, show: Boolean) {
        manager.buffering.forEach { it.onBufferingUpdate(position, 1, if (show) 1 else 0) }
    }

    fun notifyOnBufferingStart(position: Long, show: Boolean) = notifyOnBufferStart(position, show)

    fun notifyOnBufferEnd(show: Boolean) {
        manager.buffering.forEach { it.onBufferingUpdate(0L, 2, if (show) 1 else 0) }
    }

    fun notifyOnBufferingEnd(show: Boolean) = notifyOnBufferEnd(show)

    fun notifyOnBufferingProgress(percent: Int, show: Boolean) {
        manager.buffering.forEach { it.onBufferingUpdate(0L, 3, percent) }
    }

    fun notifyOnLoading(loading: Boolean) {
        this.loading = loading
    }

    fun notifyRefreshState(loading: Boolean) = notifyOnLoading(loading)

    fun notifyProgress(percent: Int, position: Long, duration: Long) {
        manager.progress.forEach { it.onProgress(percent, position, duration) }
    }

    fun notifyOnPlayProgress(percent: Int, position: Long, duration: Long) = notifyProgress(percent, position, duration)

    fun notifyOnError(position: Long, what: Int, extra: Int) {
        manager.error.forEach { it.onError(position, what, extra) }
    }

    fun notifyOnSeekToTime(target: Long, from: Long, exact: Boolean) {
        manager.seek.forEach { it.onSeekTo(target, from, exact) }
    }

    fun notifyOnSeekComplete(exact: Boolean) {
        manager.seek.forEach { it.onSeekComplete(exact) }
    }

    fun notifyVideoSizeChanged(width: Int, height: Int) {
        manager.size.forEach { it.onVideoSizeChanged(width, height) }
    }

    fun notifyOnVideoSizeChanged(width: Int, height: Int) = notifyVideoSizeChanged(width, height)

    fun notifyOnVideoRotation(rotation: Int) {
    }

    fun notifyVideoResolutionChanged(resolution: VideoResolution) {
        this.resolution = resolution
    }

    /** A position past the duration was seen (it is corrected by the caller). */
    fun notifyPositionOverflow(position: Long, duration: Long) {
    }

    fun notifyOnPositionOverflow(position: Long, duration: Long) = notifyPositionOverflow(position, duration)

    fun notifyStatistics(onlyDuration: Boolean, playProcess: Boolean, duration: Long, position: Long, state: String) {
        manager.statistics.forEach { it.onStatistics(onlyDuration, playProcess, duration, position, state) }
    }

    fun notifyOnStatistics(onlyDuration: Boolean, playProcess: Boolean, duration: Long, position: Long, state: String) =
        notifyStatistics(onlyDuration, playProcess, duration, position, state)
}
