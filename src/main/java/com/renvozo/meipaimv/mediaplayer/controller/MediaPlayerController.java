package com.renvozo.meipaimv.mediaplayer.controller;

import com.renvozo.lib.videocache3.main.VideoResolution;
import com.renvozo.meipaimv.mediaplayer.listener.ListenerManager;
import com.renvozo.meipaimv.mediaplayer.model.PlayerUrlDataSource;
import com.renvozo.meipaimv.mediaplayer.model.UrlDataSource;
import com.renvozo.meipaimv.mediaplayer.setting.MediaPlayerOption;
import com.renvozo.meipaimv.mediaplayer.view.MediaPlayerView;

/**
 * A video player as the app drives it (start, pause, seek, stop) and hears it (its listener
 * manager).
 */
public interface MediaPlayerController {

    void start();

    boolean stop();

    boolean pause();

    void seekTo(long timeMs, boolean exactSeek);

    boolean isPaused();

    boolean isPreparing();

    boolean isComplete();

    boolean isSeekable();

    long getDuration();

    long getCurrentPosition();

    void setVolume(float volume);

    /** 0 repeats, 1 rewinds and pauses at the end, 2 pauses at the end. */
    void setLoopMode(int mode);

    void setExactSeekEnable(boolean enable);

    boolean updateVideoResolution(VideoResolution videoResolution);

    void setPlayerOption(MediaPlayerOption option);

    PlayerUrlDataSource getDataSource();

    MediaPlayerView getPlayerView();

    MediaPlayerResume getResume();

    ListenerManager getListenerManager();

    Notifier getNotifier();

    boolean prepareAsync() throws PrepareException;

    boolean stopPlayer(boolean isNeedClearState);

    void setDataSource(UrlDataSource dataSource);

    String getStateName();

    MediaPlayerSelector getPlayerSelector();

    // ---- members one controller has and the other answers by default ----

    default boolean isPlaying() {
        MediaPlayerSelector selector = getPlayerSelector();
        return selector != null && selector.isPlaying(selector);
    }

    default boolean isDestroying() {
        return false;
    }

    default boolean isPlayerBusy() {
        return false;
    }

    default boolean isPlayable() {
        return isPlaying();
    }

    default boolean isBuffering() {
        return false;
    }

    default void setMute(boolean isMute) {
        setVolume(isMute ? 0f : 1f);
    }

    default void setAutoPlay(boolean autoPlay) {
    }

    default void requestForceRefresh() {
    }

    /** Hook run once the player is attached to the view's new surface. */
    default void attachSurface() {
    }

    default int getVideoDecoder() {
        return 0;
    }

    /** 2 = ExoPlayer, 1 = native player. */
    default int getPlayStyle() {
        return 1;
    }

    /** The state flags as the controller reports them (see MediaPlayerStateReceiver). */
    default int getState() {
        int state = 0;
        if (isPreparing()) state |= 1;
        if (isPlaying()) state |= 2 | 4;
        if (isPaused()) state |= 8;
        if (isComplete()) state |= 16;
        if (isBuffering()) state |= 32;
        return state;
    }
}
