/*
 * Polls a MediaPlayerSelector on the main looper every interval milliseconds and turns its
 * position and duration into a progress percent and buffering start and end events. start() arms
 * the first tick after DEFAULT_IDLE_INTERVAL, each tick reposts itself, pause() cancels the tick,
 * and stop() cancels it and resets state. A tick only counts positions at or above beginTime,
 * which then follows the position. Buffering is inferred from a position that stays the same
 * across ticks, while seek, completion and buffer calls from outside clear that count or
 * beginTime.
 */
package com.renvozo.meipaimv.mediaplayer.view;

import android.os.Handler;
import android.os.Looper;

import com.renvozo.meipaimv.mediaplayer.controller.MediaPlayerSelector;
import com.renvozo.meipaimv.mediaplayer.listener.OnBufferListener;
import com.renvozo.meipaimv.mediaplayer.listener.OnPlayProgressListener;
import com.renvozo.meipaimv.mediaplayer.util.VideoPlayerLog;

/**
 * 视频进度监听的处理类，定时轮询播放器的播放进度与缓冲状态，并负责对播放进度比例的换算
 */
public class VideoProgressHandler {
    public static final long NANOS_PER_MILLI = (long) Math.pow(10, 6);

    /**
     * This field is public and not final, so changing it affects later instances and the
     * setInterval fallback.
     */
    public static int DEFAULT_INTERVAL = 300;
    /**
     * 开始进度监听后首次轮询的延迟
     */
    public static int DEFAULT_IDLE_INTERVAL = 300;

    /**
     * Delay between ticks after the first one; it is changed through setInterval.
     */
    private int interval = DEFAULT_INTERVAL;
    private MediaPlayerSelector player;//播放器
    private long lastPosition = 0;//上次记录的播放进度
    private int percent = 0;//进度比例
    private long duration = 0;//video的总时长
    private long bufferingTime = 0;//缓冲时长，即在一段时间内的进度没有变化，缓冲时长则+=间隔。

    /**
     * Volatile, so a value set from another thread is seen by the main-thread tick; the value -1
     * after a reset lets any position through, including 0.
     */
    private volatile long beginTime = 0L;//期望开始播放的进度
    private boolean buffering = false;//当前是否正在缓冲进度

    private OnPlayProgressListener progressListener;
    private OnBufferListener bufferListener;

    /**
     * Tied to the main looper, so ticks and listener callbacks run on the main thread whichever
     * thread calls start().
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            //检查媒体合成器是否可用
            if (player == null) {
                // With no player, polling ends and stop() still reports 0 progress.
                stop();//终止进度监听
                return;
            }
            //判断媒体合成器是否装载完毕
            final long videoDuration = player.getDuration();
            // This path does not repost the tick, so polling stays off until start() or restart()
            // is called.
            if (videoDuration <= 0) {
                VideoPlayerLog.isEnabled();
                //合成器装载未完毕则无法进行播放进度的获取，不再继续轮询
                return;
            } else {
                final long currentPosition = player.getCurrentPosition();
                //判断播放进度是否正常。传入进度及视频总时长
                if (currentPosition <= videoDuration && beginTime <= currentPosition) {
                    // beginTime follows the position, so a later reading lower than an accepted
                    // one is skipped until it catches up; at the end it drops to 0 so that a
                    // looped restart is accepted.
                    beginTime = currentPosition;
                    if (beginTime >= videoDuration) {
                        beginTime = 0L;
                    }
                    final boolean playerPrepared = isPlayerPrepared(player);//合成器是否已装载完毕
                    duration = videoDuration;
                    //缓冲状态处理
                    if (bufferListener != null) {
                        // Buffering is judged only when a listener is set, the player is prepared
                        // and the position is past 0.
                        if (currentPosition > 0 && playerPrepared) {
                            if (currentPosition == lastPosition) {
                                //播放进度没发生变化，即认为正在缓冲
                                if (isBufferTimeout()) {
                                    //通知界面
                                    buffering = true;
                                    bufferListener.onBufferingStart(currentPosition, false);
                                } else {
                                    // With the 300 ms interval the count goes 300, 600, 900, 1200,
                                    // so onBufferingStart fires on the 5th unchanged tick. It fires
                                    // again on every further stalled tick, because the count is
                                    // not reset.
                                    bufferingTime += interval;//计算缓冲时长，恒定为定时器轮询间隔*缓冲时进度不再变化的次数
                                }
                            } else {
                                // The end event is sent even when the count stayed under 1000 ms
                                // and no start event was sent.
                                if (buffering || bufferingTime > 0) {
                                    //通知界面缓冲结束。播放进度发生变化但缓冲状态标志尚未通知界面关闭
                                    clearBufferFlags();
                                    bufferListener.onBufferingEnd(false);
                                }
                            }
                        }
                    }
                    lastPosition = currentPosition;//记录本次进行的播放进度
                    //对超出总时长的进度进行二次加工
                    if (lastPosition > duration) {
                        if (lastPosition / NANOS_PER_MILLI > 0) {
                            lastPosition = lastPosition / 1000;
                        }
                        if (lastPosition > duration) {
                            lastPosition = duration;
                        }
                    }
                    //装载好的状况下才进行回调
                    if (playerPrepared) {
                        //通知播放进度
                        updatePercent(lastPosition, duration);//更新进度的时间，保证为最新比例
                        // Example: 45000 of 60000 ms gives a percent of 75; the clamp keeps the
                        // reported value within 0 to 100.
                        if (progressListener != null) {
                            //回调的进度比例限制在0-100之间
                            int notifyPercent = 0;
                            if (percent >= 0) {
                                notifyPercent = percent <= 100 ? percent : 100;
                            }
                            progressListener.onPlayProgress(notifyPercent, lastPosition, duration);
                        }
                    } else {
                        //播放器尚未装载好的情况下不应计算缓冲进度时长
                        bufferingTime = 0;
                    }
                }
            }
            // Runs on every tick that got a positive duration, whether or not the position was
            // accepted.
            player.onProgressTick();
            //重复定时任务
            handler.postDelayed(progressRunnable, interval);
        }
    };

    /**
     * A null player is allowed; once started, the first tick then calls stop().
     */
    public VideoProgressHandler(MediaPlayerSelector player, long beginTime) {
        this.beginTime = beginTime;
        this.player = player;
        VideoPlayerLog.isEnabled();
    }

