// Stand-in for the native player SDK's player interface (MTMediaPlayer's callbacks); the native
// player is not available here.
package com.renvozo.mtplayer;

public interface IMediaPlayer {
    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        boolean onCompletion(IMediaPlayer mp);
    }

    /** what 801/802: decoder errors; 1: I/O (extra -1004). */
    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    /** what 2: first video frame rendered, 3: audio rendering started, 4: rotation (extra degrees). */
    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    /** percent 0 starts buffering, 1..99 progress, 100 ends it. */
    interface OnBufferingProgressListener {
        void onBufferingProgress(IMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp, boolean success);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    /** 0 idle, 1 prepared, 2 stopped, 3 paused, 4 seeking, 5 playing, 6 completed. */
    interface OnPlayStateChangeListener {
        void onPlayStateChange(int playState);
    }

    interface OnIsBufferingListener {
        void onIsBuffering(IMediaPlayer mp, boolean buffering);
    }

    /** A call from the native side (what, arguments); true when handled. */
    interface OnNativeInvokeListener {
        boolean onNativeInvoke(int what, android.os.Bundle args);
    }

    long getCurrentPosition();

    long getDuration();

    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();
}
