/*
 * Decodes the first video track of a resolved media path onto a Surface with MediaCodec, without
 * audio. prepare runs on the caller's thread and only opens the file to read width and height.
 * runPlayback runs on a worker inside PlaybackTask: it meets the starting thread at startBarrier,
 * opens its own extractor and decoder, and hands them to decodeLoop, which feeds samples, renders
 * output and can pace frames through a SpeedController. stop sets stopRequested, which decodeLoop
 * checks on each pass, and then waits for the task to signal completion. File and codec errors go
 * to the ErrorListener, with first code 1 from prepare and 2 from runPlayback.
 */
package com.renvozo.library.media.camera.video.mock;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.RequiresApi;

import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.thread.NamedRunnable;
import com.renvozo.library.media.renderarch.util.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

/**
 * 把视频文件解码到 Surface 的简单测试程序
 * 无音频
 */
@RequiresApi
public final class VideoMiniPlayer implements VideoPlayer {
    public final Context context;

    public MockSource frameSource;
    /**
     * Unresolved path. MediaPathResolver.resolve turns it into the file path that both prepare and
     * runPlayback open.
     */
    public String dataPath;
    /**
     * Current playback worker. stop() uses a non-null value to signal the worker and wait for it;
     * PlayTask sets it, and stop and ReleaseTask clear it.
     */
    public PlaybackTask playbackTask;
    public StateListener stateListener;
    public ErrorListener errorListener;
    public PrepareListener prepareListener;
    /**
     * Output target passed to decoder.configure; output buffers released with render set to true
     * are drawn here.
     */
    public Surface surface;
    /**
     * Filled by prepare from the track format; playback does not update them.
     */
    public int width;
    public int height;
    /**
     * Read on the playback thread each time the decoder outputs its end-of-stream buffer, so
     * changing it during playback takes effect at the next end of file.
     */
    public volatile boolean looping;
    /**
     * When non-null, this must be a SpeedController because decodeLoop casts it. When null, frames
     * are rendered as soon as the decoder produces them.
     */
    public SpeedControl speedControl;
    /**
     * Reused for every dequeueOutputBuffer call, so its contents are valid only on the playback
     * thread between calls.
     */
    public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    /**
     * Volatile so that the playback thread sees the write made in stop().
     */
    public volatile boolean stopRequested;
    public final Object lock = new Object();
    /**
     * Two parties: PlayTask's thread and the playback thread each await once per start, so neither
     * goes on until both have arrived.
     */
    public final CyclicBarrier startBarrier = new CyclicBarrier(2);

    public VideoMiniPlayer(Context context) {
        this.context = context;
    }

    @Override
    public MockSource getFrameSource() {
        return frameSource;
    }

