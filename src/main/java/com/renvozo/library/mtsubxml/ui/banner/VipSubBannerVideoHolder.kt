/*
 * Plays a banner's video inside a RecyclerView item, on top of the cover and task logic of
 * VipSubBannerViewHolder. bindViewHolderToWindow builds a new player controller for the banner
 * held in the item's view tag and registers the holder for its events. startTask, pauseTask and
 * stopTask drive playback, and the player callbacks read and clear the shared taskScheduled flag.
 * While that flag is true the holder owes the callback one onTaskFinished, sent when playback
 * completes or stops, or at once when startTask finds the video already finished.
 */
package com.renvozo.library.mtsubxml.ui.banner

import android.view.View
import com.renvozo.library.application.BaseApplication
import com.renvozo.library.mtsub.core.log.SSLog
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.util.hide
import com.renvozo.meipaimv.mediaplayer.controller.DefaultMediaPlayerController
import com.renvozo.meipaimv.mediaplayer.controller.MediaPlayerController
import com.renvozo.meipaimv.mediaplayer.controller.MediaPlayerSelector
import com.renvozo.meipaimv.mediaplayer.scale.ScaleType
import com.renvozo.meipaimv.mediaplayer.setting.MediaPlayerOption
import com.renvozo.meipaimv.mediaplayer.view.MediaPlayerTextureView
import com.renvozo.meipaimv.mediaplayer.view.VideoTextureView
import kotlin.math.abs

/**
 * VIP Banner item view holder
 */
