/*
 * Fans player events out to the listener lists held by an InnerListenerManagerImpl, one notify
 * method per event, each calling every registered listener of that kind in list order,
 * synchronously on the caller's thread. Besides dispatching it keeps a little state for callers to
 * read: the selector last seen preparing, the last video resolution and a loading flag, which are
 * written only here and are not sent to any listener.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import com.renvozo.lib.videocache3.main.VideoResolution

/**
 * Tells a controller's listeners what happened.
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

    fun notifyPaused() {
        manager.paused.forEach { it.onPaused() }
    }

    fun notifyComplete() {
        manager.complete.forEach { it.onComplete() }
    }

    fun notifyStopped(position: Long, duration: Long, willDestroy: Boolean) {
        manager.stop.forEach { it.onStop(position, duration, willDestroy) }
    }

    /** After a full stop: the progress is at its end position. */
    fun notifyProgressStop(position: Long, duration: Long) {
        // Percent is clamped to 0..100 and is 0 when the duration is 0 or less: position 30000 of
        // 120000 gives 25, and a position past the end gives 100.
        val percent = if (duration > 0) (position * 100 / duration).toInt().coerceIn(0, 100) else 0
        manager.progress.forEach { it.onProgress(percent, position, duration) }
    }

    fun notifyOnBufferStart(position: Long, show: Boolean) {
        // All buffering events share one callback: what 1 starts, with the position and show as 1
        // or 0 in extra; 2 ends with position 0; 3 carries the percent in extra.
        manager.buffering.forEach { it.onBufferingUpdate(position, 1, if (show) 1 else 0) }
    }

    fun notifyOnBufferEnd(show: Boolean) {
        manager.buffering.forEach { it.onBufferingUpdate(0L, 2, if (show) 1 else 0) }
    }

    fun notifyOnBufferingProgress(percent: Int, show: Boolean) {
        manager.buffering.forEach { it.onBufferingUpdate(0L, 3, percent) }
    }

    fun notifyOnLoading(loading: Boolean) {
        // Only recorded here; no listener is called.
        this.loading = loading
    }

    fun notifyProgress(percent: Int, position: Long, duration: Long) {
        manager.progress.forEach { it.onProgress(percent, position, duration) }
    }

    fun notifyOnError(position: Long, what: Int, extra: Int) {
        // The Boolean each error listener returns is not used here.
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

    fun notifyOnVideoRotation(rotation: Int) {
    }

    fun notifyVideoResolutionChanged(resolution: VideoResolution) {
        this.resolution = resolution
    }

    /** A position past the duration was seen (it is corrected by the caller). */
    fun notifyPositionOverflow(position: Long, duration: Long) {
    }

    fun notifyStatistics(onlyDuration: Boolean, playProcess: Boolean, duration: Long, position: Long, state: String) {
        manager.statistics.forEach { it.onStatistics(onlyDuration, playProcess, duration, position, state) }
    }

}