    public void setPrepareListener(PrepareListener prepareListener) {
        this.prepareListener = prepareListener;
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    /**
     * 停止播放
     */
    public void stop() {
        if (Logger.isEnabled()) {
            Logger.debug("MiniPlayer", "stop");
        }
        // No task means nothing is running or stop already ran, so there is nothing to wait for.
        if (playbackTask == null) {
            return;
        }
        // decodeLoop checks this flag only at the start of each pass, so a stop may first wait out
        // that pass's dequeue timeouts and any frame-pacing sleep.
        stopRequested = true;
        if (Logger.isEnabled()) {
            Logger.debug("MiniPlayer", "requestResume");
        }
        synchronized (lock) {
            lock.notifyAll();
        }
        // Blocks until PlaybackTask.execute has finished runPlayback, including releasing the
        // decoder and extractor, and ignores interrupts while waiting.
        playbackTask.waitForCompletion();
        playbackTask = null;
    }

    /**
     * 加载视频
     */
    public void prepare() {
        if (Logger.isEnabled()) {
            Logger.debug("MiniPlayer", "prepare");
        }
        final long extractorStart = TimeUtils.now();
        // Short-lived extractor used only to read the format; runPlayback opens its own.
        MediaExtractor extractor = new MediaExtractor();
        try {
            try {
                final String path = MediaPathResolver.resolve(context, dataPath);
                if (Logger.isEnabled()) {
                    Logger.debug("MiniPlayer", "prepare path:" + path);
                }
                extractor.setDataSource(path);
            } catch (IOException e) {
                if (Logger.isEnabled()) {
                    Logger.logException("MiniPlayer", e);
                }
                final ErrorListener errorListener = this.errorListener;
                if (errorListener != null) {
                    errorListener.onError(this, 1, 1,
                            "An io exception occurred while reading the file");
                }
                return;
            }
            int trackIndex = -1;
            // Takes the first track whose MIME type starts with "video/" and ignores any later
            // video tracks. For example, an audio track at 0 followed by video/avc at 1 gives
            // index 1.
            for (int i = 0, n = extractor.getTrackCount(); i < n; i++) {
                final MediaFormat format = extractor.getTrackFormat(i);
                final String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    trackIndex = i;
                    break;
                }
            }
            // A file with no video track is reported with codes 1 and 2; nothing is thrown.
            if (trackIndex < 0) {
                final ErrorListener errorListener = this.errorListener;
                if (errorListener != null) {
                    errorListener.onError(this, 1, 2,
                            "No video track found in " + dataPath);
                }
                return;
            }
            extractor.selectTrack(trackIndex);
            MediaFormat format = extractor.getTrackFormat(trackIndex);
            width = format.getInteger(MediaFormat.KEY_WIDTH);
            height = format.getInteger(MediaFormat.KEY_HEIGHT);
            if (Logger.isEnabled()) {
                Logger.debug("MiniPlayer", "extractor cost time:"
                        + TimeUtils.toMillis(TimeUtils.now() - extractorStart));
            }
            // The listener runs on the caller's thread after width and height are set and before
            // the extractor is released.
            final PrepareListener prepareListener = this.prepareListener;
            if (prepareListener != null) {
                prepareListener.onPrepared();
            }
        } finally {
            extractor.release();
        }
    }

