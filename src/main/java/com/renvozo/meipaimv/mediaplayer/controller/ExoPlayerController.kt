/*
 * Runs one ExoPlayer-based playback session for a view, or for audio only when no view is given.
 * The session follows a set order: setDataSource stores the URLs and registers a proxy error
 * callback, start() builds the media source factory and the player through prepareAsync, and a
 * deferred prepare is finished in onSurfaceTextureAvailable once the surface exists. Lifecycle is
 * kept as bit flags in a MediaPlayerStateReceiver, which player callbacks (onPlayerStateChanged,
 * onPrepared, onRenderedFirstFrame, onPlayerError) rewrite and every public method checks.
 * Outcomes go out through the listener manager's notifier, and stop, reset and restart release the
 * player and replace the state receiver.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import android.app.Activity
import android.content.Context
import android.graphics.SurfaceTexture
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.danikula.videocache.BitrateNotFoundException
import com.danikula.videocache.OnProxyErrorCallback
import com.danikula.videocache.SourceChangedException
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.renvozo.chaos.ChaosCoreService
import com.renvozo.lib.videocache3.main.VideoResolution
import com.renvozo.meipaimv.mediaplayer.controller.exo.ExoEventUtils
import com.renvozo.meipaimv.mediaplayer.controller.exo.ExoPlayerFactory
import com.renvozo.meipaimv.mediaplayer.controller.exo.MTExoPlayer
import com.renvozo.meipaimv.mediaplayer.controller.exo.OnExoVideoListener
import com.renvozo.meipaimv.mediaplayer.listener.ListenerManager
import com.renvozo.meipaimv.mediaplayer.listener.OnPlayProgressListener
import com.renvozo.meipaimv.mediaplayer.listener.OnSurfaceValidCallback
import com.renvozo.meipaimv.mediaplayer.model.GlobalMTPlayerRefManager
import com.renvozo.meipaimv.mediaplayer.model.PlayerUrlDataSource
import com.renvozo.meipaimv.mediaplayer.model.UrlDataSource
import com.renvozo.meipaimv.mediaplayer.model.VideoQualityStatistics
import com.renvozo.meipaimv.mediaplayer.setting.MediaPlayerOption
import com.renvozo.meipaimv.mediaplayer.statistics.PlayerUrlStatistics
import com.renvozo.meipaimv.mediaplayer.util.MediaPlayerAppUtils
import com.renvozo.meipaimv.mediaplayer.util.VideoPlayerLog
import com.renvozo.meipaimv.mediaplayer.view.MediaPlayerView
import com.renvozo.meipaimv.mediaplayer.view.VideoProgressHandler
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger

/**
 * Acts as both the command side (MediaPlayerController) and the callback side (surface-valid and
 * ExoPlayer video listener), so player events land back in this same object. The context must not
 * be an Activity, and a null view makes the controller play audio only.
 */
