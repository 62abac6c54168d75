/*
 * Wraps a lazily created MTMediaPlayer and forwards its callbacks to the listeners of
 * AbstractMediaPlayer, while tracking buffering, completion and keep-screen-on state. Rate,
 * volume, looping, auto-play and real-time settings are cached in fields and re-applied each time
 * createMediaPlayer() builds a new player; decoder and stream-type options are pushed on each
 * prepare. prepareAsync() waits for an optional downloader and for a render surface, retrying
 * every 50 ms, then arms a buffering timeout that reports error 806 if buffering does not end in
 * time. Errors 802 and 807 re-prepare the same player and resume from the saved position.
 * Releasing tears down the render view, then hands the native release to an IReleaseHandler or a
 * new thread.
 */
package com.renvozo.mtplayer.widget;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.renvozo.mtplayer.AbstractMediaPlayer;
import com.renvozo.mtplayer.IDownloader;
import com.renvozo.mtplayer.IMediaPlayer;
import com.renvozo.mtplayer.IReleaseHandler;
import com.renvozo.mtplayer.MTDecoderConfig;
import com.renvozo.mtplayer.MTMediaPlayer;
import com.renvozo.mtplayer.PlayStatisticsFetcher;
import com.renvozo.mtplayer.utils.DebugLog;
import com.renvozo.mtplayer.utils.Pragma;

/**
 * Implements every player callback interface itself, so attachListeners() can register this one
 * object for all native events; it is also passed to the downloader as its callback in
 * prepareAsync().
 */