    /**
     * 把视频解码到 Surface
     */
    public void decodeLoop(MediaExtractor extractor,
            int trackIndex, MediaCodec decoder, SpeedControl speedControl) {
        // 10 ms timeout for both dequeue calls. Together they bound how long one pass waits before
        // stopRequested is checked again.
        final int TIMEOUT_USEC = 10000;
        // Fetched once and indexed by the value dequeueInputBuffer returns.
        ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();

        if (speedControl != null) {
            final SpeedController controller = (SpeedController) speedControl;
            // Clearing wallClockStart makes the first rendered frame of this call restart the
            // pacing clock.
            controller.wallClockStart = 0L;
            controller.pendingReset = false;
        }
        final MediaCodec.BufferInfo info = bufferInfo;
        boolean outputDone = false;
        // 最近一次读取已到达输入末尾（循环时不随 inputDone 一起复位）
        boolean endOfInput = false;
        boolean inputDone = false;
        // -1 means no input has been queued yet; 0 later means the startup lag has already been
        // logged.
        long firstInputTimeNsec = -1;
        // Ends when an end-of-stream output buffer arrives while looping is false, when
        // stopRequested is seen, or when an exception is thrown.
        while (!outputDone) {
            if (stopRequested) {
                Log.d("MiniPlayer", "Stop requested");
                return;
            }

            // 将 MP4 中的数据交给 MediaCodec
            if (!inputDone) {
                // Returns a negative value if no buffer frees up within the timeout; the pass then
                // goes on to drain output.
                int inputBufIndex = decoder.dequeueInputBuffer(TIMEOUT_USEC);
                if (inputBufIndex >= 0) {
                    if (firstInputTimeNsec == -1) {
                        firstInputTimeNsec = System.nanoTime();
                    }
                    ByteBuffer inputBuf = decoderInputBuffers[inputBufIndex];
                    // Read the sample data into the ByteBuffer. This neither respects nor
                    // updates inputBuf's position, limit, etc.
                    int chunkSize = extractor.readSampleData(inputBuf, 0);
                    // readSampleData returns a negative size once the extractor is past the last
                    // sample.
                    if (chunkSize < 0) {
                        // End of stream -- 发送带 EOS 标记的空帧，让解码器输出剩余的帧
                        decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        if (Logger.isEnabled()) {
                            Logger.debug("MiniPlayer",
                                    "sent input EOS real");
                        }
                        endOfInput = true;
                        // Stops feeding input until a loop restart clears inputDone.
                        inputDone = true;
                    } else {
                        if (extractor.getSampleTrackIndex() != trackIndex) {
                            Log.w("MiniPlayer", "WEIRD: got sample from track " +
                                    extractor.getSampleTrackIndex() + ", expected " + trackIndex);
                        }
                        long presentationTimeUs = extractor.getSampleTime();

                        // The container timestamp is passed through, so the matching output
                        // carries it in info.presentationTimeUs for pacing.
                        decoder.queueInputBuffer(inputBufIndex, 0, chunkSize,
                                presentationTimeUs, 0 /*flags*/);

                        extractor.advance();
                        endOfInput = false;
                    }
                }
            }

            if (!outputDone) {
                int decoderStatus = decoder.dequeueOutputBuffer(info, TIMEOUT_USEC);
                if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // 暂时没有可用的输出
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // 输出缓冲区变化，无需处理
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The new format is fetched and discarded; rendering to the Surface needs
                    // nothing from it.
                    decoder.getOutputFormat();
                } else if (decoderStatus < 0) {
                    // Any other negative status is thrown as a plain RuntimeException. runPlayback
                    // does not catch that type, but its finally block still releases the codec.
                    throw new RuntimeException(
                            "unexpected result from decoder.dequeueOutputBuffer: " + decoderStatus);
                } else { // decoderStatus >= 0
                    // Runs on the first output buffer after input started; setting the value to 0
                    // keeps this log to once per decodeLoop call.
                    if (firstInputTimeNsec != 0) {
                        // Log the delay from the first buffer of input to the first buffer
                        // of output.
                        long nowNsec = System.nanoTime();
                        Log.d("MiniPlayer", "startup lag " + ((nowNsec - firstInputTimeNsec) / 1000000.0) + " ms");
                        firstInputTimeNsec = 0;
                    }
                    boolean doLoop = false;
                    // Playback ends or loops at the output buffer flagged EOS, after every
                    // buffered frame has been drained.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (looping) {
                            doLoop = true;
                        } else {
                            outputDone = true;
                        }
                    }

                    // 当绘制视频到 Surface 时，info.size 应非 0
                    boolean doRender = (info.size != 0);
                    // An empty buffer, such as a zero-size end-of-stream buffer, is neither paced
                    // nor rendered.
                    if (doRender && speedControl != null) {
                        long presentationTimeUsec = info.presentationTimeUs;
                        final SpeedController controller = (SpeedController) speedControl;
                        // A zero wallClockStart marks the first frame since decodeLoop began. It
                        // ties the current wall time in microseconds to this frame's media time,
                        // and the frame is shown without waiting.
                        if (controller.wallClockStart == 0L) {
                            // 这是第一帧
                            controller.wallClockStart = System.nanoTime() / 1000L;
                            controller.mediaTimeOffset = presentationTimeUsec;
                        } else {
                            // After a loop restart, the offset is placed one 30 fps frame (33,333
                            // µs) before this frame, so the jump back to time zero is ignored. For
                            // example, a PTS of 0 gives an offset of -33,333 and a delta of
                            // 33,333, so the frame shows about 33 ms after the previous one.
                            if (controller.pendingReset) {
                                controller.mediaTimeOffset = presentationTimeUsec - (1000 * 1000 / 30);
                                controller.pendingReset = false;
                            }
                            // Media time since the previous rendered frame. For example, an offset
                            // of 1,000,000 and a PTS of 1,033,333 give 33,333 µs.
                            long frameDeltaUs = presentationTimeUsec - controller.mediaTimeOffset;
                            // A backward step is clamped to 0 so the frame shows at once. A delta
                            // over 10 s is reduced to 5 s, and an equal timestamp is only logged.
                            if (frameDeltaUs < 0L) {
                                Logger.debug("SpeedController", "Weird, video times went backward");
                                frameDeltaUs = 0L;
                            } else if (frameDeltaUs == 0L) {
                                Logger.debug("SpeedController",
                                        "Warning: current frame and previous frame had same timestamp");
                            } else if (frameDeltaUs > 10000000L) {
                                Logger.debug("SpeedController",
                                        "Inter-frame pause was " + frameDeltaUs / 1000000L + "sec, capping at 5 sec");
                                frameDeltaUs = 5000000L;
                            }

                            // Wall-clock time at which this frame is due, measured from the
                            // previous frame's ideal time.
                            long desiredUs = controller.wallClockStart + frameDeltaUs;
                            // Sleeps until within 100 µs of the target and reads the clock again
                            // after each sleep, so an early wakeup sleeps again.
                            for (long nowUs = System.nanoTime() / 1000L;
                                 nowUs < desiredUs - 100L; nowUs = System.nanoTime() / 1000L) {
                                long sleepUs = desiredUs - nowUs;
                                if (sleepUs > 500000L) {
                                    // 单次最多睡 500ms
                                    sleepUs = 500000L;
                                }
                                try {
                                    // Splits microseconds for Thread.sleep; for example, 33,333 µs
                                    // becomes 33 ms plus 333,000 ns.
                                    Thread.sleep(sleepUs / 1000L, (int) (sleepUs % 1000L) * 1000);
                                } catch (InterruptedException ie) {
                                    Logger.logException("SpeedController", ie);
                                }
                            }

                            // Both values advance by the ideal delta, not by the real wake time,
                            // so a frame that renders late does not push back later frames; they
                            // are then due sooner.
                            controller.wallClockStart += frameDeltaUs;
                            controller.mediaTimeOffset += frameDeltaUs;
                        }
                    }
                    // Gives the buffer back to the codec; with doRender set to true, the frame is
                    // sent to the Surface.
                    decoder.releaseOutputBuffer(decoderStatus, doRender);
                    if (doLoop) {
                        Log.d("MiniPlayer", "Reached EOS, looping:" + doLoop);
                        // Seeks to the sync frame at or before time 0 and flushes the decoder so
                        // it starts clean. pendingReset makes pacing ignore the jump in
                        // timestamps, and clearing inputDone resumes feeding input.
                        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        decoder.flush();    // reset decoder state
                        if (speedControl != null) {
                            ((SpeedController) speedControl).pendingReset = true;
                        }
                        inputDone = false;
                    }
                }
            }
        }
    }

    /**
     * 播放
     */
    public static void runPlayback(VideoMiniPlayer player) {
        if (Logger.isEnabled()) {
            Logger.debug("MiniPlayer", "_play");
        }
        try {
            // Second party of startBarrier. A failure here is only printed, and playback goes on
            // anyway.
            player.startBarrier.await();
        } catch (BrokenBarrierException | InterruptedException ex) {
            ex.printStackTrace();
        }
        MediaExtractor extractor = null;
        MediaCodec decoder = null;
        final String path = MediaPathResolver.resolve(
                player.context, player.dataPath);
        final File inputFile = new File(path);
        // An unreadable file is reported with codes 2 and 2 before any codec resources are
        // created.
        if (!inputFile.canRead()) {
            final ErrorListener errorListener = player.errorListener;
            if (errorListener != null) {
                errorListener.onError(player, 2, 2,
                        "Unable to read " + player.dataPath);
            }
            return;
        }
        try {
            extractor = new MediaExtractor();
            try {
                extractor.setDataSource(path);
            } catch (IOException e) {
                if (Logger.isEnabled()) {
                    Logger.logException("MiniPlayer", e);
                }
                final ErrorListener errorListener = player.errorListener;
                if (errorListener != null) {
                    // The failure to open the file is reported with codes 2 and 1; the finally
                    // block releases the extractor.
                    errorListener.onError(player, 2, 1,
                            "Unable to read " + player.dataPath);
                }
                return;
            }
            int trackIndex = -1;
            // Uses the same first-video-track rule as prepare.
            for (int i = 0, n = extractor.getTrackCount(); i < n; i++) {
                final MediaFormat format = extractor.getTrackFormat(i);
                final String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    trackIndex = i;
                    break;
                }
            }
            if (trackIndex < 0) {
                // Unlike in prepare, a missing track throws here. This type is not caught below,
                // so it leaves execute after the finally blocks and the completion signal have
                // run.
                throw new RuntimeException("No video track found in " + player.dataPath);
            }
            extractor.selectTrack(trackIndex);
            MediaFormat format = extractor.getTrackFormat(trackIndex);

            String mime = format.getString(MediaFormat.KEY_MIME);
            try {
                decoder = MediaCodec.createDecoderByType(mime);
            } catch (IOException e) {
                if (Logger.isEnabled()) {
                    Logger.logException("MiniPlayer", e);
                }
                final ErrorListener errorListener = player.errorListener;
                if (errorListener != null) {
                    errorListener.onError(player, 2, 1,
                            "Unable to read " + player.dataPath);
                }
                return;
            }
            // Configured with the player's surface and no crypto; flags 0 selects decoding.
            decoder.configure(format, player.surface, null, 0);
            decoder.start();
            // Blocks this worker thread until playback ends, a stop is seen, or an exception is
            // thrown.
            player.decodeLoop(extractor, trackIndex, decoder, player.speedControl);
        } catch (IllegalStateException | IllegalArgumentException e) {
            if (Logger.isEnabled()) {
                Logger.error("MiniPlayer", "is stop request:"
                        + player.stopRequested, e);
            }
        } finally {
            // Each cleanup call has its own try block, so a failing decoder.stop still lets
            // release run. This block also runs on the early returns, where the decoder may still
            // be null.
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (Exception e) {
                    if (Logger.isEnabled()) {
                        Logger.logException("MiniPlayer", e);
                    }
                }
                try {
                    decoder.release();
                } catch (Exception e) {
                    if (Logger.isEnabled()) {
                        Logger.logException("MiniPlayer", e);
                    }
                }
            }
            if (extractor != null) {
                try {
                    extractor.release();
                } catch (Exception e) {
                    if (Logger.isEnabled()) {
                        Logger.logException("MiniPlayer", e);
                    }
                }
            }
        }
    }

    /**
     * Runnable that PlayTask hands to the executor. It runs runPlayback and then publishes
     * completion so that stop can block on it.
     */
    public static final class PlaybackTask extends NamedRunnable {
        public final Object completionLock = new Object();
        public final VideoMiniPlayer player;
        public final PlaybackCallback errorCallback;
        /**
         * Guarded by completionLock; in this class it only ever changes from false to true.
         */
        public boolean completed = false;

        public PlaybackTask(VideoMiniPlayer player, PlayerErrorListener editErrorCallback) {
            super("MTCameraVideo");
            this.player = player;
            this.errorCallback = editErrorCallback;
        }

        @Override
        public final void execute() {
            try {
                runPlayback(player);
            } finally {
                // Signalled in finally so that waitForCompletion returns even if runPlayback
                // throws.
                synchronized (completionLock) {
                    completed = true;
                    completionLock.notifyAll();
                }
                // Reaches the player through the PlayerErrorListener cast and calls its state
                // listener on the playback thread after waiters are released, so stop may return
                // before onPlaybackFinished runs.
                final PlaybackCallback callback = errorCallback;
                if (callback != null) {
                    final StateListener stateListener =
                            ((PlayerErrorListener) callback).player.stateListener;
                    if (stateListener != null) {
                        stateListener.onPlaybackFinished();
                    }
                }
            }
        }

        /**
         * 等待播放线程结束
         */
        public void waitForCompletion() {
            // The loop re-checks completed after every wakeup. This must not be called on the
            // playback thread itself, because completed is set only after runPlayback returns on
            // that thread.
            synchronized (completionLock) {
                while (!completed) {
                    try {
                        completionLock.wait();
                    } catch (InterruptedException ie) {
                        // 忽略中断，继续等待
                    }
                }
            }
        }
    }

    /**
     * Marker interface with no methods; execute casts it to PlayerErrorListener to reach the
     * player.
     */
    public interface PlaybackCallback {
    }
}
