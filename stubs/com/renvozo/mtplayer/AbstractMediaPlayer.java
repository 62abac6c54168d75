// Stand-in for the native player SDK's player base: the app's listeners and the notify* calls that
// reach them.
package com.renvozo.mtplayer;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;

public abstract class AbstractMediaPlayer implements IMediaPlayer {
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnIsBufferingListener onIsBufferingListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnPlayStateChangeListener onPlayStateChangeListener;
    private OnNativeInvokeListener onNativeInvokeListener;

    public void setOnPreparedListener(OnPreparedListener l) { onPreparedListener = l; }
    public void setOnCompletionListener(OnCompletionListener l) { onCompletionListener = l; }
    public void setOnErrorListener(OnErrorListener l) { onErrorListener = l; }
    public void setOnInfoListener(OnInfoListener l) { onInfoListener = l; }
    public void setOnIsBufferingListener(OnIsBufferingListener l) { onIsBufferingListener = l; }
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { onSeekCompleteListener = l; }
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) { onVideoSizeChangedListener = l; }
    public void setOnPlayStateChangeListener(OnPlayStateChangeListener l) { onPlayStateChangeListener = l; }
    public void setOnNativeInvokeListener(OnNativeInvokeListener l) { onNativeInvokeListener = l; }

    public void resetListeners() {
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onInfoListener = null;
        onIsBufferingListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onPlayStateChangeListener = null;
        onNativeInvokeListener = null;
    }

    protected final void notifyonPrepared() {
        if (onPreparedListener != null) onPreparedListener.onPrepared(this);
    }

    protected final boolean notifyOnCompletion() {
        return onCompletionListener != null && onCompletionListener.onCompletion(this);
    }

    protected final boolean notifyOnError(int what, int extra) {
        return onErrorListener != null && onErrorListener.onError(this, what, extra);
    }

    protected final boolean notifyOnInfo(int what, int extra) {
        return onInfoListener != null && onInfoListener.onInfo(this, what, extra);
    }

    protected final void notifyOnBufferingUpdate(boolean buffering) {
        if (onIsBufferingListener != null) onIsBufferingListener.onIsBuffering(this, buffering);
    }

    protected final void notifyOnSeekComplete(int success) {
        if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete(this, success != 0);
    }

    protected final void notifyOnVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        if (onVideoSizeChangedListener != null) onVideoSizeChangedListener.onVideoSizeChanged(this, width, height, sarNum, sarDen);
    }

    protected final void notifyOnPlayStateChange(int state) {
        if (onPlayStateChangeListener != null) onPlayStateChangeListener.onPlayStateChange(state);
    }

    protected final boolean notifyOnNativeInvoked(int what, Bundle args) {
        return onNativeInvokeListener != null && onNativeInvokeListener.onNativeInvoke(what, args);
    }

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract void setSurface(Surface surface);

    public abstract void setScreenOnWhilePlaying(boolean on);

    public abstract void setScreenOnWhilePlaying(boolean on, SurfaceHolder holder);

    /** false keeps the SurfaceTexture alive (it is still held for the player). */
    public boolean onSurfaceTextureDestroying(SurfaceTexture surfaceTexture) {
        return true;
    }
}
