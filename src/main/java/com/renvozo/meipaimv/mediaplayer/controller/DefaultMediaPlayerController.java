/*
 * Drives one native media player through prepare, start, pause, seek, stop and error recovery, and
 * reports each step to listeners through the listener manager's Notifier. Playback status is a
 * bitmask held in a MediaPlayerStateReceiver. Public calls set bits in it, and the native
 * callbacks in InnerMTMediaPlayerListenersImpl set and clear bits as prepare, first frame, pause,
 * play and completion arrive. The usual path is setDataSource, then start, then prepareAsync,
 * which creates a hardware or software player and binds listeners. Prepare is put off with flag
 * 0x800 until the surface exists. reset and stopInternal release the native player on a separate
 * thread and swap in a fresh receiver. A native error may trigger one restart at the same
 * position.
 */
package com.renvozo.meipaimv.mediaplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.danikula.videocache.BitrateNotFoundException;
import com.danikula.videocache.OnProxyErrorCallback;
import com.danikula.videocache.SourceChangedException;
import com.renvozo.chaos.ChaosCoreService;
import com.renvozo.chaos.dispatcher.strategy.StrategyFactory;
import com.renvozo.lib.videocache3.main.VideoResolution;
import com.renvozo.meipaimv.mediaplayer.listener.ListenerManager;
import com.renvozo.meipaimv.mediaplayer.listener.OnBufferListener;
import com.renvozo.meipaimv.mediaplayer.listener.OnInnerWillReStartListener;
import com.renvozo.meipaimv.mediaplayer.listener.OnPlayProgressListener;
import com.renvozo.meipaimv.mediaplayer.listener.OnSurfaceValidCallback;
import com.renvozo.meipaimv.mediaplayer.mediacodec.GLMediaPlayer;
import com.renvozo.meipaimv.mediaplayer.model.GlobalMTPlayerRefManager;
import com.renvozo.meipaimv.mediaplayer.model.PlayerUrlDataSource;
import com.renvozo.meipaimv.mediaplayer.model.UrlDataSource;
import com.renvozo.meipaimv.mediaplayer.model.VideoQualityStatistics;
import com.renvozo.meipaimv.mediaplayer.setting.MediaPlayerOption;
import com.renvozo.meipaimv.mediaplayer.statistics.PlayerUrlStatistics;
import com.renvozo.meipaimv.mediaplayer.util.MediaPlayerAppUtils;
import com.renvozo.meipaimv.mediaplayer.util.VideoPlayerLog;
import com.renvozo.meipaimv.mediaplayer.view.MediaPlayerView;
import com.renvozo.meipaimv.mediaplayer.view.VideoProgressHandler;
import com.renvozo.mtplayer.IMediaPlayer;
import com.renvozo.mtplayer.MTMediaPlayer;
import com.renvozo.mtplayer.PlayStatisticsFetcher;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *  The default MediaPlayerController implement class.
 *  <p>
 *  It contains the MediaPlayer control logical details.
 *  It forwards the controller invocations to it's internal Player.
 *  It also sends the play-process status to all listeners.
 *  </p>
 */