internal class VipSubBannerVideoHolder(
    callback: OnVipSubBannerViewHolderCallback,
    itemView: View,
) : VipSubBannerViewHolder(callback, itemView), OnVideoPlayerStatusListener {
    /**
     * 视频播放专用控制器
     */
    private var mediaPlayerController: MediaPlayerController? = null
    private val videoTextureView: VideoTextureView =
        itemView.findViewById(R.id.mtsub_vip__ttv_banner_video_show)

    override fun bindViewHolderToWindow() {
        SSLog.log("VipSubBannerVideoHolder", "bindViewHolderToWindow,bindTagData($banner)")
        // init media play
        videoTextureView.setScaleType(ScaleType.CENTER_CROP)
        // With no banner in the view tag no controller is built, and every later controller call
        // becomes a no-op through the safe calls.
        banner?.let { bannerDataItem ->
            bindCoverUI(bannerDataItem.getCoverUrl())

            val mediaPlayer =
                MediaPlayerTextureView(BaseApplication.getApplication(), videoTextureView)
            mediaPlayerController =
                DefaultMediaPlayerController(BaseApplication.getApplication(), mediaPlayer)
            unregisterListeners()

            // Autoplay is off, so playback waits for startTask, or for onPrepared while
            // taskScheduled is set.
            val option = MediaPlayerOption.Builder()
                .setAutoPlay(false)
                .setOption("mediacodec-avc", 1L)
                .setOption("mediacodec-hevc", 1L)
                .build()
            mediaPlayerController?.setPlayerOption(option)
            // The loop mode is chosen once from canRunTask at bind time, so a later change in
            // isTaskEnabled does not reach an existing controller.
            mediaPlayerController?.setLoopMode(if (canRunTask()) 2 else 0)
            // 设置视频播放链接
            mediaPlayerController?.setDataSource { bannerDataItem.getVideoUrl() }
            mediaPlayerController?.setMute(false)
        }
    }

    /**
     * Registers this holder for completion, pause, prepare, start, stop and buffering events of
     * the current controller, and does nothing when there is no controller.
     */
    private fun unregisterListeners() {
        mediaPlayerController?.getListenerManager()?.let {
            it.addOnCompleteListener(this)
            it.addOnPausedListener(this)
            it.addOnPrepareListener(this)
            it.addOnStartListener(this)
            it.addOnStopListener(this)
            it.addOnBufferingListener(this)
        }
    }

    override fun onVideoStarted(isFromKeyFrame: Boolean, isFirstFrame: Boolean) {
        SSLog.log("VipSubBannerVideoHolder", "onVideoStarted")
        coverView.hide()
        closeLoading()
        // If the task was paused or never started while the player was starting, playback is
        // halted again, so the video runs only while a task is scheduled.
        if (!taskScheduled.get()) mediaPlayerController?.pause()
    }

    override fun closeLoading() {
        // Loading stays visible while the player is buffering, even when the cover load or prepare
        // step asks to close it; with no controller it closes as usual.
        if (!(mediaPlayerController?.isBuffering() == true)) super.closeLoading()
    }

    /**
     * 暂停播放器和任务
     */
    override fun pauseTask(invisible: Boolean) {
        SSLog.log("VipSubBannerVideoHolder", "pauseTask")
        taskScheduled.set(false)
        // The flag is always cleared, so a later completion reports nothing, but the player keeps
        // running unless the item became invisible.
        if (invisible) {
            mediaPlayerController?.pause()
        }
    }

    /**
     * 开始播放视频
     */
    override fun startTask() {
        SSLog.log("VipSubBannerVideoHolder", "startTask")
        // If the video has already ended, the task is reported finished at once instead of
        // playback being started again.
        if (canRunTask() && isPlaybackFinished(mediaPlayerController)) {
            taskScheduled.set(false)
            callback.onTaskFinished(this)
        } else {
            taskScheduled.set(true)
            mediaPlayerController?.start()
        }

    }

    override fun onVideoToStart(isFromKeyFrame: Boolean) {
        SSLog.log("VipSubBannerVideoHolder", "onVideoToStart")
    }

    override fun onComplete() {
        SSLog.log("VipSubBannerVideoHolder", "onComplete")
        // Completion and stop share this check, and getAndSet(false) lets
        // only the first of them report the task.
        if (canRunTask() && taskScheduled.getAndSet(false)) {
            callback.onTaskFinished(this)
        }
    }

    override fun onPrepareStart(selector: MediaPlayerSelector?) {
        SSLog.log("VipSubBannerVideoHolder", "onPrepareStart")
        showLoading()
    }

    override fun onPrepared(selector: MediaPlayerSelector?) {
        SSLog.log("VipSubBannerVideoHolder", "onPrepared")
        closeLoading()
        if (taskScheduled.get()) {
            mediaPlayerController?.start()
        }
    }

    override fun onPaused() {
        SSLog.log("VipSubBannerVideoHolder", "onPaused")
    }

    override fun onStop(time: Long, duration: Long, willDestroy: Boolean) {
        SSLog.log("VipSubBannerVideoHolder", "onStop,willDestroy($willDestroy)")
        if (canRunTask() && taskScheduled.getAndSet(false)) {
            callback.onTaskFinished(this)
        }
    }

    override fun onBufferingUpdate(position: Long, what: Int, extra: Int) {
        SSLog.log("VipSubBannerVideoHolder", "onBufferingUpdate")
    }

    override fun stopTask() {
        SSLog.log("VipSubBannerVideoHolder", "stopTask")
        taskScheduled.set(false)
        // Rewinding to 0 makes the next startTask play from the beginning.
        mediaPlayerController?.pause()
        mediaPlayerController?.seekTo(0L, false)
    }

    override fun unbindViewHolderFromWindow() {
        super.unbindViewHolderFromWindow()
        SSLog.log("VipSubBannerVideoHolder", "unbindViewHolderFromWindow")
        // Clearing the flag before stop keeps the onStop callback that follows from reporting the
        // task as finished.
        taskScheduled.set(false)
        mediaPlayerController?.stop()
        mediaPlayerController = null
    }

    companion object

    //判断视频是否播放结束
    private fun isPlaybackFinished(
        mediaPlayerController: MediaPlayerController?
    ): Boolean {
        if (mediaPlayerController == null) return false
        // Playback counts as finished when the player reports completion, or when it is paused
        // with its position within 5 of the duration: position 9997 against duration 10000 differs
        // by 3 and counts.
        val isComplete = if (mediaPlayerController.isComplete) {
            true
        } else {
            mediaPlayerController.isPaused()
                && abs(mediaPlayerController.getCurrentPosition() - mediaPlayerController.getDuration()) < 5L
        }
        return isComplete
    }
}