public class MTVideoPlayer extends AbstractMediaPlayer implements IMediaPlayer.OnPreparedListener,
                                                                  IMediaPlayer.OnIsBufferingListener,
                                                                  IMediaPlayer.OnBufferingProgressListener,
                                                                  IMediaPlayer.OnCompletionListener,
                                                                  IMediaPlayer.OnVideoSizeChangedListener,
                                                                  IMediaPlayer.OnErrorListener,
                                                                  IMediaPlayer.OnSeekCompleteListener,
                                                                  IMediaPlayer.OnPlayStateChangeListener,
                                                                  IMediaPlayer.OnInfoListener,
                                                                  IMediaPlayer.OnNativeInvokeListener,
                                                                  IDownloader.DownloaderCallback {
    private static final String TAG = "MTVideoPlayer";

    /**
     * Null until prepareAsync() creates it and again after releaseMediaPlayer(); while null, the
     * getters return 0, null or false and the setters only cache their values.
     */
    private MTMediaPlayer mediaPlayer;
    private IRenderView renderView;
    private boolean screenOnWhilePlaying;
    private boolean completed;
    private boolean buffering;
    private boolean forceRefresh;
    /**
     * Created with the Looper of the constructing thread, so the timeout, retry and delayed
     * refresh tasks all run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Value 1 selects the first option set in applyOptions() and also turns off resume seeking in
     * onError() and onPrepared(); value 2 selects the second set; any other value gets only exact
     * seeking.
     */
    private int streamType = 0;
    /**
     * Passed to the native layer only in createMediaPlayer(), so a change made later takes effect
     * with the next player.
     */
    private int logLevel = 8;
    /**
     * -1 means nothing is pending; onPrepared() only acts on values greater than 0.
     */
    private long pendingSeekPosition = -1;
    // if buffering lasted longer than this time, we consider the whole player
    // got stuck.
    private long bufferingTimeout = 0;
    /**
     * These cached values outlive the player and are pushed into each new one by
     * createMediaPlayer().
     */
    private float playbackRate = 1.0f;
    private float audioVolume = 1.0f;
    private boolean looping = false;
    private boolean autoPlay = true;
    private boolean ignoreVideoSar = false;

    private String dataSource;
    /**
     * One Runnable is reused across retries so that pause(), stop() and release can cancel it with
     * removeCallbacks().
     */
    private Runnable retryPrepareTask = null;
    /**
     * Handed to a MediaTextureView in setRenderView(), and released when setSurface() or
     * setDisplay() supplies a different target.
     */
    private SurfaceTexture pendingSurfaceTexture = null;
    private boolean hardRealTime = false;

    private MTPlayerInterceptor interceptor;
    private IDownloader downloader;

    /**
     * Fires only if buffering is not cancelled within bufferingTimeout. It reports 806 through
     * onError(), the same path as player errors, so listeners see it as an error and the current
     * position is saved for resume.
     */
    private Runnable bufferingTimeoutTask = new Runnable() {
        @Override
        public void run() {
            MTVideoPlayer.this.onError(mediaPlayer, 806, 0);
        }
    };

    /**
     * Owned by this player: onError() may disable AVC hardware decoding on it, so it can drift
     * from any config passed in, and copyDecoderConfig() reports its current state.
     */
    private MTDecoderConfig decoderConfig = new MTDecoderConfig();

    public MTVideoPlayer() {
        this(null);
    }

    /**
     * @param config default configuration. Note: the configuration may be changed when playing according to current video.
     */
    public MTVideoPlayer(MTDecoderConfig config) {
        // A null config keeps the defaults; otherwise its values go into the owned decoderConfig
        // instead of keeping the caller's reference.
        if (config != null) {
            decoderConfig.copyFrom(config);
        }
    }

    /**
     * Touches only the render view; the native player's own screen-on setting is changed
     * separately in the setScreenOnWhilePlaying methods.
     */
    private void updateKeepScreenOn(boolean keepOn) {
        if (renderView != null) {
            renderView.setKeepScreenOn(keepOn);
        }
    }

    /**
     * isPlaying() returns false once completed is set, so isCompleted() is checked on its own to
     * keep a finished video counted as active.
     */
    private boolean hasActivePlayback() {
        return isStarted() || isCompleted() || isPlaying();
    }

    private void createMediaPlayer() {
        // Assigned before the setters below because each setter forwards to the player only when
        // mediaPlayer is non-null.
        mediaPlayer = new MTMediaPlayer();
        MTMediaPlayer.native_setLogLevel(logLevel);
        setPlaybackRate(playbackRate);
        setAudioVolume(audioVolume);
        setLooping(looping);
        setAutoPlay(autoPlay);
        setHardRealTime(hardRealTime);
        // Re-attaching an existing view binds it to this player and pushes any known video size
        // and aspect ratio.
        if (renderView != null) {
            setRenderView(renderView);
        }
        attachListeners();
    }

    private void attachListeners() {
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnIsBufferingListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnPlayStateChangeListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnNativeInvokeListener(this);
    }

    private void applyOptions(MTMediaPlayer player) {
        // Options are re-applied on every prepare. Calling decoderConfig.setApplied(true) changes the
        // shared config before its flags are read.
        player.setOption(4, "mediacodec-avc", decoderConfig.isHardwareDecodeEnabled(MTDecoderConfig.AVC) ? 1L : 0L);
        player.setOption(4, "mediacodec-hevc", decoderConfig.isHardwareDecodeEnabled(MTDecoderConfig.HEVC) ? 1L : 0L);
        decoderConfig.setApplied(true);
        player.setOption(4, "decoder-config-flags", decoderConfig.getFlags());
        // Type 1 gets real-time options, zero millisecond high-water marks, a 50KB byte mark and
        // no exact seek; type 2 gets zero millisecond marks and a 256KB byte mark, then falls into
        // the default exact-seek option.
        switch (streamType) {
            case 1:
                player.setOption(4, "tcp-http-info", "1");
                player.setOption(1, "fpsprobesize", 0L);
                player.setOption(4, "realtime-stream", 1L);

                player.setOption(4, "first-high-water-mark-ms", 0L);
                player.setOption(4, "next-high-water-mark-ms", 0L);
                player.setOption(4, "last-high-water-mark-ms", 0L);
                player.setOption(4, "high-water-mark-in-bytes", 50 * 1024L); // 50KB
                player.setOption(4, "buffering-check-per-ms", 150L);
                player.setOption(4, "buffer-progress-frames", 5L);
                break;
            case 2:
                player.setOption(4, "tcp-http-info", "1");
                player.setOption(4, "first-high-water-mark-ms", 0L);
                player.setOption(4, "next-high-water-mark-ms", 0L);
                player.setOption(4, "last-high-water-mark-ms", 0L);
                player.setOption(4, "high-water-mark-in-bytes", 256 * 1024L); // 256KB
                // falls through: every type other than 1 uses exact seeking
            default:
                player.setOption(4, "exact-seek", 1L);
                break;
        }
    }

    private void releaseMediaPlayer(IReleaseHandler handler) {
        // Captured so the release Runnable targets this instance even though mediaPlayer is set to
        // null below and a new player may be created meanwhile.
        final MTMediaPlayer player = mediaPlayer;
        // Removed first so the timeout cannot fire onError() against a player that is being released.
        this.handler.removeCallbacks(bufferingTimeoutTask);
        Runnable run = null;
        if (player != null) {
            run = new Runnable() {
                @Override
                public void run() {
                    player.release();
                }
            };
        }
        if (run != null) {
            // With no handler, or when handler.execute() throws, the native release runs on a new
            // thread instead of the caller's.
            if (handler == null) {
                Thread t = new Thread(run, "MTMediaPlayer Release");
                t.start();
            } else {
                try {
                    handler.execute(run);
                } catch (Exception e) {
                    Thread t = new Thread(run, "MTMediaPlayer Release");
                    t.start();
                }
            }
        }
        if (downloader != null) {
            downloader.stop();
        }

        // Cancels a pending surface retry so it cannot call prepareAsync() and build a new player
        // after release.
        if (retryPrepareTask != null) {
            this.handler.removeCallbacks(retryPrepareTask);
        }
        mediaPlayer = null;
    }

    private void releaseRenderView() {
        if (renderView != null) {
            renderView.release();
            renderView = null;
        }
    }

    /**
     * Asks the player to redraw its current frame twice, once now and once 50 ms later, but only
     * while playback is started, completed or playing.
     */
    public void refreshFrame() {
        if (hasActivePlayback()) {
            if (mediaPlayer != null) {

                // Without a usable surface the request is only recorded; setSurface() and
                // setDisplay() call refreshFrame() again when a non-null target arrives.
                if (renderView == null || !renderView.isSurfaceAvailable()) {
                    requestForceRefresh();
                    return;
                }

                mediaPlayer.requestForceRefresh();
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            mediaPlayer.requestForceRefresh();
                        }
                        // The flag is cleared only after the second request, so a surface change
                        // within those 50 ms triggers one more refresh.
                        forceRefresh = false;
                    }
                }, 50); // after 50 milliseconds
            }
        }
    }

    /*******************************
     * public configuration setter
     *******************************/

    public void setDecoderConfig(MTDecoderConfig config) {
        decoderConfig.copyFrom(config);
    }

    public void setDownloader(IDownloader downloader) {
        this.downloader = downloader;
    }

    /**
     * Ignore the video's sample aspect ratio when laying out the render view.
     */
    public void setIgnoreVideoSar(boolean ignoreVideoSar) {
        this.ignoreVideoSar = ignoreVideoSar;
    }

    public void setBufferingTimeout(long bufferingTimeout) {
        this.bufferingTimeout = bufferingTimeout;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
        if (logLevel <= 3)
            Pragma.DEBUG = true;
    }

    public void setInterceptor(MTPlayerInterceptor interceptor) {
        this.interceptor = interceptor;
    }


    public void setRenderView(IRenderView v) {
        renderView = v;
        // A pending texture is installed into a MediaTextureView only if the view is not already
        // showing it; it is dropped from this object either way.
        if (pendingSurfaceTexture != null && renderView instanceof MediaTextureView) {
            SurfaceTexture old = ((MediaTextureView) renderView).getSurfaceTexture();
            if (old != pendingSurfaceTexture)
                ((MediaTextureView) renderView).setSurfaceTexture(pendingSurfaceTexture);
        }
        pendingSurfaceTexture = null;
        final MTMediaPlayer player = mediaPlayer;
        if (player != null) {
            renderView.setPlayer(this);
            // Only positive dimensions are pushed, so a player that has not reported its size yet
            // leaves the view's layout unchanged.
            if (player.getVideoWidth() > 0 && player.getVideoHeight() > 0) {
                renderView.setVideoSize(player.getVideoWidth(), player.getVideoHeight());
            }
            if (!ignoreVideoSar && player.getVideoSarNum() > 0 && player.getVideoSarDen() > 0) {
                renderView.setVideoSampleAspectRatio(player.getVideoSarNum(), player.getVideoSarDen());
            }
            // The screen stays on only when it was requested and isRunning() finds a running play
            // state.
            renderView.setKeepScreenOn(screenOnWhilePlaying && isRunning());
        }

    }

    public void setStreamType(int type) {
        streamType = type;
    }

    @Override
    public boolean onCompletion(IMediaPlayer player) {
        // Setting completed makes isPlaying() return false and lets start() restart this player
        // directly instead of preparing again.
        completed = true;
        updateKeepScreenOn(false);
        return notifyOnCompletion();
    }

    @Override
    public void onBufferingProgress(IMediaPlayer player, int percent) {
        // Example: 50 sets buffering and reports true; 0 sets buffering but reports false; 120 or
        // -5 become 100, clear buffering and report false.
        if (percent >= 0 && percent < 100) {
            buffering = true;
        } else {
            buffering = false;
            percent = 100;
        }
        // Only the start and end of progress cancel the timeout; values between them leave an
        // armed timeout running.
        if (percent == 0 || percent == 100) {
            handler.removeCallbacks(bufferingTimeoutTask);
        }
        notifyOnBufferingUpdate(percent > 0 && percent < 100);
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer player, int width, int height, int sarNum, int sarDen) {
        if (renderView != null) {
            renderView.setVideoSize(width, height);
            if (!ignoreVideoSar) {
                renderView.setVideoSampleAspectRatio(sarNum, sarDen);
            }
        }
        notifyOnVideoSizeChanged(width, height, sarNum, sarDen);
    }

    @Override
    public boolean onNativeInvoke(int what, Bundle in) {
        return notifyOnNativeInvoked(what, in);
    }

    @Override
    public void onPlayStateChange(int state) {
        notifyOnPlayStateChange(state);
        // Play state 0 is one of the states that isRunning() treats as not running and
        // isIdleOrStopped() as idle, so no buffering timeout is kept for it.
        if (state == 0) {
            handler.removeCallbacks(bufferingTimeoutTask);
        }
    }

    @Override
    public void onPrepared(IMediaPlayer player) {
        // A resume position saved by onError() is sought before listeners are told, then cleared
        // so a later prepare does not seek again.
        if (streamType != 1) {
            if (pendingSeekPosition > 0) {
                seekTo(pendingSeekPosition);
                pendingSeekPosition = -1;
            }
        }
        notifyonPrepared();
        // Reporting 100 clears the buffering flag and cancels the timeout that prepareAsync()
        // armed for this prepare.
        onBufferingProgress(player, 100);
        updateKeepScreenOn(screenOnWhilePlaying);
    }

    public long getBitrate() {
        if (mediaPlayer != null) {
            return mediaPlayer.getBitrate();
        }
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public long getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public PlayStatisticsFetcher getPlayStatisticsFetcher() {
        if (mediaPlayer != null) {
            return mediaPlayer.getPlayStatisticsFetcher();
        }
        return null;
    }

    public int getVideoDecoder() {
        return mediaPlayer == null ? 0 : mediaPlayer.getVideoDecoder();
    }

    @Override
    public int getVideoHeight() {
        if (mediaPlayer != null) {
            return mediaPlayer.getVideoHeight();
        }
        return 0;
    }

    @Override
    public int getVideoWidth() {
        if (mediaPlayer != null) {
            return mediaPlayer.getVideoWidth();
        }
        return 0;
    }

    @Override
    public void onIsBuffering(IMediaPlayer player, boolean isbuffering) {
        this.buffering = isbuffering;
        // Cancelling first keeps at most one timeout pending; a timeout of 0 or less means none is
        // armed.
        this.handler.removeCallbacks(bufferingTimeoutTask);
        if (isbuffering && bufferingTimeout > 0)
            this.handler.postDelayed(bufferingTimeoutTask, bufferingTimeout);
        notifyOnBufferingUpdate(isbuffering);
    }

    public boolean isBuffering() {
        return buffering;
    }

    public boolean isPlaying() {
        final MTMediaPlayer player = mediaPlayer;
        // Completion takes precedence over the native state, which may still report playing after
        // the end.
        if (isCompleted())
            return false;
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer player, int what, int extra) {
        return notifyOnInfo(what, extra);
    }

    @Override
    public void onSeekComplete(IMediaPlayer player, boolean success) {
        notifyOnSeekComplete(success ? 1 : 0);
    }

    @Override
    public boolean onError(IMediaPlayer player, int what, int extra) {
        // When a listener consumes the error, no position is saved and no restart happens.
        if (notifyOnError(what, extra)) {
            return true;
        }
        // Save the position so onPrepared() can seek back to it after the restart below. Skipped for stream
        // type 1 and when the position is 0.
        if (mediaPlayer != null && streamType != 1 && mediaPlayer.getCurrentPosition() > 0) {
            pendingSeekPosition = mediaPlayer.getCurrentPosition();
        }
        // restart playback for these errors, resuming from the saved position
        if (what == 802 || what == 807) {
            if (what == 802) {
                // Turns off AVC hardware decoding in the owned config, so the next applyOptions()
                // writes 0 for mediacodec-avc.
                decoderConfig.disableHardwareDecode(MTDecoderConfig.AVC);
            }
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                // Example: error 802 at 42000 ms saves 42000 and disables AVC; if the reset player
                // is neither completed nor in play state 3, start() calls prepareAsync() on this
                // same player, and onPrepared() seeks back to 42000.
                start();
            }
        }
        // Returns true on every path, so the error is reported as handled to the player.
        return true;
    }

    @Override
    public boolean onSurfaceTextureDestroying(SurfaceTexture surfaceTexture) {
        // Returns false only for the texture held in pendingSurfaceTexture; any other texture, or
        // any texture when none is held, gets true.
        if (pendingSurfaceTexture == null || pendingSurfaceTexture != surfaceTexture)
            return true;
        return false;
    }

    public void pause() {
        final MTMediaPlayer player = mediaPlayer;
        if (player != null) {
            player.pause();
            updateKeepScreenOn(false);
        }
        // Cancels a pending surface retry so a paused player does not start preparing when a
        // surface appears.
        if (retryPrepareTask != null) {
            handler.removeCallbacks(retryPrepareTask);
        }
    }

    public void prepareAsync() {
        if (downloader != null) {
            // The downloader may replace the data source. Preparation stops here while
            // downloader.isReady() returns false.
            dataSource = downloader.prepare(dataSource, this);
            if (!downloader.isReady()) {
                return;
            }
        }

        // The player is created before the render view check, so setters called after this point
        // reach it even when preparation stops below.
        if (mediaPlayer == null) {
            createMediaPlayer();
        }

        final MTMediaPlayer player = mediaPlayer;

        // Without a render view nothing is prepared, and setRenderView() does not prepare on its
        // own, so prepareAsync() or start() must be called again.
        if (renderView == null) {
            return;
        }

        // Retries every 50 ms for as long as the decoder config needs a surface and none is
        // available.
        if (decoderConfig.needsSurface() && !renderView.isSurfaceAvailable()) {
            DebugLog.e(TAG, "retry: prepareAsync but surface is null");
            if (retryPrepareTask == null) {
                retryPrepareTask = new Runnable() {
                    @Override
                    public void run() {
                        prepareAsync();
                    }
                };
            }
            handler.postDelayed(retryPrepareTask, 50); // after 50 milliseconds
            return;
        }

        // Order matters. onBufferingProgress(0) cancels any old timeout, then onIsBuffering(true)
        // sets the buffering flag and arms a fresh timeout for the prepare.
        onBufferingProgress(this, 0);
        onIsBuffering(this, true);

        // Clearing completed means a completion from an earlier play cannot make start() skip this
        // new prepare.
        completed = false;
        applyOptions(player);
        // The interceptor runs after the options are set and before the data source, so it can
        // change options for this prepare.
        if (interceptor != null) {
            interceptor.onBeforePrepare(player);
        }
        renderView.setPlayer(this);
        player.setDataSource(dataSource);
        player.prepareAsync();
    }

    public MTDecoderConfig copyDecoderConfig() {
        // Returns an independent copy, so changes the caller makes do not reach this player.
        return new MTDecoderConfig().copyFrom(this.decoderConfig);
    }

    public void release() {
        releaseWithHandler(null);
    }

    public void requestForceRefresh() {
        // Only sets the flag; setSurface() and setDisplay() act on it by calling refreshFrame()
        // once a surface is available.
        forceRefresh = true;
    }

    public void seekTo(long position) {
        seekTo(position, false);
    }

    public void seekTo(long position, boolean flush) {
        final MTMediaPlayer player = mediaPlayer;
        if (player != null) {
            // Positions are clamped to 300 ms before the end: with a duration of 10000,
            // seekTo(12000) seeks to 9700.
            long max = player.getDuration() - 300;
            position = position > max ? max : position;
            player.seekTo(position, flush);
            // Each seek arms a fresh buffering timeout, cancelled later by onBufferingProgress()
            // at 0 or 100, by onIsBuffering(), or by play state 0.
            handler.removeCallbacks(bufferingTimeoutTask);
            if (bufferingTimeout > 0)
                handler.postDelayed(bufferingTimeoutTask, bufferingTimeout);
        }
    }

    public void setAudioVolume(float volume) {
        final MTMediaPlayer player = mediaPlayer;
        audioVolume = volume;
        if (player != null) {
            player.setAudioVolume(volume);
        }
    }

    public void setAutoPlay(boolean isAutoPlay) {
        final MTMediaPlayer player = mediaPlayer;
        autoPlay = isAutoPlay;
        if (player != null) {
            player.setAutoPlay(isAutoPlay);
        }
    }

    public void setDataSource(String path) {
        dataSource = path;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        // A held texture is released because the new display replaces it as the render target.
        if (pendingSurfaceTexture != null) {
            pendingSurfaceTexture.release();
            pendingSurfaceTexture = null;
            DebugLog.e(TAG, "switching surface while an surfaceTexture on held");
        }
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
            // Completes a refresh that refreshFrame() deferred while no surface was available.
            if (forceRefresh && holder != null) {
                refreshFrame();
            }
        }
    }

    public void setHardRealTime(boolean realTime) {
        final MTMediaPlayer player = mediaPlayer;
        hardRealTime = realTime;
        if (player != null) {
            player.setHardRealTime(hardRealTime);
        }
    }

    public void setLooping(boolean isLooping) {
        final MTMediaPlayer player = mediaPlayer;
        looping = isLooping;
        if (player != null) {
            player.setLooping(isLooping);
        }
    }

    public void setPlaybackRate(float rate) {
        final MTMediaPlayer player = mediaPlayer;
        playbackRate = rate;
        if (player != null) {
            player.setPlaybackRate(rate);
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean on) {
        final MTMediaPlayer player = mediaPlayer;
        screenOnWhilePlaying = on;
        if (player != null) {
            player.setScreenOnWhilePlaying(on);
            // The render view's keep-screen-on flag is only set when a player exists; without one,
            // the value is just stored.
            updateKeepScreenOn(on && isRunning());
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean on, SurfaceHolder surface) {
        final MTMediaPlayer player = mediaPlayer;
        screenOnWhilePlaying = on;
        if (player != null) {
            player.setScreenOnWhilePlaying(on, surface);
            updateKeepScreenOn(on && isRunning());
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (pendingSurfaceTexture != null) {
            pendingSurfaceTexture.release();
            pendingSurfaceTexture = null;
            DebugLog.e(TAG, "switching surface while an surfaceTexture on held");
        }
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
            // Completes a refresh that refreshFrame() deferred while no surface was available.
            if (forceRefresh && surface != null) {
                refreshFrame();
            }
        }
    }

    public void start() {
        final MTMediaPlayer player = mediaPlayer;
        // An existing player is resumed only after completion or in play state 3; otherwise a set
        // data source leads to a full prepareAsync(), and with neither, nothing happens.
        if (player != null && (completed || isStarted())) {
            completed = false;
            player.start();
            updateKeepScreenOn(screenOnWhilePlaying);
        } else if (dataSource != null) {
            prepareAsync();
        }
    }

    public void stop() {
        final MTMediaPlayer player = mediaPlayer;
        // Clearing completed means start() after stop() prepares again unless the player reports
        // play state 3.
        completed = false;
        if (player != null) {
            player.stop();
            updateKeepScreenOn(false);
        }
        if (retryPrepareTask != null) {
            handler.removeCallbacks(retryPrepareTask);
        }
    }

    /**
     * Check whether the player is in a running play state.
     *
     * @return true if a player exists and its play state is not 0, 1 or 6.
     */
    public boolean isRunning() {
        final MTMediaPlayer player = mediaPlayer;
        if (player != null) {
            int state = player.getPlayState();
            return state != 0 && state != 1 && state != 6;
        }
        return false;
    }

    /**
     * Check whether the player is in the started state.
     *
     * @return true if a player exists and its play state is 3.
     */
    public boolean isStarted() {
        final MTMediaPlayer player = mediaPlayer;
        return player != null && player.getPlayState() == 3;
    }

    /**
     * check whether play is completed
     *
     * @return true if playback has completed and not been restarted or stopped since.
     */
    public boolean isCompleted() {
        return completed;
    }

    /**
     * check whether play is in idle or stopped status.
     *
     * @return true if there is no player or its play state is 0 or 6.
     */
    public boolean isIdleOrStopped() {
        final MTMediaPlayer player = mediaPlayer;
        if (player != null) {
            int state = player.getPlayState();
            return state == 6 || state == 0;
        }
        return true;
    }

    /**
     * Release the player with a thread switcher.
     *
     * @param handler runs the native release; a new thread is used when it is null or fails
     */
    public void releaseWithHandler(IReleaseHandler handler) {
        // A pending texture that the MediaTextureView already holds is not released here; any
        // other pending texture is.
        if (pendingSurfaceTexture != null && renderView instanceof MediaTextureView) {
            SurfaceTexture old = ((MediaTextureView) renderView).getSurfaceTexture();
            if (old != pendingSurfaceTexture)
                pendingSurfaceTexture.release();
        }
        pendingSurfaceTexture = null;
        // The render view is released before the player, and listeners are cleared last, after the
        // native release has been handed off.
        releaseRenderView();
        releaseMediaPlayer(handler);
        resetListeners();
    }
}