public class DefaultMediaPlayerController implements MediaPlayerController, OnSurfaceValidCallback,
        CommonPlayerController<MediaPlayerController> {

    private static final String TAG = "DefaultMediaPlayer_d";

    /**
     * 当前播放的 MediaPlayer 对象
     **/
    private MTMediaPlayer mediaPlayer;
    /**
     * 全局播放引用对象
     **/
    private MTMediaPlayer currentPlayer;
    /**
     * 播放数据源对象
     **/
    private PlayerUrlDataSource dataSource;
    /**
     * 当前体验页主机状态恢复对象
     **/
    private MediaPlayerResume resume;
    /**
     * The view can display the video.
     **/
    private final MediaPlayerView playerView;
    /**
     * 播放配置管理对象
     **/
    private MediaPlayerOption option;

    /**
     * 播放进度定时器
     **/
    private VideoProgressHandler progressHandler;
    /**
     * Wraps the current player for the progress timer and the notifier. initSelector creates it or
     * rebinds it. reset and stopInternal set it to null, so the next prepare builds a new one.
     */
    private MediaPlayerSelector selector = null;
    /**
     * Set to the selector on each initSelector call. It keeps its value when reset or stop clears
     * selector.
     */
    private MediaPlayerSelector lastSelector = null;
    /**
     * 全局状态接收器，是用于接收所有播放器状态变更的接口对象
     **/
    private MediaPlayerStateReceiver stateReceiver = new InnerMediaPlayerStateReceiver();
    /**
     * Owns the Notifier that every event goes through, plus the interceptors that can veto start
     * and completion handling. releaseController(true) releases it through the concrete type.
     */
    private InnerListenerManager listenerManager = new InnerListenerManagerImpl();
    /**
     * MediaPlayer 监听器
     **/
    private final InnerMTMediaPlayerListenersImpl mtListeners = new InnerMTMediaPlayerListenersImpl(this);
    /**
     * 播放进度监听器
     **/
    private final ProgressListenerImpl progressListener = new ProgressListenerImpl(this);

    /**
     * Holds a seek that is waiting for a ready player. seekTo stores the target here while the
     * player is null, stopped, idle or preparing. goOnPlaying, onPrepared and the first-frame
     * handler apply it and zero it. Zero means nothing is pending.
     */
    private long seekPosition;
    /**
     * Decides what onPlayerCompletion does. Any non-zero value pauses at the end, and 1 also
     * rewinds to 0. A value of 0 notifies completion and calls start() again unless the player is
     * paused. The default is 1.
     */
    private int loopMode = 1;
    /**
     * Passed to the native player by applyPlayerOption. It also decides who starts playback after
     * a prepare: with it on, the native player starts itself; with it off, start(),
     * onSurfaceTextureAvailable and goOnPlaying(!autoPlay) call start. releaseController restores
     * true.
     */
    private boolean autoPlay = true;
    /**
     * Counts completions, adding one in each onPlayerCompletion. releaseController zeroes it.
     */
    private final AtomicInteger playCount = new AtomicInteger(0);
    private final AtomicInteger resetCount = new AtomicInteger(0);
    /**
     * 当前播放速度
     */
    private float playbackRate = 1.0f;
    /**
     * 快速定位是否为精准模式
     */
    private boolean exactSeekEnabled = true;
    /**
     * isSeeking is record the flag of seek to do now
     */
    private boolean seeking = false;

    //记录 onPause 回调后上报的position
    private long pausedTime = 0;
    /*记录视频解码类型*/
    private int videoDecoder = 0;

    // 1: 没有播放视图，以音频开始渲染作为开始播放的依据
    private int decoderState = 0;
    /**
     * MTMediaPlayer 重启次数
     */
    private int restartCount = 0;
    /**
     * 视频网络质量统计
     */
    private final VideoQualityStatistics qualityStatistics = new VideoQualityStatistics();


    /**
     * -1 means not chosen yet, 1 builds a GLMediaPlayer and 0 builds an MTMediaPlayer.
     * setPlayerOption sets it, MTK CPUs force it to 0, and otherwise the first player creation
     * takes it from the option. It survives reset, so a soft decode forced after an error also
     * holds for later players.
     */
    private int decodeMode = -1;

    /**
     * Registered with ChaosCoreService under the data source's original URL in setDataSource. It
     * only stores proxy errors in proxyError, and onError reads them.
     */
    private final ErrorCallback errorCallback = new ErrorCallback(this);

    /**
     * Decoder of the most recently created player: -1 for none yet, 1 for hard, 0 for soft.
     * initMediaPlayer compares the old and new values to decide on a render view reset. onError
     * forces soft decode when this is 0.
     */
    private int currentDecoder = -1;

    /**
     * Lets `prepareAsync` and `onPrepared` run again on an already prepared receiver.
     * `releaseController` clears it.
     */
    private boolean fromDifferentPlayer = false;

    /**
     * Last error reported by the cache proxy. onError treats BitrateNotFoundException or
     * SourceChangedException here as a reason to restart and then clears it. stopInternal's
     * release path also clears it.
     */
    private Throwable proxyError;

    /**
     * Must not be an Activity, or the constructor throws. It feeds AudioFocusManager, the
     * background check in start, and the context check in onError's restart condition.
     */
    private final Context context;

    /**
     * Focus is requested in start and in a resumed deferred prepare, and abandoned in reset and
     * stopInternal. Each of these calls happens only while audioFocusEnabled is true.
     */
    private final AudioFocusManager audioFocusManager;

    private boolean audioFocusEnabled = true;

    /**
     * 视频播放进度监听器触发间隔时长 默认值：DEFAULT_INTERVAL
     */
    private int progressInterval = VideoProgressHandler.DEFAULT_INTERVAL;

    /**
     * When true, setPlayerOption takes decodeMode from a copy of the option with hard decoding
     * turned off. The field option still keeps the object that was passed in.
     */
    private boolean forceSoftDecode = false;

    /**
     * Last rotation value from onInfo case 4. The view and the listeners receive the same value.
     */
    private int videoRotation;

    /**
     * Key used to pick a URL from the data source's map. getCurrentUrl may replace it with the
     * first key of the map when no URL matches. updateVideoResolution changes it.
     */
    private VideoResolution resolution = VideoResolution.VIDEO_720;

    /**
     * Set in onPlayerCompletion and cleared in stopInternal's release path. isComplete reads the
     * receiver's bit instead of this field.
     */
    private boolean completed; // 当前视频是否已经播完标识

    /**
     * Without a view, decoderState becomes 1, so audio rendering start (onInfo case 3) counts as
     * playback start. An Activity context throws IllegalArgumentException, so callers must pass an
     * application context.
     */
    public DefaultMediaPlayerController(Context context, MediaPlayerView playerView) {
        this.playerView = playerView;
        if (playerView == null) {
            decoderState = 1;
        }

        // 绑定 controller
        if (playerView != null) {
            playerView.attachController(this);
        }
        this.context = context;
        if (context instanceof Activity) {
            throw new IllegalArgumentException("Set Application Context , not Activity!");
        }
        audioFocusManager = new AudioFocusManager(context);

        // 注册 surface 的监听器
        if (playerView != null) {
            // Registered so onSurfaceTextureAvailable can resume a prepare that was put off for
            // lack of a surface. unRegisterListeners removes it, and bindPlayerListeners adds it
            // again on every prepare.
            playerView.addSurfaceValidCallback(this);
        }
    }

    /**
     * 播放器的注销
     *
     * @param player
     */
    static void destroyMediaPlayer(MTMediaPlayer player, MediaPlayerStateReceiver receiver) {
        // Releases the native player on a new thread that runs at the caller's priority, so a slow
        // release does not block the caller. If creating the thread throws OutOfMemoryError,
        // release runs inline under the player's monitor and any Throwable is swallowed.
        // releasePlayer locks the same monitor.
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.warn(TAG, "destroyMediaPlayer: " + " player=" + player + ", receiver=" + receiver);
        }
        //in case of that is called others method later
        if (receiver != null) {
            // Adds 0x40 to the old receiver. Callers install a fresh receiver right after this, so
            // only code that still holds this old one sees the bit.
            receiver.setState(receiver.getState() | 0x40);
        }
        try {
            Thread player_thread = new Thread(() -> {
                releasePlayer(player);
            }, "thread-MTPlayerRelease");
            player_thread.setPriority(Thread.currentThread().getPriority());
            player_thread.start();
        } catch (OutOfMemoryError w) {
            try {
                synchronized (player) {
                    player.release();
                }
            } catch (Throwable e) {

            }
        }
    }

    /**
     * Picks the URL for the current resolution from the map and falls back to getUrl(). If both
     * are null and the map has entries, it takes the first entry in iteration order and switches
     * resolution to that key. Example: resolution VIDEO_720, the map holds only one other
     * resolution, and getUrl() is null; that entry's URL is returned and resolution becomes its
     * key. Returns null when there is no data source.
     */
    private String getCurrentUrl() {
        if (dataSource == null) {
            return null;
        }

        Map<VideoResolution, String> map = dataSource.getUrlMap();
        String url = dataSource.getUrl();
        if (map != null && map.containsKey(resolution)) {
            url = map.get(resolution);
        }

        if (url == null && map != null) {
            Iterator<Map.Entry<VideoResolution, String>> it = map.entrySet().iterator();
            if (it.hasNext()) {
                Map.Entry<VideoResolution, String> entry = it.next();
                url = entry.getValue();
                resolution = entry.getKey();
            }
        }
        return url;
    }

    /**
     * Resumes an already prepared player. It applies playbackRate and swaps bit 8 for bit 4, the
     * same pair the native pause and play callbacks toggle. It then applies any pending seek as a
     * non-user seek and calls native start only when callStart is true.
     */
    private void goOnPlaying(boolean callStart) {
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.info(TAG, "start() -> goOnPlaying ... mMediaPlayer : " + mediaPlayer + " , isPrepared ?"
                    + isPrepared());
        }

        if (mediaPlayer != null && isPrepared()) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.info(TAG, "start() go on ! mSeekTo=" + seekPosition);
            }
            mediaPlayer.setPlaybackRate(playbackRate);
            stateReceiver.removeState(8);
            stateReceiver.setState(stateReceiver.getState() | 4);
            // seekTo runs with isUserSeek false. Clearing seekPosition after the call means this
            // pending position is used at most once here.
            if (seekPosition > 0) {
                seekTo(seekPosition, false);
                // 置 0
                seekPosition = 0;
            }
            if (callStart) {
                mediaPlayer.start();
            }
        } else if (mediaPlayer == null) {
            stop();
        } else {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.info(TAG, "start()->native state :" + mediaPlayer.getPlayState() + ",current:" + getStateName());
            }
            // Player exists but the receiver is not prepared, so the native play state decides.
            // State 5 ends buffering and starts, states 0, 2 and 3 pause, and any other state does
            // nothing.
            switch (mediaPlayer.getPlayState()) {
                case 5:
                    onBufferingProgressEnd(false);
                    mediaPlayer.start();
                    break;
                case 0:
                case 2:
                case 3:
                    pause();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Creates the native player only when none exists; otherwise it just rebinds the selector. The
     * MTK check runs on every call, before the null check, so decodeMode stays 0 for every later
     * player on such devices.
     */
    private void initMediaPlayer() {

        if (MediaPlayerAppUtils.isMtkCpu()) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.debug(TAG, "Cpu is MTK, use soft decode!");
            }
            decodeMode = 0;
        }

        int oldDecoder = currentDecoder;
        if (mediaPlayer == null) {
            // 1: 硬解, 0: 软解
            if (decodeMode == -1) {
                // Only an undecided mode (-1) reads the option, and a missing option means soft
                // decode. Example: with option null and decodeMode -1, the result is 0 and an
                // MTMediaPlayer is built.
                decodeMode = (option != null && option.isHardDecodeEnabled()) ? 1 : 0;
            }

            if (decodeMode == 1) {
                if (VideoPlayerLog.isEnabled()) {
                    VideoPlayerLog.debug(TAG, "---- Hard Decode ---");
                }
                currentDecoder = 1;
                mediaPlayer = new GLMediaPlayer();
            } else {
                if (VideoPlayerLog.isEnabled()) {
                    VideoPlayerLog.debug(TAG, "---- Soft Decode ---");
                }
                mediaPlayer = new MTMediaPlayer();
                currentDecoder = 0;
            }


            // currentPlayer mirrors mediaPlayer. reset and stopInternal set both to null together.
            currentPlayer = mediaPlayer;
            applyPlayerOption();

            if (VideoPlayerLog.isEnabled()) {
                MTMediaPlayer.native_setLogLevel(3);
            }

            if (playerView != null) {
                // If the decoder type changed since the last player, the render view is reset
                // before binding, because a different player class is being attached. An example
                // is 1 followed by 0 after onError forced soft decode. This does not happen on
                // first creation, where oldDecoder is -1.
                if (oldDecoder != -1 && oldDecoder != currentDecoder) {
                    playerView.resetRenderView();
                }

                playerView.bindMediaPlayer(mediaPlayer);
            }
        }
        // Runs even when the player already existed, so the selector always points at the current
        // player and this controller.
        initSelector();
    }

    /**
     * Creates a default option if none was set and gives the native player the autoPlay flag. On
     * MTK CPUs it replaces the stored option with a copy that has hard decoding off, so that copy
     * is what gets applied.
     */
    private void applyPlayerOption() {
        if (mediaPlayer == null) {
            return;
        }

        if (option == null) {
            option = new MediaPlayerOption.Builder().build();
        }
        mediaPlayer.setAutoPlay(autoPlay);
        if (MediaPlayerAppUtils.isMtkCpu()) {
            option = option.newBuilder()
                    .setHardDecodeEnabled(false)
                    .build();
        }
        MediaPlayerOption.applyTo(mediaPlayer, option);
    }

    /**
     * Releases under the player's monitor, so it serializes with any other code that synchronizes
     * on the same player. Any Throwable is swallowed because this usually runs on a detached
     * thread.
     */
    private static void releasePlayer(MTMediaPlayer player) {
        try {
            synchronized (player) {
                player.release();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Detaches the selector from the notifier once prepare is done; onPrepared and the first-frame
     * handler call it. Does nothing without a selector.
     */
    private void removeSelectorListener() {
        if (null == selector) {
            return;
        }
        listenerManager.getNotifier().removeSelector(selector);
    }

    /**
     * Tears down the native player but keeps dataSource, option, decodeMode and resolution, so a
     * later start prepares again. Returns false when there is no player. The finally block runs
     * even if stop throws, so the fields are still cleared, the old player is still released and a
     * new receiver is still installed.
     */
    public boolean reset(boolean removeListeners) {
        // 播放进度置为 0
        seekPosition = 0;
        exactSeekEnabled = true;
        // The progress timer is stopped even on the early return for a missing player.
        releaseProgressHandler();
        if (mediaPlayer == null) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.warn(TAG, "_reset() failed ! mMediaPlayer is null");
            }
            return false;
        }
        try {
            // The proxy bridge is detached before the native stop, the reverse of prepareAsync,
            // which attaches it after the native prepare.
            ProxyMTPlayerBridge.detach(mediaPlayer);

            //AudioFocus
            if (audioFocusEnabled) {
                audioFocusManager.abandonAudioFocus();
            }
            mediaPlayer.stop();
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.debug(TAG, "MediaPlayer.stop() ");
            }
        } finally {
            // 重置 stateReceiver 的状态
            stateReceiver.setState(0);
            if (playerView != null) {
                playerView.onPlayerReleased(mediaPlayer);
            }

            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.debug(TAG, "getNotifier().notifyOnDestroy ");
            }
            // 对原 MediaPlayer 进行注销，并将 mediaPlayer 置为 null
            MTMediaPlayer temp = mediaPlayer;
            // The fields are set to null before the old player goes to the release thread, so no
            // later call on this controller can reach the player being released.
            mediaPlayer = null;
            currentPlayer = null;
            selector = null; //清除修改状态，重新创建Selector

            //注销原MediaPlayer
            destroyMediaPlayer(temp, stateReceiver);

            //重新设置一个新的接收器，原 stateReceiver 已经在上面开启线程清理了
            stateReceiver = new InnerMediaPlayerStateReceiver();

            // releaseController restores autoPlay to true and zeroes counters, pausedTime,
            // fromDifferentPlayer and the resume. When removeListeners is false, the notifier's
            // listeners survive, which restart relies on.
            releaseController(removeListeners);
        }
        return true;
    }

    /**
     * onPrepared calls this, so one restart is allowed again after each successful prepare.
     */
    public void resetRestartCount() {
        restartCount = 0;
    }

    /**
     * Records the native position, resets without removing listeners, then passes that position to
     * seekTo. With mediaPlayer now null, seekTo only stores it in seekPosition, and onPrepared
     * applies it after the next prepare. Recording first is needed because reset zeroes
     * seekPosition. Example: an error at 12000 ms leads to restart, seekPosition becomes 12000,
     * start prepares, and onPrepared seeks to 12000.
     */
    public boolean restart() {
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.warn(TAG, "_restart()");
        }
        if (mediaPlayer == null) {
            return false;
        }
        //限制次数
        restartCount++;
        // The counter is incremented before the check. The first call gives 1 and proceeds, the
        // second gives 2 and fails, until `resetRestartCount` or `stopPlayer` zeroes it.
        if (restartCount > 1) {
            return false;
        }
        long current = mediaPlayer.getCurrentPosition();

        reset(false);

        if (current > 0) {
            seekTo(current, false);
        }

        return true;
    }

    /**
     * Does nothing without a view or a player. The native case 5 callback turns keep-screen-on on,
     * and pause turns it off.
     */
    public void setPlayerViewKeepScreenOn(boolean keepScreenOn) {
        if (playerView != null && mediaPlayer != null) {
            playerView.setKeepScreenOn(keepScreenOn);
        }
    }

    /**
     * Returns true on every path. While idle or destroying, or when the value is unchanged, it
     * only stores the new resolution, which the next prepare picks up through getCurrentUrl.
     * Otherwise it notifies listeners, stores the value and, if a URL resolves, restarts at the
     * current position and starts again. If restart declines, the current player keeps playing and
     * the new resolution waits for the next prepare.
     */
    @Override
    public boolean updateVideoResolution(VideoResolution videoResolution) {
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.debug(TAG, "period preload updateVideoResolution $mVideoResolution $videoResolution $isStopped");
        }

        if (isDestroying() || videoResolution == resolution) {
            this.resolution = videoResolution;
            return true;
        }

        getNotifier().notifyVideoResolutionChanged(videoResolution);
        this.resolution = videoResolution;
        String currentUrl = getCurrentUrl();
        if (currentUrl == null) {
            return true;
        }
        if (restart()) {
            start();
        }
        return true;
    }

    /**
     * Sets 0x20 and notifies buffer start once per buffering episode. It is skipped while a user
     * seek is flagged or while already buffering. onBufferingProgressEnd clears the bit.
     */
    public void onBufferingPosition(long bufferedPosition, boolean show) {
        // 快速定位时不作为缓冲处理
        if (!seeking && !stateReceiver.isBuffering()) {
            stateReceiver.setState(stateReceiver.getState() | 0x20);
            listenerManager.getNotifier().notifyOnBufferStart(bufferedPosition, show);
        }
    }

    /**
     * Always stored, but pushed to the player only once prepared. onPrepared pushes the stored
     * value, so a call made earlier still takes effect. reset and stopInternal restore true.
     */
    @Override
    public void setExactSeekEnable(boolean enable) {
        exactSeekEnabled = enable;
        if (null != mediaPlayer && getStateReceiver().isPrepared()) {
            mediaPlayer.setExactSeekEnable(enable);
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.debug(TAG, "setExactSeekEnable " + enable);
            }
        }
    }

    /**
     * Builds the timer only when none exists. Its progress goes to ProgressListenerImpl and its
     * buffering events come back to onBufferingPosition and onBufferingProgressEnd. seekPosition
     * is used only as the starting time of a new timer; later calls just rebind it to the current
     * selector and restart it. releaseProgressHandler drops it, so the next call builds one with
     * the current interval.
     */
    public void startProgressHandler(long seekPosition) {
        if (progressHandler == null) {
            progressHandler = new VideoProgressHandler(selector, seekPosition);
            progressHandler.setInterval(progressInterval);
            progressHandler.setOnPlayProgressListener(progressListener);
            progressHandler.setOnBufferListener(new OnBufferListener() {
                @Override
                public void onBufferingStart(long positionMs, boolean callback) {
                    onBufferingPosition(positionMs, callback);
                }

                @Override
                public void onBufferingEnd(boolean show) {
                    onBufferingProgressEnd(show);
                }

                @Override
                public void onBufferingSections(int buffingSections, boolean callback) {
                }
            });
        }
        progressHandler.updatePlayer(selector);

        progressHandler.start();
    }

    /**
     * MediaPlayer#prepareAsync()
     * <p>
     * precondition: the surface is available
     *
     * @return true if prepareAsync() is invoked , false if preparing or prepared or the surface is not ready !
     */
    @Override
    public boolean prepareAsync() throws PrepareException {
        // A prepare already in flight returns false with no side effects. So does an already
        // prepared receiver, unless fromDifferentPlayer is set.
        if (stateReceiver.isPreparing()) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.debug(TAG, "prepareAsync not work ! already preparing !");
            }
            return false;
        }
        if (stateReceiver.isPrepared() && fromDifferentPlayer == false) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.debug(TAG, "prepareAsync not work ! is prepared !");
            }
            return false;
        }

        // A missing data source throws. An empty URL first sends notifyOnError(0, 404, -111111)
        // and then throws, so listeners learn of it even though start() only prints the exception.
        if (dataSource == null) {
            throw new PrepareException(" Need call 'setDataSource()' firstly !");
        }
        String url = getCurrentUrl();
        if (TextUtils.isEmpty(url)) {
            getNotifier().notifyOnError(0, 404, -111111);
            throw new PrepareException("url is empty !");
        }

        // The player is created and given its listeners and data source before the surface checks.
        // A prepare put off below can then be finished by onSurfaceTextureAvailable calling the
        // native prepareAsync directly.
        initMediaPlayer();
        bindPlayerListeners();

        // 通知 playerView 即将准备数据源
        if (playerView != null) {
            playerView.setDataSource(dataSource);
        }

        mediaPlayer.setDataSource(url);
        getNotifier().notifyOnPrepareStart(selector);

        // A view that exists but is hidden puts off the prepare. The state becomes the request
        // bits plus 0x800, the view is made visible and false is returned; the surface callback
        // resumes once that bit is set. With no view at all, the prepare goes ahead without a
        // surface.
        if (!isPlayerViewVisible()) {
            if (playerView != null && playerView.getView() != null) {
                if (VideoPlayerLog.isEnabled()) {
                    VideoPlayerLog.warn(TAG, "prepareAsync fail ! surface view is not visible to user !");
                }
                stateReceiver.setState(stateReceiver.getRequestState() | 0x800);
                // 令 surfaceView 可见
                playerView.getView().setVisibility(View.VISIBLE);
                return false;
            }
        }

        // 如果 surface 不可用，标记等待 surface 可用
        if (playerView != null
                && playerView.getView() != null
                && !playerView.isSurfaceAvailable()) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.warn(TAG, "prepareAsync fail ! surface is not Available !");
            }
            stateReceiver.setState(stateReceiver.getRequestState() | 0x800);
            return false;
        }

        //重置播放时间，否则onPrepared时会seek回缓存的Time
        if (progressHandler != null) {
            progressHandler.setTimeBegin(seekPosition);
        }

        // Decides whether this method announces loading. It does so only when no start was
        // requested (request state 0) and autoPlay will start playback by itself.
        boolean autoStartAfterPrepared = false;
        if (stateReceiver.getRequestState() == 0
                && autoPlay) {
            autoStartAfterPrepared = true;
        }

        //set up prepare valuesNow.
        stateReceiver.setState(1);

        mediaPlayer.prepareAsync();
        // Attached only after the native prepare is issued. reset and stopInternal detach it
        // before the native stop.
        ProxyMTPlayerBridge.attach(mediaPlayer);
        if (autoStartAfterPrepared) {
            getNotifier().notifyOnLoading(true);
        }
        return true;
    }

    /**
     * Ignored while a user seek is flagged, to match onBufferingPosition. Otherwise it ends
     * buffering in the timer, clears 0x20 and notifies buffer end even if no buffering was
     * flagged.
     */
    public void onBufferingProgressEnd(boolean show) {
        // 快速定位不属于缓冲
        if (seeking) {
            return;
        }
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.verbose(TAG, "onBufferingProgress end ! isBuffering?" + isBuffering() + ",doStatistics=" + show);
        }

        if (null != progressHandler) {
            progressHandler.onBufferingEnd();
        }
        // 清除缓冲状态
        stateReceiver.removeState(32);
        listenerManager.getNotifier().notifyOnBufferEnd(show);
    }

    @Override
    public void requestForceRefresh() {
        // 强制刷新播放器一帧
        if (mediaPlayer != null) {
            mediaPlayer.requestForceRefresh();
        }
    }

    /**
     * Unhooks both listeners before stopping, so no callback reaches the controller afterwards.
     * Repeated calls only set the already-null field again.
     */
    public void releaseProgressHandler() {
        if (progressHandler != null) {
            progressHandler.setOnPlayProgressListener(null);
            progressHandler.setOnBufferListener(null);
            progressHandler.stop();
        }
        progressHandler = null;
    }

    /**
     * 跳转到指定的时间
     *
     * @param timeMs 目标位置
     */
    @Override
    public void seekTo(long timeMs, boolean isUserSeek) {
        // The timer jumps to the target at once, even when the seek itself is put off.
        if (progressHandler != null) {
            progressHandler.setTimeBegin(timeMs);
        }
        //更新在快速定位前的播放位置
        long current = getCurrentPosition();
        current = current >= 0 ? current : 0;
        long duration = getDuration();
        current = current > duration ? duration : current;
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.log("will seekTo " + timeMs + " from " + current);
        }
        //seek操作，清空onPause的缓存信息
        pausedTime = 0;
        // A user seek leaves seeking true until a later non-user seek resets it. Until then,
        // onBufferingPosition and onBufferingProgressEnd ignore buffering.
        seeking = isUserSeek;
        // 播放器未就绪时延后执行快速定位
        boolean isDeferExecution = true;
        // Both branches differ only in the isUserSeek flag they pass on. While there is no player
        // or the receiver is stopped, idle or preparing, the target goes to seekPosition.
        // Otherwise listeners get the target and the clamped current position, and the native seek
        // runs.
        if (isUserSeek) {
            if (mediaPlayer == null || stateReceiver.isStopped() || stateReceiver.isIdle() || stateReceiver.isPreparing()) {
                isDeferExecution = true;
                seekPosition = timeMs;
            } else {
                isDeferExecution = false;
                listenerManager.getNotifier().notifyOnSeekToTime(timeMs, current, true);
                mediaPlayer.seekTo(timeMs, true);
                if (VideoPlayerLog.isEnabled()) {
                    VideoPlayerLog.log("notifyOnSeekToTime !!");
                }
            }
        } else {
            if (mediaPlayer == null || stateReceiver.isStopped() || stateReceiver.isIdle() || stateReceiver.isPreparing()) {
                isDeferExecution = true;
                seekPosition = timeMs;
            } else {
                isDeferExecution = false;
                listenerManager.getNotifier().notifyOnSeekToTime(timeMs, current, false);
                mediaPlayer.seekTo(timeMs, false);
                if (VideoPlayerLog.isEnabled()) {
                    VideoPlayerLog.log("notifyOnSeekToTime !!");
                }
            }
        }

        // An immediate seek also cancels any earlier pending position.
        if (!isDeferExecution) {
            seekPosition = 0;
        }
    }

    /**
     * Detaches the surface callback and the nine native listener slots that bindPlayerListeners
     * fills; notifier listeners are left alone. prepareAsync binds them all again.
     */
    public void unRegisterListeners() {
        //case for un-attach the prepare-life-cycle listeners
        if (playerView != null) {
            playerView.removeSurfaceValidCallback(this);
        }

        // MediaPlayer 解除所有注册的监听器
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.setOnPlayStateChangeListener(null);
            mediaPlayer.setOnMediaCodecSelectListener(null);
        }
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.warn(TAG, "--- unRegisterListeners ---");
        }
    }

    public boolean isStopped() {
        return stateReceiver.isStopped();
    }

    @Override
    public boolean isSeekable() {
        return true;
    }


    /**
     * With releaseView false, it only sends a non-final stop and, when the app is in the
     * background, also detaches callbacks and pauses while keeping the player; it then returns
     * false. With releaseView true and a receiver that is not idle, it tears the player down like
     * reset, reports statistics when notify is true, and returns true. A missing player returns
     * false before anything else.
     */
    public boolean stopInternal(boolean releaseView, boolean notify) {

        seekPosition = 0;
        exactSeekEnabled = true;
        // The position is read before the timer is dropped and clamped to duration whenever
        // duration is positive.
        long currentPosition = getCurrentPosition();
        long duration = getDuration();
        if (duration > 0 && currentPosition > duration) {
            currentPosition = duration;
        }
        releaseProgressHandler();

        if (mediaPlayer == null) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.warn(TAG, "_stop() failed ! mMediaPlayer is null , mPlayerView=" + playerView);
            }
            return false;
        }

        try {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.verbose(TAG, "########### _stop[" + releaseView + "] "
                        + " , current=" + currentPosition
                        + ",duration=" + duration
                        + ",source = " + dataSource
                        + "\n callStack=" + Log.getStackTraceString(new Throwable()));
            }
            if (!releaseView) {
                listenerManager.getNotifier().notifyStopped(currentPosition, duration, false);

                // 如果 playerView 存在并且应用处于后台，则解除监听并暂停
                if (playerView != null && playerView.getView() != null &&
                        playerView.getView().getContext() != null
                        && MediaPlayerAppUtils.isInBackground(playerView.getView().getContext())) {
                    //case: unbind prepare callback , need bind again at start spring time !!
                    unRegisterListeners();
                    // Listeners were just removed, so no native PS_PAUSED callback will arrive.
                    // Calling `onPlayStateChange(3)` runs the paused bookkeeping directly, which clears the play
                    // bits, sets bit 8 and records `pausedTime`.
                    pause();
                    mtListeners.onPlayStateChange(3);
                }
            } else {

                if (!stateReceiver.isIdle()) {

                    String _sourceClassName = getStateName();
                    //case: stop not from onCompletion,so need to clear the completed mark
                    completed = false;

                    // Because of the earlier clamp, this branch is reached only when duration is 0
                    // or less. The position is reported as overflow, divided by 1000 when current
                    // / NANOS_PER_MILLI is positive, and then clamped to duration again.
                    if (currentPosition > duration) {
                        listenerManager.getNotifier().notifyPositionOverflow(currentPosition, duration);
                        if (currentPosition / VideoProgressHandler.NANOS_PER_MILLI > 0) {
                            currentPosition /= 1000;
                        }
                        if (currentPosition > duration) {
                            currentPosition = duration;
                        }
                    }

                    // Teardown order matches reset: detach the bridge, abandon audio focus, stop
                    // natively, zero the state, then tell the view.
                    ProxyMTPlayerBridge.detach(mediaPlayer);

                    //AudioFocus
                    if (audioFocusEnabled) {
                        audioFocusManager.abandonAudioFocus();
                    }
                    mediaPlayer.stop();
                    // 释放完毕，重置 stateReceiver 的状态
                    stateReceiver.setState(0);
                    if (playerView != null) {
                        playerView.onPlayerReleased(mediaPlayer);
                    }
                    listenerManager.getNotifier().notifyStopped(currentPosition, duration, true);

                    // 根据 notify 判断是否进行统计
                    if (notify)
                        onStatistics(currentPosition, duration, false, true, _sourceClassName);
                    getNotifier().notifyProgressStop(currentPosition, duration);
                    // The player and selector are saved before the fields are cleared. The player
                    // then goes to the release thread together with its old receiver, and the
                    // selector is released globally.
                    MTMediaPlayer temp = mediaPlayer;
                    MediaPlayerSelector tempSelector = selector;
                    destroyMediaPlayer(temp, stateReceiver);
                    stateReceiver = new InnerMediaPlayerStateReceiver();
                    // 注销 mMediaPlayer
                    GlobalMTPlayerRefManager.release(tempSelector);

                    currentPlayer = null;
                    mediaPlayer = null;
                    selector = null;
                    // Per-source quality figures and any pending proxy error are cleared with the
                    // player.
                    qualityStatistics.reset();
                    proxyError = null;
                    // This undoes the error-callback registration that `setDataSource` made under
                    // the same original URL.
                    if (!TextUtils.isEmpty(dataSource.getOriginalUrl())) {
                        ChaosCoreService.getInstance().unregisterErrorCallback(dataSource.getOriginalUrl());
                        if (VideoPlayerLog.isEnabled()) {
                            VideoPlayerLog.warn(TAG, "unRegisterErrorCallback success.");
                        }
                    } else {
                        if (VideoPlayerLog.isEnabled()) {
                            VideoPlayerLog.warn(TAG, "unRegisterErrorCallback fail. original url is empty.");
                        }
                        return true;
                    }
                }

                return true;
            }

        } finally {
            // Also runs after the idle case, which skipped teardown but still returns true, and
            // after the keep path when releaseView is true. That cannot happen here because the
            // keep path only runs when releaseView is false.
            if (releaseView) {
                releaseController(true);
            }
        }
        return false;
    }

    /**
     * Idle counts as destroying, so pause() and updateVideoResolution treat a controller that was
     * never prepared, or was reset, as finished.
     */
    @Override
    public boolean isDestroying() {
        return stateReceiver.isIdle() || stateReceiver.isDestroying();
    }

    /**
     * For a prepared player, completed gives false and natively playing gives true. Otherwise the
     * receiver decides: false if it is stopped, idle, preparing or not playing, and true only if
     * none of these hold.
     */
    @Override
    public boolean isPlayable() {
        if (stateReceiver.isPrepared()
                && mediaPlayer != null) {
            if (stateReceiver.isCompleted()) {
                return false;
            }
            //has been prepared so returns the prepared value !
            if (mediaPlayer.isPlaying())
                return true;
        }
        if (stateReceiver.isStopped()
                || stateReceiver.isIdle()
                || stateReceiver.isPreparing()
                || !stateReceiver.isPlaying()
                ) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isPaused() {
        return stateReceiver.isPaused();
    }

    /**
     * Without a player it drops the timer and sends a non-final stop when the receiver is not
     * idle. Otherwise the player is kept only if the resume object is suspended and allows
     * background play. The finally block zeroes restartCount and detaches native callbacks on
     * every path, including the path that keeps the player.
     */
    @Override
    public boolean stopPlayer(final boolean releaseView) {
        long startStopTime = SystemClock.elapsedRealtime();
        try {
            if (mediaPlayer == null) {
                releaseProgressHandler();
                if (!stateReceiver.isIdle()) {
                    if (VideoPlayerLog.isEnabled()) {
                        VideoPlayerLog.warn(TAG, "stop() will be failed ! notifyOnStop()");
                    }
                    listenerManager.getNotifier().notifyStopped(0, 0, false);
                }
                if (VideoPlayerLog.isEnabled()) {
                    boolean isForeing = ResumeController.isBackgroundPlaying();
                    VideoPlayerLog.warn(TAG, "stop() failed ! mMediaPlayer is null ! background playing?" + isForeing);
                }
                return false;
            }

            boolean backGroundPlaying = false;
            if (getResume() != null && getResume().isSuspend() && getResume().canPlayInBackground(this)) {
                backGroundPlaying = true;
            }

            // The caller's releaseView becomes stopInternal's notify flag, which decides whether
            // statistics are reported. Whether the player is released depends only on background
            // playback.
            return stopInternal(!backGroundPlaying, releaseView);
        } finally {
            //reset count
            this.restartCount = 0;
            unRegisterListeners();
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.debug(TAG, "stop() end ! time " + ((SystemClock.elapsedRealtime() - startStopTime)));
            }
        }
    }

    @Override
    public PlayerUrlDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public void setVolume(float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setAudioVolume(volume);
        }
    }

    @NotNull
    @Override
    public Notifier getNotifier() {
        return listenerManager.getNotifier();
    }

    @Override
    public long getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    @Override
    public boolean isPreparing() {
        return stateReceiver.isPreparing();
    }

    /**
     * decodeMode follows the given option, or its soft copy when forceSoftDecode is set, and
     * affects the next player that initMediaPlayer creates. onError uses this to force soft decode
     * before restarting.
     */
    @Override
    public void setPlayerOption(MediaPlayerOption option) {
        this.option = option;
        if (forceSoftDecode && option.isHardDecodeEnabled()) {
            option = this.option.newBuilder()
                    .setHardDecodeEnabled(false)
                    .build();
        }

        if (option != null) {
            decodeMode = option.isHardDecodeEnabled() ? 1 : 0;
        }
    }

    @Override
    public boolean isComplete() {
        return stateReceiver.isCompleted();
    }

    /**
     * A plain UrlDataSource is wrapped with its URL passed as both arguments. An existing player
     * gets the URL for the current resolution immediately; otherwise prepareAsync supplies it. The
     * error callback registered under the original URL is unregistered by stopInternal when it
     * releases the player.
     */
    @Override
    public void setDataSource(UrlDataSource ds) {
        PlayerUrlDataSource newOne = null;
        if (ds instanceof PlayerUrlDataSource) {
            newOne = dataSource = (PlayerUrlDataSource) ds;
        } else {
            newOne = dataSource = new PlayerUrlDataSource(ds.getUrl(), ds.getUrl());
        }

        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.debug(TAG, "setDataSource " + newOne);
        }

        if (mediaPlayer != null) {
            // 为 mMediaPlayer 设置数据源
            mediaPlayer.setDataSource(getCurrentUrl());
        }

        PlayerUrlStatistics.record(dataSource);

        if (!TextUtils.isEmpty(dataSource.getOriginalUrl())) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.debug(TAG, "registerErrorCallback success.");
            }
            ChaosCoreService.getInstance().registerErrorCallback(dataSource.getOriginalUrl(), errorCallback);
        } else {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.warn(TAG, "registerErrorCallback fail. original url is empty.");
            }
        }
    }

    /**
     * final step : update selector on the time
     */
    public void initSelector() {
        // The selector is reused and rebound across prepares. A new one is created only after
        // reset or stopInternal has cleared the field.
        if (selector == null) {
            selector = new MediaPlayerSelector(mediaPlayer, this);
        } else {
            selector.setMediaPlayer(mediaPlayer);
            selector.setController(this);
        }

        lastSelector = selector;
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.warn(TAG, "init mPlayerSelector -> mPlayerSelector=" + selector);
        }
    }

    /**
     * ------------------------- getter ~ setter -------------------------------
     */
    @Override
    public String getStateName() {
        return stateReceiver.getStateName();
    }

    @Override
    public MediaPlayerView getPlayerView() {
        return playerView;
    }

    @Override
    public MediaPlayerResume getResume() {
        return resume;
    }

    @NotNull
    public MediaPlayerStateReceiver getStateReceiver() {
        return stateReceiver;
    }

    /**
     * Gets the frame rate at which the video is being decoded. Returns 0 if the information is not available.
     */
    float getDecodedFrameRate() {
        PlayStatisticsFetcher fetcher = mediaPlayer != null ? mediaPlayer.getPlayStatisticsFetcher() : null;
        return fetcher != null ? fetcher.getDecodedFrameRate() : 0.0f;
    }

    /**
     * Removes the surface from the player and clears 0x800 (2048), so a prepare that was waiting
     * on this surface will no longer be resumed by onSurfaceTextureAvailable.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.warn(TAG, "onSurfaceTextureDestroyed ! player current state is " + getStateReceiver().getStateName());
        }
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        stateReceiver.removeState(2048);
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    /**
     * Gets the audio bit rate.
     */
    float getAudioBitrate() {
        PlayStatisticsFetcher fetcher = mediaPlayer != null ? mediaPlayer.getPlayStatisticsFetcher() : null;
        return fetcher != null ? fetcher.getAudioBitrate() : 0.0f;
    }

    /**
     * pause()
     *
     * @return true if work , other false .
     */
    @Override
    public boolean pause() {
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.info(TAG, "start to call pause() ->" + stateReceiver.getStateName() + " hashcode = " + hashCode());
        }

        // Idle or destroying returns true even though nothing was paused.
        if (isDestroying()) {
            return true;
        }

        //在Preparing状态下收到pause,则标记为暂停
        if (stateReceiver.isPreparing()) {
            // Pausing during prepare swaps 1024 for 0x200. onPrepared reads 0x200 and pauses
            // instead of starting.
            stateReceiver.removeState(1024);
            //update for the state change is come from the pause action
            stateReceiver.setState(stateReceiver.getState() | 0x200);
        }
        // 只要触发 pause() 就去掉当前等待动画
        listenerManager.getNotifier().notifyOnBufferEnd(false);

        // For a prepared player it pauses natively, forces one frame, turns off keep-screen-on and
        // notifies. The native PS_PAUSED callback then updates the bits and records pausedTime.
        if (mediaPlayer != null && stateReceiver.isPrepared()) {
            mediaPlayer.pause();
            requestForceRefresh();
            setPlayerViewKeepScreenOn(false);
            listenerManager.getNotifier().notifyPaused();
            return true;
        } else {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.warn(TAG, "pause failed ! ->" + stateReceiver.getStateName());
            }

            // Not prepared: with no player the receiver goes back to 0. With a player, it pauses
            // natively only when the app is in the background, and it still returns false in both
            // cases.
            if (mediaPlayer == null) {
                //there is not mMediaPlayer , to reset the state receiver .
                stateReceiver.setState(0);
            } else {
                // 应用处于后台时，直接暂停播放器
                if (playerView != null) {
                    View surfaceView = playerView.getView();
                    if (surfaceView != null && MediaPlayerAppUtils.isInBackground(surfaceView.getContext())) {
                        mediaPlayer.pause();
                        setPlayerViewKeepScreenOn(false);
                        listenerManager.getNotifier().notifyPaused();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Gets the current video bit rate.
     */
    float getVideoBitrate() {
        PlayStatisticsFetcher fetcher = mediaPlayer != null ? mediaPlayer.getPlayStatisticsFetcher() : null;
        return fetcher != null ? fetcher.getVideoBitrate() : 0.0f;
    }

    /**
     * 是否缓冲中
     *
     * @return true if mMediaPlayer status is buffering , otherwise false
     */
    public boolean isBuffering() {
        return stateReceiver.isBuffering();
    }

    @Nullable
    @Override
    public MediaPlayerSelector getPlayerSelector() {
        return selector;
    }

    public boolean isPlayerViewVisible() {
        return playerView != null && playerView.getView() != null
                && playerView.getView().getVisibility() == View.VISIBLE;
    }

    @Override
    public void start() {

        // A controller flagged fromDifferentPlayer drops bits 32, 1 and 16 and is set to exactly
        // 2, so the prepared path below resumes it without preparing again.
        if (fromDifferentPlayer) {
            stateReceiver.removeState(32);
            stateReceiver.removeState(1);
            stateReceiver.removeState(16);
            stateReceiver.setState(2);
        }

        if (dataSource == null) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.warn(TAG, "start() failed ! mDataSource is null !");
            }
            return;
        }
        if (stateReceiver.isDestroying()) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.warn(TAG, "start() failed ! is destroying !");
            }
            return;
        }
        // An interceptor that returns true vetoes the start.
        if (getListenerManager().getCheckPlayConditionInterceptor() != null
                && getListenerManager().getCheckPlayConditionInterceptor().intercept(this)) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.warn(TAG, "start() failed ! CheckPlayConditionInterceptor intercept !");
            }
            return;
        }

        // A start during prepare records 1024. The method then returns at the isPreparing check
        // further down, after requesting audio focus.
        if (isPreparing()) {
            stateReceiver.addState(1024);
        }

        // If the state is exactly 2048, only the surface-wait flag is set; with a visible view the
        // start request is recorded and the method waits. onSurfaceTextureAvailable then resumes
        // the prepare.
        if (isPlayerViewVisible() && stateReceiver.getState() == 2048) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.verbose(TAG, "wait surface available ");
            }
            stateReceiver.addState(1024);
            return;
        }

        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.verbose(TAG, "start() call now ! player state is " + stateReceiver.getStateName() +
                    " hashcode = " + hashCode() + " source = " + dataSource +
                    "\n callStack=" + Log.getStackTraceString(new Throwable()));
        }

        if (stateReceiver.isPlaying() &&
                !stateReceiver.isPaused()) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.warn(TAG, "start() failed ! already playing");
            }
            return;
        }

        //Audiofocus
        if (audioFocusEnabled) {
            audioFocusManager.requestAudioFocus();
        }

        // While buffering, a prepared player is resumed, and a completed one is first rewound to 0
        // unless the app is in the background. An unprepared player that is buffering just
        // returns.
        if (isBuffering()) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.warn(TAG, "start() failed ! buffering !");
            }

            if (!isPreparing() && isPrepared()) {
                if (!MediaPlayerAppUtils.isInBackground(context) && isComplete()) {
                    seekTo(0, false);
                }
                getNotifier().notifyOnLoading(false);
                goOnPlaying(true);
            }
            return;
        }


        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.info(TAG, "start() -> " + stateReceiver.getStateName());
        }

        if (stateReceiver.isPreparing()) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.warn(TAG, "start() failed ! isPreparing !");
            }
            return;
        }

        // Prepared, paused or completed players resume through goOnPlaying(true). Anything else,
        // including having no player, starts a new prepare.
        if (mediaPlayer != null && !stateReceiver.isIdle() && (stateReceiver.isPrepared()
                || stateReceiver.isPaused()
                || stateReceiver.isCompleted())) {
            getNotifier().notifyOnLoading(false);
            goOnPlaying(true);
        } else {
            ResumeController.setCurrentController(this);
            try {
                if (VideoPlayerLog.isEnabled()) {
                    VideoPlayerLog.warn(TAG, "start() -> prepareAsync() ");
                }

                // The request bit is set before `prepareAsync`, so its `autoStartAfterPrepared`
                // stays false. This method then sends the loading notice itself.
                stateReceiver.addState(1024);

                if (prepareAsync()) {
                    // 非自动播放时主动开始播放
                    if (!autoPlay) {
                        mediaPlayer.start();
                    }
                    getNotifier().notifyOnLoading(true);
                }
            } catch (PrepareException exeception) {
                exeception.printStackTrace();
            }
        }
    }

    @Override
    public boolean stop() {
        // Uses stopPlayer's background check to decide on release. The argument true becomes the
        // flag that reports statistics.
        return stopPlayer(true);
    }

    @Override
    public int getVideoDecoder() {
        return videoDecoder;
    }

    /**
     * Has the mMediaPlayer been prepared ?
     *
     * @return true if prepared !
     */
    public boolean isPrepared() {
        return stateReceiver.isPrepared();
    }

    /**
     * Gets the download speed.
     */
    float getDownloadSpeed() {
        PlayStatisticsFetcher fetcher = mediaPlayer != null ? mediaPlayer.getPlayStatisticsFetcher() : null;
        return fetcher != null ? fetcher.getDownloadSpeed() : 0.0f;
    }

    /**
     * On the surface available !
     */
    @Override
    public void onSurfaceTextureAvailable() {
        // An existing player is rebound to the new surface and one frame is forced, whether or not
        // a prepare was waiting.
        if (mediaPlayer != null) {
            playerView.bindMediaPlayer(mediaPlayer);
            requestForceRefresh();
        }
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.debug(TAG, "onSurfaceTextureAvailable ! player current state is " +
                    getStateReceiver().getStateName());
        }
        // 之前因 surface 不可用而未能 prepare 时，此处继续
        if ((getStateReceiver().getState()
                & 0x800)
                != 0) {
            // Runs only if `prepareAsync` deferred the prepare with flag 0x800. The state becomes
            // the request bits plus 1, as `prepareAsync` would have set before preparing.
            stateReceiver.removeState(2048);
            stateReceiver.setState(stateReceiver.getRequestState() | 1);
            //AudioFocus
            if (audioFocusEnabled) {
                audioFocusManager.requestAudioFocus();
            }
            // surface available 后，直接调用 MediaPlayer 的 prepareAsync 方法
            mediaPlayer.prepareAsync();
            ProxyMTPlayerBridge.attach(mediaPlayer);
            // Uses the same start decisions as prepareAsync. With autoPlay off and a start
            // requested, native start is called. Loading is announced when a start was requested
            // or autoPlay will start playback.
            if (!autoPlay && stateReceiver.getRequestState() != 0) {
                mediaPlayer.start();
            }

            if (stateReceiver.getRequestState() != 0 || autoPlay) {
                getNotifier().notifyOnLoading(true);
            }
        }
    }

    /**
     * Reads pausedTime once. The first call after a pause returns that position and clears it, and
     * later calls ask the native player. An unprepared receiver gives 0. Example: paused at 8000
     * ms, the first call returns 8000 and the next returns the native position. seekTo and
     * onPrepared also use up the stored value.
     */
    @Override
    public long getCurrentPosition() {
        //if paused,get the pausedTime firstly,and update pausedTime value to 0
        long tempPausedTime = pausedTime;
        pausedTime = 0;
        //return tempPausedTime if greater than 0
        if (tempPausedTime > 0)
            return tempPausedTime;
        if (!isPrepared())
            return 0;
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * 播放完成回调的处理
     */
    public void onPlayerCompletion() {
        // Sends a final 100% progress, counts the play, drops bit 4, ends any buffering and adds
        // 16. Every path sends notifyComplete exactly once: for a looping controller and for an
        // intercepted completion at the final line, otherwise in the last branch, which also calls
        // start() again unless the player is paused.
        if (progressHandler != null) {
            //补发100%进度
            progressHandler.sendCompleteProgress();
        }

        completed = true;
        // count ++
        playCount.getAndAdd(1);

        stateReceiver.removeState(4);
        if (isBuffering()) {
            //trigger the state of buffing to end
            onBufferingProgressEnd(false);
        }
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.info(TAG, "onCompletion playCount is " + playCount.get()
                    + ", LoopMode?" + loopMode
                    + ", state ->" + stateReceiver.getStateName());
        }
        stateReceiver.addState(16);
        // Non-zero loopMode pauses both the player and the timer. Mode 1 also rewinds to 0 and
        // forces a frame, so the first frame shows while paused.
        if (loopMode != 0) {
            //循环播放直接暂停
            pause();
            if (progressHandler != null) {
                //update the state
                progressHandler.pause();
            }

            if (loopMode == 1) {
                // 重置为0，从头开始
                seekTo(0, false);
                requestForceRefresh();
            }
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.info(TAG, "onCompletion mNotifier.getNotifier().notifyOnComplete()#1 ");
            }
        } else if (getListenerManager().getOnCompleteInterceptor() != null
                && getListenerManager().getOnCompleteInterceptor().intercept()) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.info(TAG, "onCompletion mNotifier.getNotifier().notifyOnComplete()#3 ");
            }
        } else {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.info(TAG, "onCompletion mNotifier.getNotifier().notifyOnComplete()#2 ");
            }
            listenerManager.getNotifier().notifyComplete();
            // 未暂停时重新开始播放
            if (!isPaused()) {
                start();
            }
            return;
        }
        listenerManager.getNotifier().notifyComplete();
    }

    @Override
    public void setLoopMode(int loopMode) {
        if (VideoPlayerLog.isEnabled() && this.loopMode != loopMode) {
            if (loopMode != 0) {
                VideoPlayerLog.debug(TAG, "setLoopMode " + loopMode);
            } else {
                VideoPlayerLog.verbose(TAG, "setLoopMode " + loopMode);
            }
        }

        this.loopMode = loopMode;
    }

    /**
     * Ignored without a player, which is why stopInternal calls it before clearing mediaPlayer.
     */
    public void onStatistics(long currentPosition, long duration, boolean sync,
                             boolean dataByKeyFrame, @NotNull String sourceClassName) {
        if (mediaPlayer == null) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.error(TAG, "!!!!!!! onStatistics ignore ");
            }
            return;
        }
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.verbose(TAG, "onStatistics! currentTimeMs=" + currentPosition + ",duration=" + duration);
        }
        listenerManager.getNotifier().notifyStatistics(sync, dataByKeyFrame, duration, currentPosition, sourceClassName);
    }

    @Override
    public ListenerManager getListenerManager() {
        return listenerManager;
    }

    /**
     * bindPlayerListeners
     */
    public void bindPlayerListeners() {
        // 关联监听器
        if (playerView != null) {
            // Re-adds the surface callback that unRegisterListeners removes, since prepareAsync
            // calls this method on every prepare.
            playerView.addSurfaceValidCallback(this);
        }
        // All nine native slots point to the single mtListeners object, which holds this
        // controller only weakly.
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(mtListeners);
            mediaPlayer.setOnVideoSizeChangedListener(mtListeners);
            mediaPlayer.setOnCompletionListener(mtListeners);
            mediaPlayer.setOnErrorListener(mtListeners);
            mediaPlayer.setOnInfoListener(mtListeners);
            mediaPlayer.setOnBufferingUpdateListener(mtListeners);
            mediaPlayer.setOnSeekCompleteListener(mtListeners);
            mediaPlayer.setOnPlayStateChangeListener(mtListeners);
            mediaPlayer.setOnMediaCodecSelectListener(mtListeners);
        }
    }

    @Override
    public void setAutoPlay(boolean play) {
        // Takes effect at the next player creation, through applyPlayerOption, and in the start
        // decisions made after prepare. releaseController sets it back to true.
        this.autoPlay = play;
    }

    /**
     * Clears per-playback counters and flags on the current receiver. With unregisterListeners
     * true it also drops native callbacks and releases the notifier's listeners. reset calls this
     * with its own flag, and stopInternal's release path calls it with true.
     */
    public void releaseController(boolean unregisterListeners) {
        //clear values
        autoPlay = true;

        releaseProgressHandler();
        playCount.set(0);
        resetCount.set(0);
        stateReceiver.setState(0);
        pausedTime = 0;
        fromDifferentPlayer = false;

        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.warn(TAG, "release removeListeners?" + unregisterListeners);
        }

        if (unregisterListeners) {
            // 解除所有的注册的监听器
            unRegisterListeners();
            ((InnerListenerManagerImpl) listenerManager).release();
            // 置控件为不保持常亮
            setPlayerViewKeepScreenOn(false);
        }

        if (getResume() != null) {
            getResume().clear();
        }
    }

    /**
     * On each timer tick, it samples frame rate, audio and video bitrate and download speed (0
     * when the fetcher is missing) into qualityStatistics, then forwards the progress. The weak
     * reference lets the controller be collected while the timer still holds this listener.
     */
    private static class ProgressListenerImpl implements OnPlayProgressListener {

        private final WeakReference<DefaultMediaPlayerController> controllerRef;

        private ProgressListenerImpl(DefaultMediaPlayerController controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onPlayProgress(int percent, long currentTimeMs, long duration) {
            DefaultMediaPlayerController controller = controllerRef.get();
            if (controller != null) {
                controller.qualityStatistics.update(controller.getDecodedFrameRate(),
                        controller.getAudioBitrate(), controller.getVideoBitrate(), controller.getDownloadSpeed());
                controller.listenerManager.getNotifier().notifyProgress(percent, currentTimeMs, duration);
            }
        }
    }

    /**
     * Only stores the error. onError reads it at the next native error to decide whether to
     * restart.
     */
    private static class ErrorCallback implements OnProxyErrorCallback {

        private final WeakReference<DefaultMediaPlayerController> controllerRef;

        ErrorCallback(DefaultMediaPlayerController controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onProxyError(@NotNull Throwable e) {
            DefaultMediaPlayerController controller = controllerRef.get();
            if (controller != null) {
                controller.proxyError = e;
                if (VideoPlayerLog.isEnabled()) {
                    VideoPlayerLog.debug(TAG, "onProxyError: " + e);
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * MTMediaPlayer 监听器的实现类
     * <p>
     * 用于处理监听器回调事件
     */
    private static class InnerMTMediaPlayerListenersImpl implements IMediaPlayer.OnPreparedListener,
            IMediaPlayer.OnCompletionListener,
            IMediaPlayer.OnErrorListener,
            IMediaPlayer.OnInfoListener,
            IMediaPlayer.OnBufferingProgressListener,
            IMediaPlayer.OnSeekCompleteListener,
            IMediaPlayer.OnVideoSizeChangedListener,
            IMediaPlayer.OnPlayStateChangeListener,
            MTMediaPlayer.OnMediaCodecSelectListener {

        /**
         * Weak, so native callbacks that arrive after the controller has been collected are
         * ignored.
         */
        private final WeakReference<DefaultMediaPlayerController> controllerRef;

        private InnerMTMediaPlayerListenersImpl(DefaultMediaPlayerController controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        // 播放完成
        @Override
        public boolean onCompletion(IMediaPlayer mp) {
            DefaultMediaPlayerController controller = controllerRef.get();
            if (null != controller) {
                controller.onPlayerCompletion();
            }
            // Returns true whether or not the controller is still alive.
            return true;
        }

        // 选择硬解码器
        @Override
        public String onMediaCodecSelect(IMediaPlayer player, String mime,
                        int width, int height) {
            // Names a decoder for AVC and HEVC content using StrategyFactory. Any other MIME type
            // gets null.
            String mediaCodecName = null;
            if ("video/avc".equals(mime)) {
                mediaCodecName = StrategyFactory.getInstance().getAvcDecoderName();
            } else if ("video/hevc".equals(mime)) {
                mediaCodecName = StrategyFactory.getInstance().getHevcDecoderName();
            }
            return mediaCodecName;
        }

        // 缓冲进度
        @Override
        public void onBufferingProgress(IMediaPlayer mp, int percent) {
            DefaultMediaPlayerController controller = controllerRef.get();
            if (controller != null) {
                // Percent 0 starts buffering at the player's position, 1 to 99 reports buffering
                // progress, and any other value, including 100 or a negative number, ends
                // buffering.
                if (percent >= 0 && percent < 100) {
                    if (percent == 0) {
                        controller.onBufferingPosition(mp.getCurrentPosition(), true);
                    } else {
                        controller.listenerManager.getNotifier().notifyOnBufferingProgress(percent, true);
                    }
                } else {
                    controller.onBufferingProgressEnd(true);
                }
            }
        }

        // 视频尺寸变化
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            DefaultMediaPlayerController controller = controllerRef.get();
            if (mp != null && controller != null) {
                if (controller.playerView != null) {
                    // 视频画面的设置
                    if (VideoPlayerLog.isEnabled()) {
                        VideoPlayerLog.debug(TAG, "onVideoSizeChanged -> refresh scaleType ...");
                    }
                    // The view gets the player's own video width and height, while listeners get
                    // the width and height passed to this callback.
                    controller.playerView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                } else {
                    if (VideoPlayerLog.isEnabled()) {
                        VideoPlayerLog.warn(TAG, "onVideoSizeChanged -> refresh scaleType fail ! player view" +
                                " is null.");
                    }
                }

                controller.listenerManager.getNotifier().notifyVideoSizeChanged(width, height);
            }
        }

        // 播放状态变化
        @Override
        public void onPlayStateChange(int playState) {
            DefaultMediaPlayerController controller = controllerRef.get();
            if (controller != null) {
                switch (playState) {
                    case 1: {
                        if (VideoPlayerLog.isEnabled()) {
                            VideoPlayerLog.warn(TAG, "------- PS_OPENING");
                        }
                        break;
                    }
                    case 2: {
                        if (controller.progressHandler != null) {
                            controller.progressHandler.pause();
                        }
                        if (VideoPlayerLog.isEnabled()) {
                            VideoPlayerLog.warn(TAG, "------- PS_PAUSING");
                        }
                        break;
                    }
                    case 3: {
                        // Unless the receiver reports paused buffering, buffering ends here. Then
                        // 512, 128, 16 and 4 are cleared and 8 is set. pausedTime is taken from
                        // the selector, so the next getCurrentPosition reports the paused position
                        // once.
                        boolean isBufferStatusBeforePause = controller.stateReceiver.isPausedBuffering();
                        if (VideoPlayerLog.isEnabled()) {
                            VideoPlayerLog.warn(TAG, "------- PS_PAUSED =>" + controller.stateReceiver.getStateName());
                        }

                        if (!isBufferStatusBeforePause) {
                            // 如果正在缓冲，则发送缓冲结束回调
                            if (controller.isBuffering()) {
                                controller.listenerManager.getNotifier().notifyOnBufferEnd(false);
                            }
                            controller.stateReceiver.removeState(32);
                        }
                        controller.stateReceiver.removeState(512);
                        controller.stateReceiver.removeState(128);
                        controller.stateReceiver.removeState(16);
                        controller.stateReceiver.removeState(4);
                        controller.stateReceiver.setState(controller.stateReceiver.getState() | 8);
                        controller.requestForceRefresh();
                        MediaPlayerSelector selector = controller.getPlayerSelector();
                        if (selector != null) {
                            // 记录暂停时的位置
                            controller.pausedTime = selector.getCurrentPosition();
                            if (VideoPlayerLog.isEnabled()) {
                                VideoPlayerLog.warn(TAG, " PS_PAUSED =>pausedTime " + controller.pausedTime);
                            }
                        }
                        break;
                    }
                    case 4: {
                        if (VideoPlayerLog.isEnabled()) {
                            VideoPlayerLog.warn(TAG, "------- PS_PLAYING " + controller.stateReceiver.getStateName());
                        }
                        controller.stateReceiver.removeState(512);
                        break;
                    }
                    // Mirrors the paused case: clears 512, 128, 16 and 8 and sets 4. Unless the
                    // receiver reports paused buffering, it clears 32 and notifies video started,
                    // passing whether the player had completed. The timer starts only when both
                    // the player and the selector's player exist, and the stored pause position is
                    // dropped.
                    case 5: {
                        //keep the screen active
                        controller.setPlayerViewKeepScreenOn(true);

                        boolean isBufferStatusBeforePause = controller.stateReceiver.isPausedBuffering();
                        boolean isBufferAtComplete = controller.isComplete();
                        if (controller.isBuffering() && !isBufferStatusBeforePause) {
                            controller.listenerManager.getNotifier().notifyOnBufferEnd(false);
                        }
                        controller.stateReceiver.removeState(512);
                        controller.stateReceiver.removeState(128);
                        controller.stateReceiver.removeState(16);
                        controller.stateReceiver.removeState(8);
                        controller.stateReceiver.setState(4 | controller.stateReceiver.getState());

                        if (!isBufferStatusBeforePause) {
                            controller.stateReceiver.removeState(32);
                            controller.listenerManager.getNotifier().notifyVideoStarted(false, isBufferAtComplete);
                        }

                        if (controller.mediaPlayer != null && controller.selector != null
                                && controller.selector.getMediaPlayer() != null) {
                            //只有已经创建了播放器对象，才开启进度定时器
                            controller.startProgressHandler(controller.seekPosition);
                        }

                        controller.pausedTime = 0;
                        break;
                    }
                    case 6: {
                        break;
                    }
                    default: {
                        if (VideoPlayerLog.isEnabled()) {
                            VideoPlayerLog.warn(TAG, "------- unknown " + playState);
                        }
                        break;
                    }
                }
            }
        }

        // 准备完成
        @Override
        public void onPrepared(IMediaPlayer mp) {
            DefaultMediaPlayerController controller = controllerRef.get();
            if (controller != null) {
                // All three values are read before setState(258) overwrites the bits. 0x200 comes
                // from pause() during prepare and chooses pause over start. callStart says whether
                // a start was requested. The native autoPlay flag decides whether goOnPlaying must
                // call start itself.
                boolean fromDiffPlayer = (controller.stateReceiver.getState() & 0x200) != 0;
                boolean callStart = controller.stateReceiver.getRequestState() != 0;
                boolean autoPlay = controller.mediaPlayer != null && controller.mediaPlayer.isAutoPlay();
                // 保存视频解码类型
                if (controller.mediaPlayer != null) {
                    controller.videoDecoder = controller.mediaPlayer.getVideoDecoder();
                }

                if (VideoPlayerLog.isEnabled()) {
                    String mediaCodec = (controller.mediaPlayer != null
                            && controller.mediaPlayer.getHWAccelStatus()
                            == 1) + "";
                    String $ = "onPrepared-> state:" +
                            controller.stateReceiver.getStateName() + ",mediaCodec=" + mediaCodec +
                            ",videoDecoderType=" + controller.videoDecoder + " " + autoPlay;

                    VideoPlayerLog.debug(TAG, $);
                }

                // Captured before bit 1 is removed. Only a receiver that was really preparing, or
                // one flagged fromDifferentPlayer, goes on below, so a repeated callback changes
                // nothing further.
                boolean isFromPreparing = controller.stateReceiver.isPreparing();

                // onPrepared 可能触发多次，只有处于 preparing 状态时才继续处理
                controller.stateReceiver.removeState(1);

                //重置
                controller.resetRestartCount();
                if (controller.mediaPlayer != null) {
                    controller.mediaPlayer.setExactSeekEnable(controller.exactSeekEnabled);
                    if (VideoPlayerLog.isEnabled()) {
                        VideoPlayerLog.debug(TAG, "onPrepared-> setExactSeekEnable " + controller.exactSeekEnabled);
                    }
                }

                if (isFromPreparing || controller.fromDifferentPlayer) {
                    // 258 is 256 | 2 and replaces every other bit, including 0x200 and 1024, which
                    // is why they were read first.
                    controller.stateReceiver.setState(258);
                    controller.removeSelectorListener();

                    // 准备结束后，根据 mSeekTo 变量判断是否需要调整播放进度
                    long seekTo = 0;
                    if (controller.seekPosition > 0) {
                        seekTo = controller.seekPosition;
                    } else if (controller.getCurrentPosition() > 0) {
                        seekTo = controller.getCurrentPosition();
                    }
                    if (seekTo > 0) {
                        controller.listenerManager.getNotifier().notifyOnSeekToTime(controller.seekPosition, 0, false);
                        controller.seekTo(seekTo, false);
                    }
                    if (VideoPlayerLog.isEnabled()) {
                        VideoPlayerLog.debug(TAG, "position=" + seekTo + " , onPrepared-> mFromDifferentPlayer=" + controller.fromDifferentPlayer);
                    }
                    // If no pause arrived during prepare, a requested start resumes through
                    // goOnPlaying, which calls native start only when autoPlay is off, and the
                    // request bit 1024 is then cleared.
                    if (!fromDiffPlayer) {
                        // 当callStart为true时,才继续播放
                        if (callStart) {
                            controller.goOnPlaying(!autoPlay);
                        }
                        controller.stateReceiver.removeState(1024);
                    } else {
                        controller.pause();
                    }
                }
            }
        }

        /**
         * MediaPlayer 信息回调
         *
         * @param mp    mMediaPlayer
         * @param what  信息类型
         * @param extra 信息描述
         * @return true
         */
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (VideoPlayerLog.isEnabled()) {
                VideoPlayerLog.debug(TAG, "----- onInfo " + what + "/" + extra);
            }
            DefaultMediaPlayerController controller = controllerRef.get();
            if (controller != null) {
                switch (what) {
                    case 4:
                        // The rotation is stored and passed to both the view and the listeners.
                        controller.videoRotation = extra;
                        if (VideoPlayerLog.isEnabled()) {
                            VideoPlayerLog.debug(TAG,
                                    "----- MEDIA_INFO_VIDEO_ROTATION " + controller.videoRotation + ", isPlayerViewVisible:"
                                            + controller.isPlayerViewVisible());
                        }

                        if (controller.playerView != null) {
                            controller.playerView.setVideoRotation(extra);
                        }
                        controller.listenerManager.getNotifier().notifyOnVideoRotation(extra);
                        break;
                    case 3:
                        if (VideoPlayerLog.isEnabled()) {
                            VideoPlayerLog.debug(TAG, "----- MEDIA_INFO_AUDIO_RENDERING_START " + controller.stateReceiver.getStateName() +
                                    ", isPlayerViewVisible:" + controller.isPlayerViewVisible());
                        }
                        // Only for a controller without a view (decoderState 1), audio rendering
                        // stands in for the first frame. Buffering ends, bits 256, 1, 32 and 16
                        // are dropped, and unless paused, 4 is set and the timer starts. A
                        // completed controller that loops returns early and skips the start
                        // notice.
                        if (controller.decoderState == 1) {
                            // judge the buffering at first
                            if (controller.isBuffering()) {
                                controller.onBufferingProgressEnd(false);
                            }

                            boolean isCompleted = controller.stateReceiver.isCompleted();

                            controller.stateReceiver.removeState(256);

                            controller.stateReceiver.removeState(1);
                            controller.stateReceiver.removeState(0);


                            controller.stateReceiver.removeState(32);
                            controller.stateReceiver.removeState(16);

                            if (!controller.stateReceiver.isPaused()) {
                                if (isCompleted && controller.loopMode != 0) {
                                    return true;
                                } else {
                                    controller.stateReceiver.setState(controller.stateReceiver.getState() | 4);
                                    controller.startProgressHandler(controller.seekPosition);
                                }
                            }
                        }

                        controller.listenerManager.getNotifier().notifyVideoToStart(true, false);
                        break;
                    case 2:
                        if (VideoPlayerLog.isEnabled()) {
                            VideoPlayerLog.debug(TAG, "----- MEDIA_INFO_VIDEO_RENDERING_START " + controller.stateReceiver.getStateName());
                        }
                        // judge the buffering at first
                        if (controller.isBuffering()) {
                            controller.onBufferingProgressEnd(false);
                        }

                        // 首帧渲染完成时补充 prepared 状态
                        boolean isFromPreparing = controller.stateReceiver.isPrepared();
                        boolean isCompleted = controller.stateReceiver.isCompleted();
                        controller.stateReceiver.removeState(256);
                        controller.stateReceiver.removeState(1);
                        controller.stateReceiver.removeState(0);
                        controller.stateReceiver.removeState(32);
                        controller.stateReceiver.removeState(16);
                        controller.stateReceiver.setState(controller.stateReceiver.getState() | 0x1000);
                        if (!isFromPreparing) {
                            controller.stateReceiver.setState(controller.stateReceiver.getState() | 2);
                            controller.removeSelectorListener();
                        }
                        if (!controller.stateReceiver.isPaused()) {
                            if (!isCompleted || (isCompleted && controller.loopMode == 0)) {
                                controller.stateReceiver.setState(controller.stateReceiver.getState() | 4);
                                // 没有播放视图时已在音频开始渲染时通知过
                                if (controller.decoderState != 1) {
                                    controller.listenerManager.getNotifier().notifyVideoStarted(true, false);
                                }
                                controller.startProgressHandler(controller.seekPosition);
                                // 重置快速定位位置
                                controller.seekPosition = 0;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            return true;
        }

        /**
         * Called to indicate the completion of a seek operation.
         *
         * @param mp      the MediaPlayer that issued the seek operation
         * @param success whether the seek operation succeeded
         */
        @Override
        public void onSeekComplete(IMediaPlayer mp, boolean success) {
            DefaultMediaPlayerController controller = controllerRef.get();
            if (controller != null) {
                // The timer is told first so its next progress tick starts from the new position,
                // then listeners learn the result.
                if (controller.progressHandler != null) {
                    controller.progressHandler.onSeekComplete();
                }
                controller.listenerManager.getNotifier().notifyOnSeekComplete(success);
            }
        }

        /**
         * 对播放器中的错误进行处理
         *
         * @param mp     MediaPlayer
         * @param what   错误类型
         * @param extra  错误备注信息
         * @return true
         */
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            DefaultMediaPlayerController controller = this.controllerRef.get();
            if (null != controller) {
                // 1. remove other listeners and set the state is prepare error ,and then notify the others ...
                if (controller.isBuffering()) {
                    controller.onBufferingProgressEnd(false);
                }
                //for notifier can get last state
                int sourceState = controller.stateReceiver.getState();

                controller.releaseProgressHandler();
                controller.stateReceiver.removeState(1);
                controller.stateReceiver.removeState(256);
                controller.stateReceiver.removeState(32);
                controller.stateReceiver.removeState(4);
                controller.stateReceiver.removeState(8);
                controller.stateReceiver.removeState(16);
                // Clears 1, 256, 32, 4, 8 and 16 and sets 0x80. This runs before any restart
                // decision, so even a restarted controller passes through this state.
                controller.stateReceiver.setState(controller.stateReceiver.getState() | 0x80);


                // 2. judge whether the player should be restarted
                boolean reStart = what == 801 && controller.context != null && (extra == -5 || extra == -57);

                // A restart is chosen when what is 801 with extra -5 or -57 and a context exists,
                // when the proxy reported BitrateNotFoundException or SourceChangedException (the
                // stored error is cleared once read), or when what is 802.
                if (controller.proxyError instanceof BitrateNotFoundException
                        || controller.proxyError instanceof SourceChangedException) {
                    reStart = true;
                    controller.proxyError = null;
                }

                //补充mediaCodec crash的重启
                reStart = reStart || what == 802;

                if (VideoPlayerLog.isEnabled()) {
                    VideoPlayerLog.error(TAG, "----- onError!"
                                    + " what=" + what
                                    + ",extra=" + extra
                                    + ", reStart:" + reStart
                                    + " , controller.mProxyError:" + controller.proxyError
                                    + ", currentDecoder:" + controller.currentDecoder
                    );
                }
                if (reStart) {
                    OnInnerWillReStartListener willReStartListener = controller.listenerManager.getOnInnerWillReStartListener();
                    if (willReStartListener != null) {
                        willReStartListener.onWillRestart(controller.getCurrentPosition(), controller.getDuration(), null,
                                false, sourceState);
                    }

                    // `restart()` allows only one restart until `onPrepared` or `stopPlayer` resets the
                    // counter. A second error before a successful prepare therefore falls through
                    // to error reporting.
                    if (controller.restart()) {
                        // After a successful restart, decoding falls back to soft for 802, or when
                        // the failing player was already soft. setPlayerOption turns this into
                        // decodeMode 0, which the new player uses. A hard-decoded player hit by
                        // other errors keeps hard decoding.
                        if (what == 802
                                || controller.currentDecoder == 0) {

                            //force soft decode
                            controller.setPlayerOption((controller.option != null ? controller.option.newBuilder()
                                    : new MediaPlayerOption.Builder()).setHardDecodeEnabled(false).build());
                        }
                        // start prepares the new player, and onPrepared seeks it to the position
                        // restart stored.
                        controller.start();
                        return true;
                    }
                }

                // 3. Send Error info to Proposer and Observers .
                controller.listenerManager.getNotifier().notifyOnError(mp.getCurrentPosition(), what, extra);

                // Reached when no restart was chosen or restart declined. After the error notice,
                // stop() tears down the player and controller unless the resume object allows
                // background play.
                controller.stop();
            }
            return true;
        }
    }
}