    /**
     * 计算并保存当前进度信息
     */
    private void updatePercent(long currentPosition, long videoDuration) {
        percent = calculatePercent(currentPosition, videoDuration);
    }

    /**
     * 计算进度百分比
     *
     * @return 0-100的进度百分比
     */
    private int calculatePercent(long position, long duration) {
        // The multiplication is done in long, so large positions do not overflow an int; the
        // result is zero when either value is not positive.
        return duration > 0 && position > 0 ? (int) (position * 100 / duration) : 0;
    }

    /**
     * 判断缓冲是否超时，超过1秒认为超时
     *
     * @return true：超时；false：未超时
     */
    private boolean isBufferTimeout() {
        return bufferingTime >= 1000;
    }

    /**
     * 判断合成器是否已经装载完毕
     *
     * @param player 要判断的媒体合成器
     * @return true：装载完毕； false：未装载完毕
     */
    private boolean isPlayerPrepared(MediaPlayerSelector player) {
        if (player == null) {
            return false;
        }
        return player.isPrepared(player);
    }

    /**
     * 重置缓冲数据
     *
     * @param clearBeginTime true：初始化缓冲数据，清空期望播放进度记录；false：只初始化缓冲数据
     */
    public void resetBuffer(boolean clearBeginTime) {
        // Clearing beginTime to -1 makes the next tick accept any position.
        bufferingTime = 0;
        buffering = false;
        if (clearBeginTime) {
            beginTime = -1;
        }
    }

    /**
     * 重新开始进度监听，清空缓冲数据
     */
    public void restart() {
        // Keeps beginTime, so the tick still waits for a position at or past it.
        resetBuffer(false);
        start();
    }

    /**
     * 设置期望的开始播放的进度
     *
     * @param timeBegin 期望开始的进度
     */
    public void setTimeBegin(long timeBegin) {
        beginTime = timeBegin;
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.debug("ProgressHandlerPlayer_d", "Set mTimeBegin=" + timeBegin);
        }
    }

    public void setOnBufferListener(OnBufferListener listener) {
        bufferListener = listener;
    }

    /**
     * 设置进度轮询的时间间隔
     *
     * @param interval 的时间间隔，单位：毫秒
     */
    public void setInterval(int interval) {
        // Zero or a negative value falls back to DEFAULT_INTERVAL, so 0 becomes 300. The new value
        // applies from the next repost.
        this.interval = interval <= 0 ? DEFAULT_INTERVAL : interval;
    }

    public void setOnPlayProgressListener(OnPlayProgressListener listener) {
        progressListener = listener;
    }

    /**
     * 开始进度监听
     */
    public void start() {
        // Removing the pending tick first keeps at most one tick queued, so repeated start() calls
        // do not speed up polling.
        handler.removeCallbacks(progressRunnable);
        handler.postDelayed(progressRunnable, DEFAULT_IDLE_INTERVAL);
    }

    /**
     * 停止进度监听
     */
    public void stop() {
        handler.removeCallbacks(progressRunnable);
        // Clears every message on this private handler, then reports 0 progress with the last
        // known duration.
        handler.removeCallbacksAndMessages(null);
        resetAll();
        if (progressListener != null) {
            progressListener.onPlayProgress(0, 0, duration);
        }
        percent = 0;//停止后进度初始化
        lastPosition = 0L;
        beginTime = -1;
    }

    /**
     * 更新当前绑定的媒体合成器，支持绑定不同的媒体合成器
     *
     * @param player 新的媒体合成器
     */
    public void updatePlayer(MediaPlayerSelector player) {
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.debug("ProgressHandlerPlayer_d", "updatePlayerInstance -> player=" + player + "   mPlayer=" + this.player);
        }
        // Null and the same instance are ignored; a new player is polled from the next tick
        // without any state being reset.
        if (player == null) {
            return;
        }
        if (this.player == player) {
            return;
        }
        this.player = player;
    }

    public void clearBufferFlags() {
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.debug("ProgressHandlerPlayer_d", "clearBufferFlags");
        }
        bufferingTime = 0;
        buffering = false;
    }

    public void onComplete() {
        if (VideoPlayerLog.isEnabled()) {
            VideoPlayerLog.debug("ProgressHandlerPlayer_d", "complete()");
        }
        bufferingTime = 0;
        buffering = false;
        // Setting beginTime to -1 after completion lets positions from a replay that starts at 0
        // be accepted.
        beginTime = -1;
    }

    public void resetAll() {
        resetBuffer(true);
    }

    /** Stops the ticks, keeping the progress. */
    public void pause() {
        // Counters, percent and beginTime stay as they are, and start() resumes with them.
        handler.removeCallbacks(progressRunnable);
    }

    public void onSeekComplete() {
        clearBufferFlags();
    }

    public void onBufferingEnd() {
        clearBufferFlags();
    }

    /** The end of the video reached: 100% at the duration. */
    public void sendCompleteProgress() {
        // duration is set only by an accepted tick and is not cleared by stop(), so this needs at
        // least one earlier accepted tick.
        if (progressListener != null && duration > 0) {
            progressListener.onPlayProgress(100, duration, duration);
        }
    }
}