class ExoPlayerController(
        context: Context,
        playerView: MediaPlayerView?
) : MediaPlayerController, OnSurfaceValidCallback, CommonPlayerController<MediaPlayerController>,
        OnExoVideoListener {

    companion object {
        /**
         * Holds the controller only through a weak reference, so registering it with
         * ChaosCoreService does not keep the controller alive; once the controller is collected,
         * reported errors are dropped. The stored proxyError is read and sometimes cleared in
         * onPlayerError.
         */
        class ErrorCallback(controller: ExoPlayerController) : OnProxyErrorCallback {
            private val mExoPlayerControllerRef =
                    WeakReference(controller)

            override fun onProxyError(error: Throwable) {
                mExoPlayerControllerRef.get()?.let {
                    it.proxyError = error
                    if (VideoPlayerLog.isEnabled()) {
                        VideoPlayerLog.debug("ExoPlayerController_d", "onProxyError: $error")
                    }
                    error.printStackTrace()
                }
            }
        }

        /**
         * Passes progress ticks from VideoProgressHandler on to the controller's notifier, again
         * through a weak reference, so the handler cannot keep the controller alive.
         */
        class ProgressListenerImpl(
                controller: ExoPlayerController
        ) : OnPlayProgressListener {
            private val mediaPlayerControllerRef =
                    WeakReference(controller)

            override fun onPlayProgress(percent: Int, offsetTimeMs: Long, durationMs: Long) {
                mediaPlayerControllerRef.get()?.let {
                    it.listenerManager.getNotifier().notifyProgress(percent, offsetTimeMs, durationMs)
                }
            }
        }
    }

    private val appContext: Context = context
    private var playerView: MediaPlayerView? = playerView
    /**
     * The wrapper is created at construction, but its SimpleExoPlayer is attached only in
     * initMediaPlayer and set back to null in releasePlayer.
     */
    private var exoPlayer: MTExoPlayer? = MTExoPlayer(this)
    private val errorCallback = ErrorCallback(this)
    /**
     * Replaced by a fresh instance in reset and stopInternal, so a receiver obtained earlier from
     * getStateReceiver goes stale after either call.
     */
    private var stateReceiver: MediaPlayerStateReceiver =
            InnerMediaPlayerStateReceiver()
    private val listenerManager: InnerListenerManager = InnerListenerManagerImpl()
    private val progressListener =
            ProgressListenerImpl(this)
    /**
     * Counts completions in onCompletion; releaseResources sets it back to 0.
     */
    private val playCount = AtomicInteger(0)
    /**
     * Zeroed together with playCount in releaseResources.
     */
    private val seekCount = AtomicInteger(0)
    private val qualityStatistics = VideoQualityStatistics()
    private var playbackSpeed = 1f
    private var playbackPitch = 1f
    /**
     * Mode 0 sets ExoPlayer repeat mode 1, and onCompletion restarts playback. Modes 1 and 2 set
     * repeat mode 0, and on completion mode 1 also rewinds to 0. Any other value leaves the repeat
     * mode untouched.
     */
    private var loopMode: Int = 1
    /**
     * initOptions only ever raises this value, to a larger "max-buffer-size" option; a smaller
     * option never lowers it.
     */
    private var maxBufferSize: Long = 8 * 1024 * 1024L  // max buffer size
    /**
     * initOptions overwrites this with at least 10 000 ms whenever an option object is set;
     * initMediaSource hands it to the factory.
     */
    private var connectTimeout: Long = 20 * 1000L
    private var readTimeout: Long = 10 * 1000L
    /**
     * The playback state last handled in the ended branch of onPlayerStateChanged; stopInternal
     * resets it to -1, so the next end of playback is always forwarded.
     */
    private var lastPlaybackState: Int = -1
    /**
     * The preferred key into the data source's URL map; findUrlToPlay overwrites it with the first
     * key present when this one has no entry.
     */
    private var resolution: VideoResolution = VideoResolution.VIDEO_720
    private var audioFocusEnabled = true
    // 0: 视频播放 , 1: 无 View 时的音频播放
    private var playerMode = 0
    private var playerOption: MediaPlayerOption? = null
    private var dataSource: PlayerUrlDataSource? = null
    private var mediaSourceFactory: MediaSourceFactory? = null
    private var resume: MediaPlayerResume? = null
    private var progressHandler: VideoProgressHandler? = null
    /**
     * Written by ErrorCallback; cleared in stopInternal, and in onPlayerError when it is a bitrate
     * or source-changed error.
     */
    private var proxyError: Throwable? = null
    private var completed: Boolean = false
    /**
     * A seek target held while the player cannot seek. onPrepared applies it, the progress handler
     * starts from it, and it returns to 0 once a seek is issued or the player is stopped or reset.
     */
    private var seekToTime: Long = 0L
    /**
     * Also decides whether onPrepared sets EXACT or CLOSEST_SYNC seek parameters; reset and
     * stopInternal put it back to true.
     */
    private var exactSeek = false
    private var videoRotation: Int = 0
    private var prepareStartTime: Long = 0L
    /**
     * Takes the exactSeek argument of the last seekTo call; while true, buffering start and end
     * are neither flagged nor notified.
     */
    private var seeking = false
    /**
     * Limits automatic restarts to one; onPrepared and stopPlayer set it back to 0.
     */
    private var restartCount = 0
    private var realtimeStream = false
    private val audioFocusManager: AudioFocusManager

    /**
     * 是否从不同的播放器切换而来
     */
    private var fromDifferentPlayer = false

    private var playerSelector: MediaPlayerSelector? = null

    /**
     * 保存最终生效的播放器选择器
     */
    private var lastPlayerSelector: MediaPlayerSelector? = null

    override fun getPlayerView(): MediaPlayerView? {
        return playerView
    }

    init {
        /**
         * 只有 View 为空时才用音频方式播放
         */
        if (playerView == null) {
            playerMode = 1
        }

        // Registers this object both as the view's controller and as its surface-valid callback,
        // so surface changes arrive in onSurfaceTextureAvailable and onSurfaceTextureDestroyed.
        playerView?.attachController(this)

        // 确保传的参数是 ApplicationContext , 不是 Activity Context !!
        if (appContext is Activity) {
            throw IllegalArgumentException("Set Application Context , not Activity!")
        }

        this.playerView?.addSurfaceValidCallback(this)
        // The focus manager is built from the same context as appContext; start requests focus and
        // the stop paths abandon it only while audioFocusEnabled is true.
        audioFocusManager = AudioFocusManager(context)
        if (VideoPlayerLog.isEnabled() && playerView != null) {
            playerView.getView()?.context?.let {
                VideoPlayerLog.info("ExoPlayerController_d", "attach to Context:$it")
            }
        }
    }


    /**
     * 开启播放流程
     */
    override fun start() {
        // start() runs a chain of guards (no source, destroying, interceptor, waiting for the
        // surface, already playing) before it does anything. Outside a transition it only resumes
        // or replays the existing player. Only in a transition does it call prepareAsync, and then
        // it forces playWhenReady and reports loading when that prepare really went ahead.
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.info("ExoPlayerController_d",
                             "----- start() mFromDifferentPlayer=$fromDifferentPlayer" +
                                     " , mStateReceiver:${stateReceiver.getStateName()}" +
                                     ",source = $dataSource" +
                                     "----\n callStack=${Log.getStackTraceString(Throwable())}")
        }

        // 是否已经渲染过画面
        val hasRenderedBefore = stateReceiver.hasRenderedFirstFrame()
        // A controller handed over from another player is forced into the prepared value 2,
        // keeping the rendered flag 4096 if a frame was already drawn; fromDifferentPlayer also
        // lets prepareAsync skip its already-prepared check.
        if (fromDifferentPlayer) {
            // 当从其他播放器切换过来的，强制设为已准备状态
            stateReceiver.removeState(32)
            stateReceiver.removeState(1)
            stateReceiver.removeState(16)
            stateReceiver.setState(2)
            // 同时恢复已经渲染的状态
            if (hasRenderedBefore) {
                stateReceiver.addState(4096)
            }
        }
        if (dataSource == null) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.warn("ExoPlayerController_d", " //// start() failed ! mDataSource is null !")
            }
            return
        }
        if (stateReceiver.isDestroying()) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.warn("ExoPlayerController_d", " //// start() failed ! is destroying !")
            }
            return
        }
        // Only an interceptor that returns true blocks the start; with no interceptor set, the
        // start goes on.
        if (getListenerManager().getCheckPlayConditionInterceptor()?.intercept(this) == true) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.warn("ExoPlayerController_d",
                                 " //// start() failed ! CheckPlayConditionInterceptor intercept !")
            }
            return
        }

        // Records a start request while still preparing; pause() removes this same 1024 flag if a
        // pause arrives before prepare ends.
        if (isPreparing()) {
            stateReceiver.addState(1024)
        }

        if (audioFocusEnabled) {
            audioFocusManager.requestAudioFocus()
        }

        // The check compares the whole state with 2048, so it waits only when 2048 is the only
        // flag set.
        if (isSurfaceVisible()) {
            // 使用 TextureView ,是否显示出来
            if (stateReceiver.getState() == 2048)  // Surface 不可用
            {
                if (VideoPlayerLog.isEnabled()) {
                    VideoPlayerLog.verbose("ExoPlayerController_d", " //// wait surface available ")
                }
                // 等待 Surface Ready 后, prepare
                stateReceiver.addState(1024)
                return
            }
        }

        if (isPlaying()) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.warn("ExoPlayerController_d", " ////  start() failed ! already playing.")
            }
            return
        }

        // isInTransition is true only when stopped, destroying or the state is exactly 4096. Any
        // other state stays in this branch and returns without preparing.
        if (!isInTransition()) {
            // In the background playWhenReady is set to false, so the player stays ready but
            // silent until a later start in the foreground.
            val isInBackground = MediaPlayerAppUtils.isInBackground(appContext.applicationContext)
            if (isComplete()) {
                if (VideoPlayerLog.isEnabled()) {
                    VideoPlayerLog.debug("ExoPlayerController_d", " //// start() -> complete and seek to 0")
                }
                stateReceiver.removeState(16)
                // 重放
                exoPlayer?.withPlayer { player ->
                    getNotifier().notifyOnLoading(false)
                    player.setPlayWhenReady(!isInBackground)
                    // Replay clears the completion flag first, so onCompletion can fire again when
                    // the rewound item ends.
                    seekTo(0, false)
                }

            } else if (isPrepared()) {
                if (VideoPlayerLog.isEnabled()) {
                    VideoPlayerLog.debug("ExoPlayerController_d", " //// start() -> call playWhenReady ")
                }
                exoPlayer?.withPlayer { player ->
                    getNotifier().notifyOnLoading(false)
                    player.setPlayWhenReady(!isInBackground)
                }
            }
            // A state that is neither complete nor prepared (for example still preparing) returns
            // here without action.
            return
        }

        // 播放
        ResumeController.setCurrentController(this)
        try {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.warn("ExoPlayerController_d", " //// start() -> prepareAsync() ")
            }
            stateReceiver.addState(1024)
            // prepareAsync returns false when it defers to the surface or is already busy, and
            // playWhenReady is forced only when it returns true. A PrepareException (no source,
            // empty URL) is caught below, so start() returns without rethrowing.
            if (prepareAsync()) {
                exoPlayer?.let {
                    if (!it.isPlayWhenReady()) {
                        exoPlayer?.getPlayer()?.setPlayWhenReady(true)
                    }
                }
                getNotifier().notifyOnLoading(true)
            }

        } catch (e: PrepareException) {
            e.printStackTrace()
        }
    }

    /**
     * Always stops with clearing requested; stopPlayer decides between suspending and a full stop.
     */
    override fun stop(): Boolean {
        return stopPlayer(true)
    }

    /**
     * 更新 Buffer 状态
     */
    private fun updateBufferingState() {
        // Checks ExoPlayer's real playback state through checkBuffering and then sends a buffering
        // start or end with playWhenReady false; onRenderedFirstFrame calls it.
        if (checkBuffering()) {
            onBufferingStart(getCurrentPosition(), false)
        } else {
            onBufferingEnd(false)
        }
    }

    /**
     * With a URL map, the entry for resolution wins. Otherwise the first entry in the map's
     * iteration order is used and resolution becomes its key, so later calls return the same URL.
     * Example: map {K: a} with resolution VIDEO_720 returns a and sets resolution to K. An empty
     * map returns null, and only a null map falls back to dataSource.url.
     */
    private fun findUrlToPlay(): String? {
        dataSource?.let { dataSource ->
            dataSource.getUrlMap()?.let { allSource ->
                // 优先指定的分辨率的数据
                allSource[resolution]?.let {
                    return it
                }

                // 找不到就取第一个
                var url: String? = null
                allSource.entries.firstOrNull()?.let {
                    url = it.value
                    resolution = it.key
                }
                return url
            }
            return dataSource.url
        }

        return null
    }

    /**
     * Needs mediaSourceFactory from initMediaSource first, since the !! throws otherwise. Each
     * call builds a new SimpleExoPlayer and then reapplies seek mode, selector, repeat mode, speed
     * and view attachment, because the new player has none of them.
     */
    private fun initMediaPlayer() {
        // 创建 mExoPlayer
        val player: SimpleExoPlayer = ExoPlayerFactory.createPlayer(appContext,
                                                         mediaSourceFactory!!)
        if (exoPlayer == null) {
            exoPlayer = MTExoPlayer(this)
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.error("ExoPlayerController_d", "MTExoPlayer is null, recreate")
            }
        }

        exoPlayer?.setPlayer(player)
        // setExactSeekEnable returns early when the flag does not change, so a fresh player may
        // get no seek parameters here; onPrepared sets them in every case.
        setExactSeekEnable(exactSeek)

        initPlayerSelector()

        // 设置循环模式
        exoPlayer?.withPlayer { player ->
            when (loopMode) {
                0 -> {
                    player.setRepeatMode(1)
                }

                1, 2 -> {
                    player.setRepeatMode(0)
                }
            }
        }

        //设置视频播放倍数
        exoPlayer?.withPlayer { player ->
            if (playbackSpeed > 0f && playbackPitch > 0) {
                val playbackParameters = PlaybackParameters(playbackSpeed, playbackPitch)
                player.setPlaybackParameters(playbackParameters)
            }
        }

        // 设置渲染视图
        exoPlayer?.withPlayer { exoPlayer ->
            playerView?.attachPlayer(exoPlayer)
        }
    }

    /**
     * 准备MediaSource
     */
    private fun initMediaSource(url: String) {
        // The url is used only for logging; a new factory replaces the old one on every call,
        // after initOptions so the current connectTimeout reaches it.
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.error("ExoPlayerController_d", "initMediaSource:   url=$url")
        }
        initOptions()
        mediaSourceFactory =
                ExoPlayerFactory.createMediaSourceFactory(appContext,
                                     connectTimeout,
                                     readTimeout)
    }

    private fun initOptions() {
        // With no option set, a default one is built and the timeout, buffer and seek fields keep
        // their current values.
        if (playerOption == null) {
            playerOption = MediaPlayerOption.Builder().build()
        } else {
            playerOption?.let { option ->
                option.getOptions()?.let { array ->
                    // max-buffer-size
                    val size = array.get(4)?.get("max-buffer-size") ?: 0L
                    if (size > maxBufferSize) {
                        maxBufferSize = size
                    }

                    // exact-seek
                    exactSeek = 1L == array.get(4)?.get("exact-seek")

                    // realtime-stream
                    realtimeStream = 1L == array.get(4)?.get("realtime-stream")

                    // timeout
                    val timeout = array.get(4)?.get("timeout") ?: 10 * 1000L
                    // Timeouts under 10 s are raised to 10 s: 5000 gives 10000, 15000 stays 15000,
                    // and a missing key gives 10000.
                    connectTimeout = if (timeout >= 10 * 1000L) {
                        timeout
                    } else {
                        10 * 1000L  // used default
                    }
                }

                // validate() runs after the fields above are read, so it cannot change what was
                // copied into them.
                option.validate()

                if (VideoPlayerLog.isEnabled()) {
                    VideoPlayerLog.warn("ExoPlayerController_d", "initOptions() -> mPlayerOption=$playerOption")
                }
            }
        }
    }

    /**
     * Mirrors ExoPlayer's playWhenReady into the flags. false adds 8 after removing 128, 512 and
     * 4, and notifies pause unless already paused. true acts only when prepared and not yet
     * playing: it removes 16, 512 and 8 and adds 4.
     */
    private fun onPlayStateChanged(changeToPlayState: Boolean) {
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.info("ExoPlayerController_d",
                             "----- onPlayStateChanged() -> current player state:${stateReceiver.getStateName()}" +
                                     " and changeToPlayState:${changeToPlayState} ")
        }

        if (!changeToPlayState) {

            // 处于 暂停 状态
            if (!isPaused()) {
                stateReceiver.removeState(128)
                stateReceiver.removeState(512)
                stateReceiver.removeState(4)
                stateReceiver.addState(8)

                VideoPlayerLog.warn("ExoPlayerController_d", "////// PS_PAUSED ${stateReceiver.getStateName()}")
                listenerManager.getNotifier().notifyPaused()
            }
        } else {
            // 处于 播放 状态

            // 没有在播放中 , 并且已经准备好
            if (!isPlaying() && isPrepared()) {
                // Completion is read before flag 16 is removed, so the started notice can say this
                // start is a replay.
                val isCompleted =
                        stateReceiver.isCompleted()
                stateReceiver.removeState(16)
                stateReceiver.removeState(512)
                stateReceiver.removeState(8)
                stateReceiver.addState(4)

                // The started notice waits for a rendered frame; before that, onRenderedFirstFrame
                // sends the first start itself.
                if (isPrepared() && stateReceiver.hasRenderedFirstFrame()) {
                    if (VideoPlayerLog.isEnabled()) {
                        VideoPlayerLog.info("ExoPlayerController_d", "notifyVideoStarted isCompleted ?${isCompleted}")
                    }
                    listenerManager.getNotifier().notifyVideoStarted(false, isCompleted)
                } else {
                    if (VideoPlayerLog.isEnabled()) {
                        VideoPlayerLog.warn("ExoPlayerController_d", "Don't notifyVideoStarted !!!")
                    }
                }

                // seek
                playerSelector?.let { selector ->
                    selector.getMediaPlayer()?.let {
                        startVideoProgressThread(seekToTime)
                    }
                }
            }
        }
    }

    /**
     * 释放播放器
     */
    private fun releasePlayer() {
        // The player is released and then cleared, and the selector dropped, so the next
        // initPlayerSelector builds a new one; lastPlayerSelector keeps the old reference.
        exoPlayer?.release()
        exoPlayer?.setPlayer(null)
        playerSelector = null
    }

    /**
     * 切换清晰度的时候，只改变MediaSource
     */
    private fun switchMediaSource(url: String) {
        // Keeps the current position across the switch: it builds the new source, seeks to the old
        // item's position and prepares again. The factory is built only if none exists, so it
        // keeps the options read when it was built.
        if (mediaSourceFactory == null) {
            initMediaSource(url)
        }
        val mediaItem = MediaItem.fromUri(url)
        val mediaSource = mediaSourceFactory!!.createMediaSource(mediaItem)
        exoPlayer?.withPlayer {
            it.setMediaSource(mediaSource)
            it.seekTo(getCurrentPosition())
            it.prepare()
        }
    }

    /**
     * After a seek, playback resumes only if the state still says playing, and playWhenReady stays
     * false while the app is in the background.
     */
    override fun onSeekProcessed(player: SimpleExoPlayer) {
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.debug("ExoPlayerController_d", "//// onPlayerSeekComplete  player state is ${getStateName()}")
        }
        progressHandler?.onSeekComplete()
        listenerManager.getNotifier().notifyOnSeekComplete(exactSeek)
        exoPlayer?.withPlayer { player ->
            if (stateReceiver.isPlaying()) {
                player.setPlayWhenReady(!MediaPlayerAppUtils.isInBackground(appContext))
            }
        }
    }

    /**
     * The rotation ExoPlayer did not apply is stored and passed to the view, which has to rotate
     * the output itself.
     */
    override fun onVideoSizeChanged(player: SimpleExoPlayer,
                                    width: Int,
                                    height: Int,
                                    unappliedRotationDegrees: Int,
                                    pixelWidthHeightRatio: Float) {
        playerView?.setVideoSize(width, height)
        videoRotation = unappliedRotationDegrees
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.debug("LOG", "onPlayerSizeChanged $width $height $unappliedRotationDegrees")
        }
        playerView?.setVideoRotation(videoRotation)
        listenerManager.getNotifier().notifyVideoSizeChanged(width, height)
    }

    /**
     * Switches the source only outside a transition and when the resolution really changes,
     * notifying before the switch. Otherwise it just records the resolution for the next
     * findUrlToPlay. The result is true in every case.
     */
    override fun updateVideoResolution(videoResolution: VideoResolution): Boolean {
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.debug("ExoPlayerController_d", "period preload updateVideoResolution $resolution $videoResolution ${isInTransition()}")
        }
        if (!isInTransition() && videoResolution != resolution) {
            getNotifier().notifyVideoResolutionChanged(videoResolution)
            resolution = videoResolution
            // If the new resolution has no entry in the map, findUrlToPlay falls back to the first
            // entry and overwrites resolution again.
            val backupUrl = findUrlToPlay()
            backupUrl?.let { url ->
                switchMediaSource(url)
            }
            return true
        } else {
            resolution = videoResolution
            return true
        }
    }

    /**
     * Only disabling changes the live player, to CLOSEST_SYNC; enabling just stores the flag,
     * which onPrepared turns into EXACT at the next prepare.
     */
    override fun setExactSeekEnable(enable: Boolean) {
        if (exactSeek == enable) {
            return
        }

        exactSeek = enable
        exoPlayer?.withPlayer {
            if (!enable) {
                it.setSeekParameters(SeekParameters.CLOSEST_SYNC)
            }
        }
    }

    /**
     * Returns true only when the player was really prepared. It returns false when already
     * preparing, when already prepared (unless handed over), when there is no factory, or when the
     * surface is not ready. In the surface cases flag 0x800 is set and onSurfaceTextureAvailable
     * finishes the prepare.
     */
    @Throws(PrepareException::class)
    override fun prepareAsync(): Boolean {
        if (isPreparing()) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.debug("ExoPlayerController_d",
                                 "prepareAsync not work ! already preparing !")
            }
            return false
        }
        if (isPrepared() && !fromDifferentPlayer) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.debug("ExoPlayerController_d",
                                 "prepareAsync not work ! is prepared !")
            }
            return false
        }

        val source
                = dataSource
                ?: throw PrepareException(" Need call 'setDataSource()' first !")

        val url = findUrlToPlay()
        // An empty URL sends an error through the notifier before throwing, so listeners learn of
        // it even though start() swallows the exception.
        if (TextUtils.isEmpty(url)) {
            getNotifier().notifyOnError(0L, 404, -111111)
            throw PrepareException("url is empty !")
        }

        // 准备 mMediaSource
        initMediaSource(url!!)
        if (mediaSourceFactory == null) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.debug("ExoPlayerController_d",
                                 "prepareAsync not work ! mMediaSource is null!")
            }
            return false
        }

        // 准备 mExoPlayer
        initMediaPlayer()

        // 设置数据源
        playerView?.setDataSource(source)

        // 设置回调
        bindPlayerCallbacks()

        // 设置状态
        getNotifier().notifyOnPrepareStart(
                playerSelector
        )
        val wasAttachSurface = stateReceiver.hasRenderedFirstFrame()
        // By this point the player exists and callbacks are bound. An invisible view gets flag
        // 0x800 (the 2048 that start() waits on) and is made visible, and the prepare waits for
        // onSurfaceTextureAvailable.
        if (!isSurfaceVisible()) {
            val view = playerView
            if (view != null
                    && view.getView() != null) {
                stateReceiver.setState(stateReceiver.getPlayState() or 0x800)
                playerView?.getView()?.visibility = View.VISIBLE
                // setState replaced every flag above, so the rendered flag is put back.
                if (wasAttachSurface) {
                    stateReceiver.addState(4096)
                }
                return false
            }
        }
        val view = playerView
        if (view != null
                && !view.isSurfaceAvailable()) {
            stateReceiver.setState(stateReceiver.getPlayState() or 0x800)
            if (wasAttachSurface) {
                stateReceiver.addState(4096)
            }
            return false
        }

        // 是否需要重新刷新状态
        val needStatePlayWhenReady =
                stateReceiver.getPlayState() == 0 && exoPlayer?.isPlayWhenReady() ?: false
        // Setting 1 wipes every other flag, including the pending start 1024 and the pause request
        // 512.
        stateReceiver.setState(1)
        // 已经渲染过，初始化标记
        if (wasAttachSurface) {
            stateReceiver.addState(4096)
        }

        // Start time for the prepare duration logged in onPrepared.
        prepareStartTime = System.currentTimeMillis()

        // 准备进度更新
        progressHandler?.setTimeBegin(seekToTime)

        exoPlayer?.withPlayer { player ->
            val mediaItem = MediaItem.fromUri(findUrlToPlay()!!)
            player.setMediaSource(
                    mediaSourceFactory!!.createMediaSource(
                            mediaItem
                    )
            )
        }
        exoPlayer?.startPrepare()
        // The bridge is attached after prepare starts; reset and stopInternal undo it with
        // ProxyExoPlayerBridge.stop.
        exoPlayer?.let { ProxyExoPlayerBridge.attach(it) }
        // start
        if (needStatePlayWhenReady) {
            getNotifier().notifyOnLoading(true)
        }
        return true
    }

    /**
     * The current position is clamped into [0, duration] only for the seek notification: -5
     * becomes 0, and 12000 with duration 10000 becomes 10000. When duration is unknown (0), every
     * position becomes 0.
     */
    override fun seekTo(msec: Long, exactSeek: Boolean) {
        // 手动拖动进度时，重置进度条的变量
        progressHandler?.setTimeBegin(msec)
        val fixCurrentPosition = getCurrentPosition().let {
            if (it < 0L) 0L else it
        }.let {
            if (it > getDuration()) getDuration() else it
        }

        if (VideoPlayerLog.isEnabled()) VideoPlayerLog.log("will seekTo $msec from $fixCurrentPosition")

        // An exact seek mutes buffering handling until a later seekTo call with exactSeek false.
        seeking = exactSeek
        var hasSeekTo = false

        // When the player is missing, busy, stopped or preparing, the target goes into seekToTime
        // for onPrepared; otherwise it is sent to ExoPlayer at once. Both branches differ only in
        // the flag passed to the notifier.
        if (exactSeek) {
            if (exoPlayer == null || stateReceiver.isBusy() || stateReceiver.isStopped() || stateReceiver.isPreparing()) {
                seekToTime = msec
            } else {
                listenerManager.getNotifier().notifyOnSeekToTime(msec, fixCurrentPosition, true)
                exoPlayer?.withPlayer { it.seekTo(msec) }
                if (VideoPlayerLog.isEnabled()) VideoPlayerLog.log("notifyOnSeekToTime !!")
                hasSeekTo = true
            }
        } else {
            if (exoPlayer == null || stateReceiver.isBusy() ||
                    stateReceiver.isStopped() || stateReceiver.isPreparing()) {
                seekToTime = msec
            } else {
                listenerManager.getNotifier().notifyOnSeekToTime(msec, fixCurrentPosition, false)
                exoPlayer?.withPlayer { it.seekTo(msec) }
                if (VideoPlayerLog.isEnabled()) VideoPlayerLog.log("notifyOnSeekToTime !!")
                hasSeekTo = true
            }
        }
        // Only an issued seek clears the pending target; a stored one survives until onPrepared
        // uses it.
        if (hasSeekTo) {
            seekToTime = 0L
        }
    }

    override fun isPlayerBusy(): Boolean {
        return stateReceiver.isBusy()
    }

    /**
     * Reports success in every case. In a transition nothing happens. While preparing, the pending
     * start 1024 is swapped for 0x200 (512), the flag onPlayStateChanged removes. The real pause
     * comes back through onPlayerStateChanged when playWhenReady turns false.
     */
    override fun pause(): Boolean {
        if (VideoPlayerLog.isEnabled()) VideoPlayerLog.info("ExoPlayerController_d", "----- pause() -> ${stateReceiver.getStateName()} ----")
        return if (isInTransition()) {
            return true
        } else {
            if (stateReceiver.isPreparing()) {
                // 正在 prepare 中，标记当前状态。等 prepared 之后再暂停
                stateReceiver.removeState(1024)
                stateReceiver.setState(stateReceiver.getState() or 0x200)
            }
            exoPlayer?.withPlayer { player ->
                player.setPlayWhenReady(false)
            }
            true
        }
    }

    override fun isSeekable(): Boolean {
        return true
    }

    /**
     * Tears down the player but keeps the data source, options and factory, so a later start() can
     * prepare again; the pending seek is dropped and exactSeek goes back to true. The finally
     * block releases player and state even if stopping the bridge throws. Returns false only when
     * the wrapper is null.
     */
    fun reset(
            isDestroy: Boolean
    ): Boolean {
        seekToTime = 0L
        exactSeek = true
        val isRendered = stateReceiver.hasRenderedFirstFrame()
        stopVideoProgressThread()
        exoPlayer?.let {
            try {
                ProxyExoPlayerBridge.stop(it)
                if (audioFocusEnabled) {
                    audioFocusManager.abandonAudioFocus()
                }
                if (VideoPlayerLog.isEnabled()) {
                    VideoPlayerLog.debug("ExoPlayerController_d", "MediaPlayer.stop() ")
                }
            } finally {
                stateReceiver.setState(0)
                if (isRendered) {
                    stateReceiver.addState(4096)
                }
                if (VideoPlayerLog.isEnabled()) {
                    VideoPlayerLog.debug("ExoPlayerController_d", "getNotifier().notifyOnDestroy ")
                }
                releasePlayer()
                stateReceiver =
                        InnerMediaPlayerStateReceiver()
                // isDestroy false (the restart and error paths) keeps callbacks, listeners and
                // keep-screen-on as they are.
                releaseResources(isDestroy)
            }
        } ?: run {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.warn("ExoPlayerController_d", "_reset() failed ! mExoPlayer is null")
            }
            return false
        }
        return true
    }

    /**
     * Allows one automatic restart until the counter is reset: the first call moves it from 0 to 1
     * and goes on, the second moves it from 1 to 2 and returns false. The position is read before
     * reset clears the player.
     */
    fun restart(): Boolean {
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.warn("ExoPlayerController_d", "_restart()")
        }
        val player = exoPlayer ?: return false
        if (++restartCount > 1) {
            return false
        }
        val currentTime = player.getCurrentPosition()
        reset(false)
        // seekTo either seeks at once or keeps the time in seekToTime, depending on the new state.
        if (currentTime > 0L) {
            seekTo(currentTime, false)
        }
        return true
    }

    /**
     * isStop true is a full stop, ending with releaseResources(true) in finally. isStop false is
     * the suspend path: it only notifies a non-final stop and pauses if the view's context is in
     * the background. Only the full stop returns true.
     */
    fun stopInternal(isStop: Boolean,
                     isUserAction: Boolean): Boolean {
        seekToTime = 0L
        exactSeek = true
        lastPlaybackState = -1
        var currentPosition = getCurrentPosition()
        val duration = getDuration()
        // A position past a known duration is capped: 10500 with duration 10000 becomes 10000; a
        // duration of 0 (unknown) skips this.
        if (duration >= 1L && currentPosition > duration) {
            currentPosition = duration
        }
        stopVideoProgressThread()

        if (exoPlayer == null) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.warn("ExoPlayerController_d",
                                 "_stop() failed ! mExoPlayer is null , mPlayerView=$playerView")
            }
            return false
        }

        var stopped = false
        try {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.verbose("ExoPlayerController_d",
                                 "########### _stop[$isStop] , current=$currentPosition,duration=$duration, playerState=${stateReceiver.getStateName()},source = $dataSource" +
                                         "\n callStack=${Log.getStackTraceString(Throwable())}")
            }

            if (isStop) {

                if (!stateReceiver.isStopped()) {
                    // The state name is captured before the state is wiped, for the statistics
                    // sent below.
                    val playerState = getStateName()
                    unbindPlayerCallbacks()
                    completed = false

                    // After the cap above, this is reached only when getDuration() gave 0. The
                    // overflow is reported, and the position passed on ends no larger than the
                    // duration.
                    if (currentPosition > duration) {
                        listenerManager.getNotifier().notifyPositionOverflow(currentPosition, duration)
                        if (currentPosition / VideoProgressHandler.NANOS_PER_MILLI > 0L) {
                            currentPosition /= 1000
                        }
                        // 若更新当前时间后仍然超过视频的duration则设置当前时间为视频的duration
                        if (currentPosition > duration) {
                            currentPosition = duration
                        }
                    }

                    exoPlayer?.let { ProxyExoPlayerBridge.stop(it) }
                    if (audioFocusEnabled) {
                        audioFocusManager.abandonAudioFocus()
                    }
                    stateReceiver.setState(0)
                    listenerManager.getNotifier().notifyStopped(currentPosition, duration, true)
                    // Statistics go out only when the caller marks the stop as a user action;
                    // stop() always does.
                    if (isUserAction) {
                        sendStatistics(currentPosition, duration, false, true, playerState)
                    }

                    //  关闭进度
                    getNotifier().notifyProgressStop(currentPosition, duration)

                    // The selector is kept in temp because releasePlayer sets the field to null,
                    // and the global reference manager still needs it.
                    val temp = playerSelector
                    releasePlayer()
                    stateReceiver = InnerMediaPlayerStateReceiver()
                    GlobalMTPlayerRefManager.release(temp)
                    // 重置质量统计器
                    qualityStatistics.reset()
                    proxyError = null
                    // 取消错误回调注册
                    val originalUrl
                            = dataSource?.getOriginalUrl()
                    // Unregisters with the same original URL that setDataSource registered under;
                    // without a URL nothing is removed.
                    if(!TextUtils.isEmpty(originalUrl)){
                        val chaosCoreService = ChaosCoreService.getInstance()
                        chaosCoreService.unregisterErrorCallback(originalUrl)
                        if (VideoPlayerLog.isEnabled()) {
                            VideoPlayerLog.warn("ExoPlayerController_d",
                                             "unRegisterErrorCallback success.")
                        }
                    } else {
                        if (VideoPlayerLog.isEnabled()) {
                            VideoPlayerLog.warn("ExoPlayerController_d",
                                             "unRegisterErrorCallback fail. original url is empty.")
                        }
                    }
                }
                stopped = true
            } else {
                // The suspend path keeps the player, state and callbacks, and only tells listeners
                // playback stopped without clearing.
                listenerManager.getNotifier().notifyStopped(currentPosition, duration, false)

                // 如果是后台播放，暂停
                playerView?.getView()?.let { view ->
                        view.context?.let {
                            if (MediaPlayerAppUtils.isInBackground(it)) {
                                pause()
                                exoPlayer?.onPlayerStateChanged(true, 8)
                            }
                        }
                }
            }
        } finally {
            // Resources are released on a full stop even if an exception left the try block early.
            if (isStop) {
                // 释放资源
                releaseResources(true)
            }
        }
        return stopped
    }

    /**
     * An existing selector is reused and pointed at the current wrapper and controller. The audio
     * focus manager is passed only while focus handling is enabled, and lastPlayerSelector keeps
     * the selector after releasePlayer clears playerSelector.
     */
    fun initPlayerSelector() {
        if (playerSelector == null) {
            playerSelector = MediaPlayerSelector(exoPlayer, this)
        } else {
            playerSelector?.setExoPlayer(exoPlayer)
            playerSelector?.setController(this)
        }
        playerSelector?.setAudioFocusManager(if (audioFocusEnabled) {
            audioFocusManager
        } else {
            null
        })

        lastPlayerSelector = playerSelector
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.info("ExoPlayerController_d", "init mPlayerSelector -> mPlayerSelector=$playerSelector")
        }
    }

    /**
     * The 4096 test is exact equality: a state with the rendered flag plus any other flag is not a
     * transition.
     */
    fun isInTransition(): Boolean {
        return stateReceiver.isStopped()
                || stateReceiver.isDestroying()
                || stateReceiver.getState() == 4096
    }

    override fun isPlaying(): Boolean {
        return stateReceiver.isPlaying()
    }

    fun getStateReceiver(): MediaPlayerStateReceiver {
        return stateReceiver
    }

    fun isPrepared(): Boolean {
        return stateReceiver.isPrepared()
    }

    override fun isPaused(): Boolean {
        return stateReceiver.isPaused()
    }

    /**
     * With no wrapper it stops progress, sends a zero stop unless already stopped, and returns
     * false. Otherwise it suspends when the resume object allows it and is suspending, and stops
     * fully in all other cases. Either way restartCount goes back to 0, so one automatic restart
     * is allowed again.
     */
    override fun stopPlayer(isNeedClearState: Boolean): Boolean {
        if (exoPlayer == null) {
            stopVideoProgressThread()
            if (!stateReceiver.isStopped()) {
                listenerManager.getNotifier()
                        .notifyStopped(0L, 0L, false)
            }
            restartCount = 0
            return false
        }

        try {
            val needSuspend = getResume()?.canSuspend(this) == true
                    && getResume()?.isSuspend() == true
            return if (needSuspend) {
                stopInternal(false, isNeedClearState)
            } else {
                stopInternal(true, isNeedClearState)
            }
        } finally {
            restartCount = 0
        }
    }

    /**
     * Negative durations, including ExoPlayer's unset-time constant, and a missing wrapper all
     * give 0, so callers see 0 for an unknown duration.
     */
    override fun getDuration(): Long {
        var duration = 0L
        exoPlayer?.withPlayer { duration = it.duration }
        if (duration < 0 || (duration == -9223372036854775807L)) {
            duration = 0
        }
        return duration
    }

    override fun getDataSource(): PlayerUrlDataSource? {
        return dataSource
    }

    override fun setPlayerOption(playerOption: MediaPlayerOption?) {
        this.playerOption = playerOption
    }

    override fun setVolume(volume: Float) {
        exoPlayer?.withPlayer { it.setVolume(volume) }
    }

    /**
     * Only adds flag 32 when ExoPlayer reports playback state 2 and never removes it;
     * onBufferingEnd clears it. The result is the receiver's own buffering answer.
     */
    fun checkBuffering(): Boolean {
        if (!stateReceiver.isBuffering()) {
            exoPlayer?.getPlaybackState()?.let {
                // 2: 缓冲中
                if (2 == it) {
                    stateReceiver.addState(32)
                }
            }
        }
        return stateReceiver.isBuffering()
    }

    override fun getNotifier(): Notifier {
        return listenerManager.getNotifier()
    }

    /**
     * Without a view or its backing View, the surface counts as not visible, which sends
     * prepareAsync straight to its surface-available check.
     */
    fun isSurfaceVisible(): Boolean {
        if (playerView == null || playerView!!.getView() == null) {
            return false
        }
        return playerView?.getView()?.visibility == View.VISIBLE
    }

    override fun getStateName(): String {
        return stateReceiver.getStateName()
    }

    override fun isPreparing(): Boolean {
        return stateReceiver.isPreparing()
    }

    /**
     * Runs once per completion: while the complete flag is set, later calls return early. It
     * counts the play and closes any open buffering, then acts on loopMode.
     */
    fun onCompletion() {
        if (isComplete()) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.warn("ExoPlayerController_d", " //// onCompletion ignore ")
            }
            return
        }

        progressHandler?.onComplete()
        completed = true
        playCount.getAndAdd(1)
        if (checkBuffering()) {
            onBufferingEnd(false)
        }

        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.debug("ExoPlayerController_d", " //// onCompletion playCount is ${playCount.get()}"
                    + ", LoopMode=$loopMode" + ", state ->${stateReceiver.getStateName()}")
        }

        when (loopMode) {
            0 -> {
                // Both branches add the complete flag and notify; the interceptor only decides
                // whether the automatic replay below follows.
                if (getListenerManager().getOnCompleteInterceptor()?.intercept() == true) {
                    stateReceiver.addState(16)
                    listenerManager.getNotifier().notifyComplete()
                } else {
                    stateReceiver.addState(16)
                    listenerManager.getNotifier().notifyComplete()

                    // Replay happens only when not paused: the complete flag is cleared, a start
                    // is reported (video or audio form by playerMode), and start() finds the
                    // player prepared and keeps playWhenReady set.
                    if (!isPaused()) {
                        stateReceiver.removeState(16)
                        if (playerMode == 0) {
                            if (VideoPlayerLog.isEnabled()) {
                                VideoPlayerLog.debug("ExoPlayerController_d", "notifyVideoStarted firstPlay?${stateReceiver.isFirstStart()}")
                            }
                            listenerManager.getNotifier().notifyVideoStarted(stateReceiver.isFirstStart(), true)
                        } else {
                            listenerManager.getNotifier().notifyVideoToStart(stateReceiver.isFirstStart(), true)
                        }
                        start()
                    }
                }
            }

            else -> {
                // Modes 1 and 2: the playing flag is dropped before pause(), and complete is set
                // last so the pause path cannot clear it.
                // pause() goes first: ExoPlayer reports the rewind's state change (still playing)
                // and its seek before a later pause, and the seek callback would resume playback.
                stateReceiver.removeState(4)
                pause()
                // Only mode 1 rewinds to 0; mode 2 stays at the end position.
                if (loopMode == 1) {
                    seekTo(0, false)
                }
                stateReceiver.addState(16)
                listenerManager.getNotifier().notifyComplete()
            }
        }
    }

    override fun isComplete(): Boolean {
        return stateReceiver.isCompleted()
    }

    override fun setMute(isMute: Boolean) {
        exoPlayer?.setMute(isMute)
    }

    /**
     * A plain source is wrapped with its url used for both fields. The weak ErrorCallback is
     * registered under the original URL and removed in stopInternal. Nothing is prepared here;
     * start() does that.
     */
    override fun setDataSource(dataSource: UrlDataSource) {
        this.dataSource = if (dataSource is PlayerUrlDataSource)
            dataSource
        else
            PlayerUrlDataSource(dataSource.url, dataSource.url)
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.debug("ExoPlayerController_d", "setDataSource ${this.dataSource}")
        }
        // 统计播放地址的类型
        PlayerUrlStatistics.record(this.dataSource)

        val originalUrl = this.dataSource?.getOriginalUrl()
        if (!TextUtils.isEmpty(originalUrl)) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.debug("ExoPlayerController_d",
                                 "registerErrorCallback success.")
            }
            val chaosCoreService = ChaosCoreService.getInstance()
            chaosCoreService.registerErrorCallback(originalUrl,
                                   errorCallback)
        } else {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.warn("ExoPlayerController_d",
                                 "registerErrorCallback fail. original url is empty.")
            }
        }
    }

    /**
     * Item transitions count as completion; the ended branch of onPlayerStateChanged also routes
     * through here.
     */
    override fun onMediaItemTransition(player: SimpleExoPlayer) {
        onCompletion()
    }

    /**
     * 通过观察者模式发送一个统计信息
     */
    fun sendStatistics(currentTimeMs: Long,
                       duration: Long,
                       isOnlyDurationStatic: Boolean,
                       canStaticPlayProcess: Boolean,
                       playerState: String) {
        // Without a wrapper no statistics are sent.
        if (exoPlayer == null) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.error("ExoPlayerController_d", "!!!!!!! onStatistics ignore ")
            }
            return
        }

        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.verbose("ExoPlayerController_d", "onStatistics! currentTimeMs=$currentTimeMs,duration=$duration")
        }

        listenerManager.getNotifier().notifyStatistics(isOnlyDurationStatic,
                                                      canStaticPlayProcess,
                                                      duration,
                                                      currentTimeMs,
                                                      playerState)
    }

    /**
     * Called from prepareAsync after the new player is set, so the listeners attach to that
     * player; unbindPlayerCallbacks undoes all three steps.
     */
    fun bindPlayerCallbacks() {
        playerView?.addSurfaceValidCallback(this)
        exoPlayer?.bindVideoListener(this)
        exoPlayer?.registerListeners()
    }

    /**
     * Mutes, stops progress, zeroes the counters and clears the handover flag. With isDestroy it
     * also unbinds callbacks, releases the listener manager and turns keep-screen-on off. Without
     * it, the rendered flag is kept after the state is wiped.
     */
    fun releaseResources(isDestroy: Boolean) {
        exoPlayer?.setMute(true)
        stopVideoProgressThread()
        playCount.set(0)
        seekCount.set(0)
        val hasRendered = stateReceiver.hasRenderedFirstFrame()
        fromDifferentPlayer = false
        if (isDestroy) {
            unbindPlayerCallbacks()
            (listenerManager as InnerListenerManagerImpl).release()
            updateViewPlayState(false)
        }
        getResume()?.clear()
        stateReceiver.setState(0)
        if (!isDestroy && hasRendered) {
            stateReceiver.addState(4096)
        }
    }

    override fun getResume(): MediaPlayerResume? {
        return resume
    }

    /**
     * Every callback first syncs play and pause flags, keep-screen-on and the progress handler
     * with playWhenReady, and only then handles playback state 2 (buffering start), 3 (buffering
     * end) or 4 (ended).
     */
    override fun onPlayerStateChanged(player: SimpleExoPlayer, playWhenReady: Boolean, playbackState: Int) {
        onPlayStateChanged(playWhenReady)
        updateViewPlayState(playWhenReady)

        if (playWhenReady) {
            progressHandler?.start()
        } else {
            progressHandler?.pause()
        }

        when (playbackState) {
            // 缓冲中
            2 -> {
                if (VideoPlayerLog.isEnabled()) {
                    VideoPlayerLog.debug("ExoPlayerController_d", "//// buffering start ...")
                }
                onBufferingStart(player.currentPosition, true)
            }

            // 就绪
            3 -> {
                if (VideoPlayerLog.isEnabled()) {
                    VideoPlayerLog.debug("ExoPlayerController_d", "//// buffering end ...")
                }
                onBufferingEnd(true)
            }

            // 播放结束
            4 -> {
                // An ended report during prepare is ignored and does not update lastPlaybackState.
                if (isPreparing()) {
                    if (VideoPlayerLog.isEnabled()) {
                        VideoPlayerLog.debug("ExoPlayerController_d", "//// STATE_ENDED  ignore")
                    }
                    return
                }
                if (VideoPlayerLog.isEnabled()) {
                    VideoPlayerLog.debug("ExoPlayerController_d",
                                     "//// STATE_ENDED  lastPlayState=$lastPlaybackState " +
                                             ",playbackState=$playbackState, count=${player.repeatMode}")
                }
                // Ended is forwarded unless it repeats the last handled state while the complete
                // flag is still set. Example: last -1 forwards; a second ended while complete is
                // skipped; once start() clears the flag, the next ended forwards again.
                if (lastPlaybackState != playbackState || !isComplete()) {
                    onMediaItemTransition(player)
                }
                lastPlaybackState = playbackState
            }
        }
    }

    fun resetRestartCount() {
        restartCount = 0
    }

    /**
     * Surface 可用
     */
    override fun onSurfaceTextureAvailable() {
        // The player is attached to the view and the surface every time a surface arrives, whether
        // or not a prepare is waiting.
        exoPlayer?.withPlayer { exoPlayer ->
            playerView?.attachPlayer(exoPlayer)
            attachSurface()
        }

        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.debug("ExoPlayerController_d", "onSurfaceTextureAvailable ! player current state is ${getStateReceiver().getStateName()}")
        }

        // Only a prepare deferred by prepareAsync (flag 0x800, the same 2048) is finished here.
        // The flag is cleared, bit 1 is added to the play state, the rendered flag is restored,
        // and then the source is set and prepared as at the end of prepareAsync.
        if ((getStateReceiver().getState() and 0x800) != 0) {
            val hasAttachedSurfaceBefore = stateReceiver.hasRenderedFirstFrame()

            stateReceiver.removeState(2048)
            stateReceiver.setState(stateReceiver.getPlayState() or 1)

            // 已经渲染过，初始化标记
            if (hasAttachedSurfaceBefore) {
                stateReceiver.addState(4096)
            }

            if (mediaSourceFactory != null) {
                if (VideoPlayerLog.isEnabled()) {
                    VideoPlayerLog.debug("ExoPlayerController_d", "onSurfaceTextureAvailable -> prepare" +
                            ", mSeekTo = $seekToTime , mFromDifferentPlayer=$fromDifferentPlayer")
                }
                exoPlayer?.withPlayer { player ->
                    val url = findUrlToPlay()!!
                    val mediaItem = MediaItem.fromUri(url)
                    player.setMediaSource(
                            mediaSourceFactory!!.createMediaSource(
                                    mediaItem
                            )
                    )
                }

                exoPlayer?.startPrepare()
                exoPlayer?.let { ProxyExoPlayerBridge.attach(it) }
                // playWhenReady is forced when any play-state bits are set, mirroring the start
                // request that led to the deferred prepare.
                if (exoPlayer?.isPlayWhenReady() != true &&
                        stateReceiver.getPlayState() != 0) {
                    exoPlayer?.getPlayer()?.setPlayWhenReady(true)

                }

                // No loading notice when neither the state nor the player asks for playback.
                if (stateReceiver.getPlayState() == 0 &&
                        exoPlayer?.isPlayWhenReady() != true) {
                    return
                }
                // 需要重新刷新状态
                getNotifier().notifyOnLoading(true)

            } else {
                // Without a factory the deferred prepare is only logged, and the state keeps the
                // play-state bits set above.
                if (VideoPlayerLog.isEnabled()) {
                    VideoPlayerLog.warn("ExoPlayerController_d",
                                     "MediaSource is null, uri maybe not support ! " +
                                             "url=" + dataSource?.url)
                }
            }
        }
    }

    /**
     * 第一帧已经被渲染到 Surface 上
     */
    override fun onRenderedFirstFrame(player: SimpleExoPlayer) {
        // Flags are read before updateBufferingState changes them. On the first start after
        // prepare it removes 256, sends the first-start notice and starts progress from
        // seekToTime. The rendered flag 4096 is set only on the first frame, and later frames
        // return early.
        val isPrepared = stateReceiver.isPrepared()
        updateBufferingState()
        val hasRenderedBefore = stateReceiver.hasRenderedFirstFrame()
        val isFirstStart = stateReceiver.isFirstStart()
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.debug("ExoPlayerController_d", "onPlayerFirstFrameRendered state=${stateReceiver.getStateName()}")
        }

        if (isFirstStart && isPrepared) {
            stateReceiver.removeState(256)
            // 发送第一次启动播放
            listenerManager.getNotifier().notifyVideoStarted(true, false)
            // seek
            startVideoProgressThread(seekToTime)
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.warn("ExoPlayerController_d", "!!! First Start !!!")
            }
        }

        if (hasRenderedBefore) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.warn("ExoPlayerController_d", " hasRenderedBefore !!!")
            }
            return
        } else {
            stateReceiver.addState(4096)
        }

    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {
    }

    /**
     * The surface is detached from ExoPlayer so it stops rendering into a destroyed texture, and
     * flag 2048 is cleared.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
        exoPlayer?.withPlayer { it.setVideoSurface(null) }
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.warn("ExoPlayerController_d", "onSurfaceTextureDestroyed ! player current state is ${getStateReceiver().getStateName()}")
        }
        stateReceiver.removeState(2048)
        return true
    }

    /**
     * The state is captured before the flags are cleared and 128 is added. A renderer error (type
     * 1) with a restart listener resets the player and hands the restart to that listener; without
     * a listener it falls through to error and stop. Any other error tells the listener it is not
     * a renderer restart, then tries one restart of its own.
     */
    override fun onPlayerError(player: SimpleExoPlayer, error: ExoPlaybackException) {
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.error("ExoPlayerController_d",
                    "onPlayerError!!! ->  error.type=${error.type} error=$error")
        }
        val oldPlayState = stateReceiver.getState()
        if (checkBuffering()) {
            onBufferingEnd(false)
        }
        stopVideoProgressThread()

        stateReceiver.removeState(1)
        stateReceiver.removeState(256)
        stateReceiver.removeState(32)
        stateReceiver.removeState(4)
        stateReceiver.removeState(8)
        stateReceiver.removeState(16)
        stateReceiver.addState(128)

        //事件上报
        ExoEventUtils.reportError(error)

        // 1: 渲染器错误
        val isRendererError =
                error.type == 1

        // Bitrate and source-changed proxy errors are dropped here, so they are not carried on to
        // the next attempt.
        if (proxyError is BitrateNotFoundException || proxyError is SourceChangedException) {
            proxyError = null
        }

        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.error("ExoPlayerController_d",
                    "----- onError! reStart:true , controller.mProxyError:" + proxyError)
        }

        if (isRendererError) {
            val listener = listenerManager.getOnInnerWillReStartListener()
            if (listener != null) {
                // A pending seek wins while the player reports no position: seekToTime 5000 with
                // position 0 restarts at 5000.
                val currentTime = if (seekToTime > 0
                        && getCurrentPosition() <= 0) seekToTime else getCurrentPosition()
                val duration = getDuration()
                reset(false)
                unbindPlayerCallbacks()
                listener.onWillRestart(currentTime, duration,
                                      error, true,
                                      oldPlayState)
                return
            }
        } else {
            listenerManager.getOnInnerWillReStartListener()?.onWillRestart(getCurrentPosition(), getDuration(),
                                                     error, false, oldPlayState)
            // 错误重试
            if (restart()) {
                // Retry is switched off in a copy of the current options, which start() reads
                // again through prepareAsync and initOptions.
                var builder = playerOption?.newBuilder()
                if (builder == null) {
                    builder = MediaPlayerOption.Builder()
                }
                val option = builder.setRetryEnabled(false).build()
                setPlayerOption(option)
                start()
                return
            }
        }
        listenerManager.getNotifier()
                .notifyOnError(getCurrentPosition(), error.type, error.type)
        stop()
    }

    /**
     * Keep-screen-on follows playWhenReady, and only while both a view and a wrapper exist.
     */
    fun updateViewPlayState(playWhenReady: Boolean) {
        if (playerView != null
                && exoPlayer != null) {
            playerView!!.setKeepScreenOn(playWhenReady)
        }
    }

    /**
     * While an exact seek is running, buffering start is neither flagged nor notified.
     */
    fun onBufferingStart(position: Long, playWhenReady: Boolean) {
        if (!seeking) {
            stateReceiver.addState(32)
            listenerManager.getNotifier().notifyOnBufferStart(position, playWhenReady)
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.debug("ExoPlayerController_d", "//// notifyOnBufferStart ...")
            }
        }
    }

    /**
     * Flags are read before setState(2) wipes them, and rendered, buffering and playing are then
     * restored. A prepare that was in progress adds 256, notifies prepared and applies a pending
     * seek. In audio mode playback starts on its own. playWhenReady is resumed if play-state bits
     * were set before, and first-frame handling is repeated if a frame was already rendered.
     */
    override fun onPrepared(player: SimpleExoPlayer) {

        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.info("ExoPlayerController_d",
                    "onPlayerPrepared prepare time = " + (System.currentTimeMillis() - prepareStartTime))
        }

        val buffering = checkBuffering()
        val renderedBefore = stateReceiver.hasRenderedFirstFrame()
        val isPreparing = stateReceiver.isPreparing()
        val isPlaying = isPlaying()
        val playWhenReady = stateReceiver.getPlayState() != 0
        // A successful prepare allows one automatic restart again.
        resetRestartCount()
        stateReceiver.setState(2)

        // 已经渲染过，初始化标记
        if (renderedBefore) {
            stateReceiver.addState(4096)
        }
        // 同步已经 checkBuffering 状态
        if (buffering) {
            stateReceiver.addState(32)
        }
        if (isPlaying) {
            stateReceiver.addState(4)
        }

        // Seek parameters are set on every prepare, so a change made through setExactSeekEnable
        // takes effect here.
        player.setSeekParameters(if (exactSeek) SeekParameters.EXACT else SeekParameters.CLOSEST_SYNC)

        if (isPreparing) {
            stateReceiver.addState(256)

            listenerManager.getNotifier().notifyOnPrepared(playerSelector)

            // 自动 Seek
            if (seekToTime > 0) {
                seekTo(seekToTime, false)
            }
        }

        if (playerMode != 0) {
            if (1 == playerMode) {
                if (buffering) {
                    onBufferingEnd(false)
                }
                val isCompleted = stateReceiver.isCompleted()
                // 清除播放状态
                stateReceiver.removeState(256)
                stateReceiver.removeState(0)
                stateReceiver.removeState(16)

                if (!stateReceiver.isPaused()) {
                    // A completed audio session outside loop mode 0 stops here, skipping the start
                    // notice and the playWhenReady resume below.
                    if (isCompleted && loopMode != 0) {
                        return
                    }
                    stateReceiver.addState(4)
                    startVideoProgressThread(seekToTime)
                }

                // 通知上层，视频需要播放
                listenerManager.getNotifier().notifyVideoToStart(true, false)
            }
        }

        if (playWhenReady) {
            exoPlayer?.getPlayer()?.setPlayWhenReady(true)
        }

        // The rendered flag was restored above from the snapshot, so a frame drawn before a
        // re-prepare still triggers the first-start handling.
        if (stateReceiver.hasRenderedFirstFrame() && isPreparing) {
            onRenderedFirstFrame(player)
        }
    }

    /**
     * The handler is created once, starting at the larger of seekToTime and the current position
     * (seekToTime 0 and position 3200 give 3200). It is then reused until stopVideoProgressThread
     * sets it to null, and the selector is refreshed on every call.
     */
    fun startVideoProgressThread(seekPostion: Long) {
        if (progressHandler == null) {
            var seekTo = seekToTime
            exoPlayer?.withPlayer {
                seekTo = Math.max(seekToTime,
                                  it.currentPosition)
            }
            progressHandler = VideoProgressHandler(playerSelector,
                    seekTo)
            progressHandler?.setOnPlayProgressListener(progressListener)
        }

        progressHandler?.updatePlayer(playerSelector)
        progressHandler?.start()
    }

    override fun getPlayerSelector(): MediaPlayerSelector? {
        return playerSelector
    }

    /**
     * The live player changes only when the mode differs; initMediaPlayer applies the stored mode
     * to any new player.
     */
    override fun setLoopMode(mode: Int) {
        val old = loopMode
        loopMode = mode
        if (old != mode) {
            exoPlayer?.withPlayer { player ->
                if (VideoPlayerLog.isEnabled()) {
                    VideoPlayerLog.debug("ExoPlayerController_d", " setLoopMode $mode")
                }
                when (mode) {
                    0 -> {
                        player.setRepeatMode(1)
                    }

                    1, 2 -> {
                        player.setRepeatMode(0)
                    }
                }
            }
        }
    }

    override fun getListenerManager(): ListenerManager {
        return listenerManager
    }

    /**
     * While an exact seek is running, buffering end is not handled, so flag 32 stays until a later
     * call.
     */
    fun onBufferingEnd(playWhenReady: Boolean) {
        val outerSeeking = seeking
        if (!outerSeeking) {
            stateReceiver.removeState(32)
            progressHandler?.onBufferingEnd()
            listenerManager.getNotifier()
                    .notifyOnBufferEnd(playWhenReady)
        }
    }

    /**
     * Listeners are detached before stop, so no late tick reaches the controller. Setting the
     * field to null makes the next start compute a fresh start position.
     */
    fun stopVideoProgressThread() {
        progressHandler?.setOnPlayProgressListener(null)
        progressHandler?.setOnBufferListener(null)
        progressHandler?.stop()
        progressHandler = null
    }

    /**
     * Undoes bindPlayerCallbacks; stopInternal, releaseResources and the renderer-error path call
     * it.
     */
    fun unbindPlayerCallbacks() {
        playerView?.removeSurfaceValidCallback(this)
        exoPlayer?.unbindVideoListener()
        exoPlayer?.detachListeners()
    }

    /**
     * Without a wrapper the position is 0, which seekTo and getDuration-based clamps then treat as
     * the start.
     */
    override fun getCurrentPosition(): Long {
        return exoPlayer?.getCurrentPosition() ?: 0
    }

    override fun getPlayStyle(): Int {
        return 2
    }
}
