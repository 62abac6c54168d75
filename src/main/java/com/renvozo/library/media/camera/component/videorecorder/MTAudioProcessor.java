/*
 * Captures microphone PCM through MTAudioRecorder and hands each buffer to registered listeners.
 * Along the way a buffer may pass through an AudioTempo for speed, pitch, skip-time or time-curve
 * processing, and it is zero-filled when muted. A separate empty-track worker paces silent frames
 * at real-time speed. When callbackOnMainThread is set, that worker rather than the system
 * recorder posts start, data, stop and error to listeners on the main handler. Camera node
 * callbacks drive the lifecycle: onCreate supplies the context, onStart or a granted RECORD_AUDIO
 * result starts then pauses capture, pauseRecord and resumeRecord toggle a stateLock-guarded flag
 * that also parks the worker, and onDestroy stops everything.
 */
package com.renvozo.library.media.camera.component.videorecorder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.AnyThread;
import androidx.annotation.FloatRange;
import androidx.annotation.IntDef;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;

import com.renvozo.library.audiorecorder.MTAudioRecorder;
import com.renvozo.library.media.camera.MTCameraContainer;
import com.renvozo.library.media.camera.component.videorecorder.audio.AudioTempo;
import com.renvozo.library.media.camera.component.videorecorder.audio.AudioTempoFactory;
import com.renvozo.library.media.camera.component.videorecorder.hardware.Encoder;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.NodesPermissionObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesUiStatusObserver;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.thread.NamedRunnable;
import com.renvozo.library.media.camera.util.thread.ThreadUtils;
import com.renvozo.library.media.renderarch.util.TimeUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 音频录制加工器
 *
 */
public final class MTAudioProcessor implements NodesUiStatusObserver, NodesPermissionObserver {

    private static final String TAG = "MTAudioProcessor";
    /**
     * Sample rate used by the system recorder, by the empty track's minimum buffer size and by
     * every AudioTempo init.
     */
    private static final int SAMPLE_RATE = 44100;
    /**
     * Milliseconds that must pass after a resume before the first silence check runs.
     */
    private static final int OBSERVE_TIME_GAP = 1000;
    /**
     * Milliseconds between later silence checks; the same value is also passed to
     * audioRecorder.start.
     */
    private static final int OBSERVE_ERROR_TIME = 3000;
    /**
     * 通知检查失败
     */
    public static final String AUDIO_FAIL_INFO_NOTIFY_AUDIO_ERROR = "audioError";
    /**
     * 通知连续帧为零的错误信息
     */
    public static final String AUDIO_FAIL_INFO_EMPTY = "empty";
    /**
     * Number of consecutive qualifying checks needed before the volume state flips in either
     * direction.
     */
    private static final int NOTIFY_ERROR_THRESHOLD_COUNT = 3;

    private Context context;
    /**
     * Zero-filled block sized to AudioRecord's minimum buffer; the empty track dispatches this
     * same array for every frame.
     */
    private byte[] buffer;
    /**
     * Holds the latest AudioTempo output; it is written under tempoLock in onAudioData and
     * releaseRecordSpeed, then read outside the lock.
     */
    private byte[] processedData;
    /**
     * Derived from the buffer's byte length by Encoder.bytesToMicros; the empty track emits one
     * frame per this many microseconds.
     */
    private long frameDurationUs;// 帧数据采样时长（微秒）

    /**
     * When true, the system recorder's callbacks are dropped and the empty track posts start,
     * data, stop and error to listeners instead.
     */
    private boolean callbackOnMainThread = false;
    /**
     * Set when the system recorder is started with permission, and cleared by stopRecord and by
     * permission denial; isRecording also re-checks the permission.
     */
    private boolean recording;

    /**
     * Wall-clock anchor of the empty track's current run; -1 makes the next loop pass start a
     * fresh run.
     */
    private long lastTimestampMs = -1;
    /**
     * Microseconds of empty frames already emitted since lastTimestampMs; elapsed time minus this
     * value is the backlog still owed.
     */
    private long accumulatedDurationUs = 0;
    /**
     * A no-arg Handler binds to the Looper of the thread that constructs the processor, and every
     * main-thread post goes through it.
     */
    private Handler mainHandler = new Handler();

    /**
     * Read by the empty track under stateLock; true makes it wait until resumeRecord or stopRecord
     * calls notifyAll.
     */
    private volatile boolean paused;
    /** A muted recording keeps its audio track but gets silence. */
    private volatile boolean muted;
    /**
     * Keeps a second empty-track worker from starting and serves as the worker's loop condition;
     * stopRecord clears it.
     */
    private volatile boolean emptyTrackRunning;
    /**
     * Non-null only between a startRecord* call that has a factory and releaseRecordSpeed;
     * onAudioData reads it on the recorder's worker thread.
     */
    private volatile AudioTempo audioTempo;

    /**
     * Receives every dispatch and notification; filled from the builder and by addRecordListener.
     */
    private final List<OnAudioRecordListener> recordListeners = new ArrayList<>();
    private List<OnAudioPermissionDeniedListener> permissionDeniedListeners = new ArrayList<>();
    /**
     * Created once by startSystemRecordAudio and nulled by stopRecord, so a later start creates a
     * new recorder.
     */
    private MTAudioRecorder audioRecorder;
    private int audioSource = MediaRecorder.AudioSource.MIC;
    private int channelConfig = android.media.AudioFormat.CHANNEL_IN_MONO;
    private int audioFormat = android.media.AudioFormat.ENCODING_PCM_16BIT;
    private NodesServer nodesServer;

    //使用 synchronize (stateLock) wait/notify 来同步 paused 状态
    private final Object stateLock = new Object();

    // local record speed
    private final Object tempoLock = new Object();
    /**
     * Passed to each new AudioTempo through setLogLevel.
     */
    @NativeLogLevel
    private int tempoMode = 1;
    /**
     * If either speed or pitch differs from 1.0, frames are routed through audioTempo;
     * releaseRecordSpeed restores both to 1.0.
     */
    private float speed = 1.0f;
    private float pitch = 1.0f;
    //时间戳是否开启
    private boolean timeStamperEnabled = false;
    /**
     * Routes frames through audioTempo only when timeStamperEnabled is also true; set only by
     * setSkipEnabled.
     */
    private boolean skipEnabled = false;
    //单根轨道跳时
    private boolean skipTimeEnabled = false;

    /**
     * 音频录制监听回调
     */
    private OnAudioRecordListenerClass audioRecordListener = new OnAudioRecordListenerClass();

    /**
     * Source of AudioTempo instances; when it is null, the speed, skip-time and timestamp starters
     * do nothing beyond logging.
     */
    private AudioTempoFactory tempoFactory;

    /**
     * Copies the builder's settings. Builder listeners are added without the duplicate check that
     * addRecordListener applies, and a null permission listener is ignored.
     */
    private MTAudioProcessor(Builder builder) {
        this.channelConfig = builder.channelConfig;
        this.audioSource = builder.audioSource;
        this.tempoMode = builder.tempoMode;
        recordListeners.addAll(builder.recordListeners);
        this.tempoFactory = builder.tempoFactory;
        addPermissionDeniedListener(builder.permissionListener);
    }

    /**
     * Node hooks with no work here; setup happens in onCreate and onStart.
     */
    public void onNodesCreated(MTCameraContainer container, Bundle savedInstanceState) {

    }

    public void onNodesInit(MTCameraContainer container, Bundle savedInstanceState) {

    }

    @Override
    public void onResume(MTCameraContainer container) {

    }

    @Override
    public void onPause(MTCameraContainer container) {

    }

    public void onNodesStart(MTCameraContainer container) {

    }

    /**
     * Starts the recorder and the empty track, then pauses both at once, so capture is ready but
     * nothing is emitted until resumeRecord. Without permission, or before onCreate supplies a
     * context, only the empty track starts.
     */
    @Override
    public void onStart(@NonNull MTCameraContainer container) {
        startRecord();
        pauseRecord();
    }

    /**
     * Stops the recorder, ends the empty-track worker and flushes any pending tempo output.
     */
    @Override
    public void onDestroy(@NonNull MTCameraContainer container) {
        stopRecord();
    }

    /**
     * hasRecordPermission needs this context; until it arrives, no system recording can start.
     */
    @Override
    public void onCreate(MTCameraContainer container, Bundle savedInstanceState) {
        this.context = container.getContext();
    }

    /**
     * Scans the results for RECORD_AUDIO and keeps the index of the last match; only a grant there
     * starts capture, which is again left paused. An empty track that is already running is not
     * started twice.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean hasAudioPermission = false;
        int index = -1;
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (permission.equals(android.Manifest.permission.RECORD_AUDIO)) {
                hasAudioPermission = true;
                index = i;
            }
        }
        // index is set whenever hasAudioPermission is, so the two conditions hold together.
        if (hasAudioPermission && index != -1) {
            if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                Logger.debug(TAG, "onRequestPermissionResult PERMISSION_GRANTED");
                startRecord();
                pauseRecord();
            }
        }
    }

    @Override
    public void bindServer(NodesServer linker) {
        this.nodesServer = linker;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    public int getChannelConfig() {
        return channelConfig;
    }

    public int getSampleRate() {
        return SAMPLE_RATE;
    }

    /**
     * Bridges MTAudioRecorder callbacks to this processor. It forwards lifecycle events unless the
     * empty track owns them, and routes data either through tempo processing or through the
     * silence check. It also tracks a volume state: 0 unchecked, 1 normal, 2 silent.
     */
    private class OnAudioRecordListenerClass implements MTAudioRecorder.OnAudioRecordListener<byte[]> {

        private long mLastCheckTime;
        // 0: 未初始化, 1: 正常, 2: 无音量
        private int mCurrentRecordVolumeState = 0;
        private int mStateChangeFrames = 0;
        private boolean firstCheck = true;
        private boolean hasError;

        /**
         * Returns silence tracking to its unchecked state. With mLastCheckTime at 0,
         * checkVolumeError skips every frame until onResumed sets a start time.
         */
        private void reset() {
            mLastCheckTime = 0;
            mCurrentRecordVolumeState = 0;
            mStateChangeFrames = 0;
            firstCheck = true;
        }

        /**
         * Runs only on frames that bypass the tempo path. The first check waits OBSERVE_TIME_GAP
         * after a resume; later ones wait OBSERVE_ERROR_TIME after the last decided check. Each
         * probe inspects bytes 0 to 31, 16 bytes from the middle and the 16 bytes before the last
         * byte, and any non-zero byte counts as volume.
         */
        private void checkVolumeError(byte[] data) {
            if (mLastCheckTime == 0) {
                if (Logger.isEnabled()) {
                    Logger.error(TAG, "checkVolumeError fail," + "mLastCheckTime is 0");
                }
                return;
            }
            // 如果音频数据为null，或者长度小于32个数据
            if (data == null) {
                if (Logger.isEnabled()) {
                    Logger.error(TAG, "checkVolumeError fail," + "data error,data null");
                }
                return;
            }
            int dataLength = data.length;
            if (data.length < 32) {
                if (Logger.isEnabled()) {
                    Logger.error(TAG, "checkVolumeError fail,data error,data:" + dataLength);
                }
                return;
            }

            // A check that only advances mStateChangeFrames returns before mLastCheckTime moves,
            // so the following frames still qualify. For example, 1000 ms after a resume three
            // silent frames in a row raise state 2, and only then does the 3000 ms spacing begin.
            if ((firstCheck && TimeUtils.toMillis(TimeUtils.now() - mLastCheckTime) >= OBSERVE_TIME_GAP)
                    || TimeUtils.toMillis(TimeUtils.now() - mLastCheckTime) >= OBSERVE_ERROR_TIME) {
                // 只需要检查有没有值为零，不需要看所有点，提高效率
                boolean hasVolume = false;
                //判断前32个点的数据是否都是0
                for (int i = 0; i < 32; i++) {
                    if (data[i] != 0) {
                        hasVolume = true;
                        break;
                    }
                }

                if (!hasVolume) {
                    //前面都是0时，判断中间16个点的数据是否都是0
                    int mid = dataLength / 2;
                    final int len = mid + 16;
                    if (len < dataLength) {
                        for (int i = mid; i < len; i++) {
                            if (data[i] != 0) {
                                hasVolume = true;
                                break;
                            }
                        }
                    }
                }

                if (!hasVolume) {
                    //前面都是0时，判断尾部16个点的数据是否都是0
                    for (int end = dataLength - 1, i = end - 16; i < end; i++) {
                        if (data[i] != 0) {
                            hasVolume = true;
                            break;
                        }
                    }
                }

                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "checkVolumeError start,mCurrentRecordVolumeState:"
                            + mCurrentRecordVolumeState
                            + ",mStateChangeFrames:" + mStateChangeFrames + ",hasVolume:" + hasVolume);
                }

                if (hasVolume) {
                    // 有音量
                    if (mCurrentRecordVolumeState == 2) {
                        //当从error到normal的情况的时候，连续三次越过检测之后才真正变成normal，防止检测乱状态变换
                        mStateChangeFrames++;
                        if (mStateChangeFrames >= NOTIFY_ERROR_THRESHOLD_COUNT) {
                            mCurrentRecordVolumeState = 1;
                            mStateChangeFrames = 0;
                            // Recovery is reported as state 1, with AUDIO_FAIL_INFO_EMPTY as the
                            // info string.
                            notifyVolumeStateChange(mCurrentRecordVolumeState, AUDIO_FAIL_INFO_EMPTY);
                        } else {
                            if (Logger.isEnabled()) {
                                Logger.debug(TAG, "volume restore in " + mStateChangeFrames + " frames");
                            }
                            return;
                        }
                    } else {
                        //当前没有error,不需要检测frame的变化
                        mStateChangeFrames = 0;
                    }
                } else {
                    // 没有音量
                    if (mCurrentRecordVolumeState == 0 || mCurrentRecordVolumeState == 1) {
                        mStateChangeFrames++;
                        if (mStateChangeFrames >= NOTIFY_ERROR_THRESHOLD_COUNT) {
                            mCurrentRecordVolumeState = 2;
                            mStateChangeFrames = 0;
                            // The silence report carries the first 32 bytes, e.g.
                            // "data:{0|0|...|0}".
                            final String subInfo = "data:" + buildDataPreview(data);
                            notifyVolumeStateChange(mCurrentRecordVolumeState, subInfo);
                        } else {
                            if (Logger.isEnabled()) {
                                Logger.debug(TAG, "no volume in " + mStateChangeFrames + " frames");
                            }
                            return;
                        }
                    } else {
                        //当前已经是error,不需要检测frame的变化
                        mStateChangeFrames = 0;
                    }
                }
                // Reached only when a check completes without returning early; after this, checks
                // use the longer OBSERVE_ERROR_TIME spacing.
                firstCheck = false;
                mLastCheckTime = TimeUtils.now();
            }
        }

        /**
         * Formats the first 32 bytes as "{b0|b1|...|b31}"; null input or input shorter than 32
         * bytes gives an empty string.
         */
        private String buildDataPreview(byte[] data) {
            if (data == null) {
                return "";
            }
            //检查数据的前32个数
            int previewLen = 32;
            if (data.length < previewLen) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            for (int i = 0; i < previewLen; i++) {
                if (i != 0) {
                    sb.append("|");
                }
                sb.append(data[i]);
            }
            sb.append("}");
            return sb.toString();
        }


        /**
         * Listeners hear of the start here only while the empty track is not the callback source;
         * clearing hasError drops any earlier permission failure.
         */
        @Override
        @MainThread
        public void onRecordStart() {
            if (!callbackOnMainThread) {
                notifyRecordStart();
            }
            reset();
            hasError = false;
        }

        /**
         * Frames are dropped in main-thread mode or when the length is an AudioRecord error code.
         * A frame bypasses audioTempo unless one exists and speed or pitch differs from 1,
         * skip-time is on, or both timestamp and skip are on. Only bypassing frames get the
         * silence check.
         */
        @Override
        @WorkerThread
        public void onAudioData(byte[] data, int length) {
            if (callbackOnMainThread || length == AudioRecord.ERROR_INVALID_OPERATION ||
                    length == AudioRecord.ERROR_BAD_VALUE) {
                return;
            }

            if (audioTempo == null || !(speed != 1.0f || pitch != 1.0f
                    || (timeStamperEnabled && skipEnabled)
                    || skipTimeEnabled)) {
                checkVolumeError(data);
                dispatchAudioData(data, length, length);
            } else {
                synchronized (tempoLock) {
                    // Re-reads audioTempo under the lock, because releaseRecordSpeed may null it
                    // between the check above and this point.
                    processedData = audioTempo != null ? audioTempo.process(data, length) : null;
                }
                // Empty tempo output falls back to the raw frame with playLength -1, which
                // dispatchAudioData does not mute; the raw length always travels as the third
                // argument.
                if (processedData != null && processedData.length != 0) {
                    dispatchAudioData(processedData, processedData.length, length);
                } else {
                    dispatchAudioData(data, -1, length);
                }
            }
        }

        @Override
        @MainThread
        public void onRecordStop() {
            if (!callbackOnMainThread) {
                notifyRecordStop();
            }
            reset();
        }

        /**
         * Called from pauseRecord; discards silence progress so time spent paused never counts
         * toward a state change.
         */
        public void onPaused() {
            reset();
        }

        /**
         * hasError makes the next onResumed report volume state 2 with
         * AUDIO_FAIL_INFO_NOTIFY_AUDIO_ERROR.
         */
        @Override
        @MainThread
        public void onRecordPermissionDenied() {
            if (!callbackOnMainThread) {
                notifyPermissionDenied();
            }
            hasError = true;
        }

        /**
         * Failure and interruption both reach listeners as onAudioRecordError.
         */
        @Override
        @MainThread
        public void onRecordFailed() {
            if (!callbackOnMainThread) {
                notifyRecordError();
            }
            reset();
        }

        @Override
        @MainThread
        public void onRecordInterrupted() {
            if (!callbackOnMainThread) {
                notifyRecordError();
            }
            reset();
        }

        /**
         * Called from resumeRecord; stamps the check clock so the first silence check runs
         * OBSERVE_TIME_GAP later.
         */
        public void onResumed() {
            if (hasError) {
                notifyVolumeStateChange(2, AUDIO_FAIL_INFO_NOTIFY_AUDIO_ERROR);
            }
            reset();
            mCurrentRecordVolumeState = 0;
            mLastCheckTime = TimeUtils.now();
            firstCheck = true;
        }
    }

    /**
     * 设置为true时，系统录音回调被忽略，由空音轨在主线程派发回调。
     *
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setCallbackOnMainThread(boolean callbackOnMainThread) {
        // The empty track reads this when it starts, to decide whether to post a start
        // notification, and on every later pass, to decide whether to post data.
        this.callbackOnMainThread = callbackOnMainThread;
    }

    /**
     * Start record audio.
     */
    public void startRecord() {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "startRecord");
        }
        // The empty track starts first, so it runs even when the permission is missing and the
        // system recorder is skipped.
        startEmptyTrackRecord();
        startSystemRecordAudio();
    }


    /**
     * Iterates recordListeners by index, as the other notify methods do.
     */
    @MainThread
    private void notifyRecordStart() {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "On audio record start.");
        }
        for (int i = 0; i < recordListeners.size(); i++) {
            recordListeners.get(i).onAudioRecordStart();
        }
    }

    @MainThread
    private void notifyRecordStop() {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "On audio record stop.");
        }
        for (int i = 0; i < recordListeners.size(); i++) {
            recordListeners.get(i).onAudioRecordStop();
        }
    }

    @MainThread
    private void notifyRecordError() {
        if (Logger.isEnabled()) {
            Logger.error(TAG, "On audio record error.");
        }
        for (int i = 0; i < recordListeners.size(); i++) {
            recordListeners.get(i).onAudioRecordError();
        }
    }

    /**
     * Called on the recorder's worker thread from checkVolumeError, and on resumeRecord's thread
     * through onResumed.
     */
    @AnyThread
    private void notifyVolumeStateChange(int volumeState, String failInfo) {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "onAudioRecordVolumeStateChange to " + volumeState);
        }
        for (int i = 0; i < recordListeners.size(); i++) {
            recordListeners.get(i).onVolumeStateChanged(volumeState, failInfo);
        }
    }

    /**
     * Ignores null and duplicate listeners.
     */
    private void addPermissionDeniedListener(OnAudioPermissionDeniedListener listener) {
        if (listener != null && !permissionDeniedListeners.contains(listener)) {
            permissionDeniedListeners.add(listener);
        }
    }

    @MainThread
    private void notifyPermissionDenied() {
        if (Logger.isEnabled()) {
            Logger.warn(TAG, "Audio permission denied by the permission manager!");
        }
        // Clearing this makes isRecording false until startSystemRecordAudio runs again.
        recording = false;
        for (OnAudioPermissionDeniedListener listener : permissionDeniedListeners) {
            listener.onPermissionDenied();
        }
    }

    /**
     * When muted, zero-fills the first playLength bytes in place, so the caller's array is
     * silenced too; a non-positive playLength is passed on unmuted. language carries the source
     * frame length, or 0 for a final flush.
     */
    @WorkerThread
    private void dispatchAudioData(byte[] buffer, int playLength, int language) {
        if (muted && playLength > 0) {
            Arrays.fill(buffer, 0, Math.min(playLength, buffer.length), (byte) 0);
        }
        for (int i = 0; i < recordListeners.size(); i++) {
            recordListeners.get(i).onAudioData(buffer, playLength, language);
        }
    }

    public boolean hasRecordPermission() {
        // context arrives in onCreate(). Before that this returns false, so startRecord()
        // starts only the empty track.
        if (context == null) {
            if (Logger.isEnabled()) {
                Logger.error(TAG, "context is null");
            }
            return false;
        }
        // The permission is checked on every call, so a permission revoked later makes isRecording
        // return false.
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }


    private void startSystemRecordAudio() {
        if (!hasRecordPermission()) {
            if (Logger.isEnabled()) {
                Logger.error(TAG, "Failed to start record as audio permission denied at runtime.");
            }
            return;
        }

        // Set even when audioRecorder already exists, so a repeated call marks recording again
        // without creating another recorder.
        recording = true;

        if (audioRecorder != null) {
            Logger.debug(TAG, "initStartSystemRecordAudio has initialized, return");
            return;
        }

        //初始化系统录音
        audioRecorder = MTAudioRecorder.create(
                audioSource, SAMPLE_RATE, channelConfig,
                audioFormat, audioRecordListener);

        // Recorder callbacks arrive in audioRecordListener.
        audioRecorder.start(OBSERVE_ERROR_TIME);
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "initStartSystemRecordAudio is completely");
        }
    }

    /**
     * Starts a single background worker that emits silent frames at real-time pace; when
     * callbackOnMainThread is false, it keeps time but dispatches nothing.
     */
    private void startEmptyTrackRecord() {
        if (emptyTrackRunning) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "initStartEmptyTrackRecord is recording. return.");
            }
            return;
        }
        // Set before the worker is queued, so a quick second call sees it and returns.
        emptyTrackRunning = true;
        ThreadUtils.execute(new NamedRunnable("MTRecordAudioTrackThread") {
            @Override
            public void execute() {
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "EmptyTrackRecord run." + this);
                }
                try {
                    int minSize = AudioRecord.getMinBufferSize(
                            SAMPLE_RATE, channelConfig, audioFormat);
                    buffer = new byte[minSize];

                    // Fixes the frame period from the minimum buffer length; each emitted frame is
                    // the whole buffer.
                    frameDurationUs = Encoder.bytesToMicros(minSize, 16 / 8, SAMPLE_RATE, 1);

                    if (callbackOnMainThread) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyRecordStart();
                            }
                        });
                        //无需dispatchAudioData触发onError事件
                    }

                    while (emptyTrackRunning) {
                        synchronized (stateLock) {
                            // Waits while paused; after waking, the timing base is cleared so the
                            // paused time is not replayed as a burst of frames.
                            if (paused) {
                                stateLock.wait();
                                //这里是对象在wait状态被唤醒后，处理初始化
                                accumulatedDurationUs = 0;
                                lastTimestampMs = -1;
                            }
                        }
                        long elapsedMillis;
                        if (lastTimestampMs < 0) {
                            // a new recording
                            lastTimestampMs = System.currentTimeMillis();
                            elapsedMillis = 0;
                            accumulatedDurationUs = 0;
                        } else {
                            elapsedMillis = System.currentTimeMillis() - lastTimestampMs;
                        }

                        // The time to record durationUs is "pre-allocated" here.
                        long elapsedUs = (elapsedMillis * 1000 - accumulatedDurationUs);
                        // Emits every whole frame that is owed. With frameDurationUs 20000, 50 ms
                        // elapsed and 0 accumulated, elapsedUs is 50000, two frames are posted,
                        // accumulatedDurationUs becomes 40000 and 10000 us remain owed.
                        while (elapsedUs >= frameDurationUs) {
                            if (callbackOnMainThread) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dispatchAudioData(
                                                buffer, buffer.length, buffer.length);
                                    }
                                });
                            }
                            elapsedUs -= frameDurationUs;
                            accumulatedDurationUs += frameDurationUs;
                        }
                        // 如果睡眠时间不够，那么会继续while循环，然后再算还需要等多久
                        // 当睡眠时间过了，也就是真的过了一帧这个时间了。
                        long sleepMs = (frameDurationUs - elapsedUs) / 1000;
                        try {
                            // Continuing the example, sleepMs is (20000-10000)/1000 = 10, after
                            // which the next pass finds the third frame due.
                            Thread.sleep(sleepMs);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // After the loop ends, timing is reset for a later run, and a stop
                    // notification is posted in main-thread mode.
                    accumulatedDurationUs = 0;
                    lastTimestampMs = -1;
                    if (callbackOnMainThread) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyRecordStop();
                            }
                        });
                        //无需dispatchAudioData触发onError事件
                    }
                } catch (Exception e) {
                    // Any exception ends the worker; in main-thread mode, listeners get an error
                    // notification.
                    Logger.exception(TAG, e);
                    if (callbackOnMainThread) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyRecordError();
                            }
                        });
                        //无需dispatchAudioData触发onError事件
                    }
                }
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "EmptyTrackRecord exit." + this);
                }
            }
        });
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "initStartEmptyTrackRecord is completely");
        }
    }

    public boolean isRecording() {
        return this.recording && hasRecordPermission();
    }

    /**
     * 暂停录制
     * 非GL线程
     */
    public void pauseRecord() {
        // Holding stateLock orders this with the worker's paused check; the worker parks on its
        // next pass, not in the middle of a sleep.
        synchronized (stateLock) {
            if (audioRecorder != null) {
                audioRecorder.pause();
                if (audioRecordListener != null) {
                    audioRecordListener.onPaused();
                }
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "pauseRecord AudioRecorder");
                }
            } else {
                if (Logger.isEnabled()) {
                    Logger.error(TAG, "pauseRecord AudioRecorder is null");
                }
            }
            // Set even without a recorder, so the empty track pauses regardless.
            paused = true;
        }
    }


    /**
     * 恢复录制
     * 非GL线程
     */
    public void resumeRecord() {
        synchronized (stateLock) {
            if (audioRecorder != null) {
                audioRecorder.resume();
                if (audioRecordListener != null) {
                    audioRecordListener.onResumed();
                }
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "resumeRecord AudioRecorder");
                }
            } else {
                if (Logger.isEnabled()) {
                    Logger.error(TAG, "resumeRecord AudioRecorder is null");
                }
            }
            paused = false;
            // Wakes the parked worker, which restarts its timing from zero.
            stateLock.notifyAll();
        }
    }


    /**
     * 结束录制
     */
    public void stopRecord() {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "Stop record audio.");
        }
        if (audioRecorder != null) {
            audioRecorder.stop();
            audioRecorder = null;
        }
        recording = false;
        // The worker sees this at its next loop test; the notifyAll below wakes it if it is
        // parked, after which it sleeps one frame and exits.
        emptyTrackRunning = false;
        synchronized (stateLock) {
            //释放暂停锁
            stateLock.notifyAll();
        }
        // The flush dispatch inside releaseRecordSpeed happens while tempoLock is held, so
        // listeners run under that lock.
        releaseRecordSpeed();
    }

    /**
     * Clears every routing flag so onAudioData returns to the plain path, then drains audioTempo's
     * remaining output to listeners before releasing it. The outer null check skips the lock when
     * no tempo is set.
     */
    protected void releaseRecordSpeed() {
        speed = 1.0f;
        pitch = 1.0f;
        timeStamperEnabled = false;
        skipEnabled = false;
        skipTimeEnabled = false;

        if (audioTempo != null) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "try release record speed.");
            }
            synchronized (tempoLock) {
                if (audioTempo != null) {
                    if (Logger.isEnabled()) {
                        Logger.debug(TAG, "release record speed in a sync block.");
                    }
                    processedData = audioTempo.flush();
                    if (processedData != null && processedData.length > 0) {
                        dispatchAudioData(processedData, processedData.length, 0);
                    }

                    audioTempo.release();
                    audioTempo = null;
                }
            }
        }
    }

    /**
     * 音频录制监听回调
     */
    public interface OnAudioRecordListener {
        /**
         * Called when start audio record success.
         *
         */
        @MainThread
        default void onAudioRecordStart() {
        }

        /**
         * Called when audio record stop.
         */
        @MainThread
        default void onAudioRecordStop() {
        }

        /**
         * Called when audio record error occurs.
         *
         */
        @MainThread
        default void onAudioRecordError() {
        }

        /**
         * 录音音量状态变化
         *
         * @param audioStatus 音量状态
         * @param info        失败信息
         */
        default void onVolumeStateChanged(int audioStatus, String info) {
        }

        default void onAudioRecordPrepared() {
        }

        /**
         * buffer may be the shared empty-track array or tempo output; playLength is -1 when the
         * tempo produced nothing, and the third value is the source length.
         */
        @WorkerThread
        void onAudioData(byte[] buffer, int playLength, int language);
    }

    /**
     * 音频录制权限被拒绝监听
     *
     */
    public interface OnAudioPermissionDeniedListener {
        /**
         * onPermissionDenied
         */
        void onPermissionDenied();
    }

    /**
     * Only releaseRecordSpeed clears this flag again.
     */
    public void setSkipEnabled() {
        this.skipEnabled = true;
    }

    /**
     * 设置倍速
     *
     * @param speed   决定录音的 tempo
     * @param pitch   决定录音的 pitch
     */
    public void startRecordSpeed(@FloatRange float speed, @FloatRange float pitch) {
        // Unit speed and pitch return early and leave any existing audioTempo in place.
        if (speed == 1.0f && pitch == 1.0f) {
            return;
        }

        if (Logger.isEnabled()) {
            Logger.debug(TAG, "start record speed. speed:" + speed + " pitch:" + pitch);
        }

        // Creates and configures a fresh AudioTempo; speed and pitch are stored only when a
        // factory exists, so without one, frames stay on the plain path.
        if (tempoFactory != null) {
            audioTempo = tempoFactory.create();
            audioTempo.init(getTempoChannels(this), getSampleRate(), getAudioFormat());
            audioTempo.setTempo(speed);
            audioTempo.setPitch(pitch);
            audioTempo.prepare();
            audioTempo.setLogLevel(tempoMode);

            this.speed = speed;
            this.pitch = pitch;
        }
    }

    /**
     * 开始录制设置跳时
     *
     * @param skipTimeValues
     */
    public void startRecordSkipTime(ArrayList<MTVideoRecorder.SkipTimeValue> skipTimeValues) {
        if (skipTimeValues == null || skipTimeValues.size() == 0) {
            return;
        }

        if (Logger.isEnabled()) {
            Logger.debug(TAG, "start record skip time stamper.");
        }

        // Pairs are flattened as start then end, each divided by 1000, so a start of 1500 and an
        // end of 4000 become 1.5 and 4.0; size is twice the pair count.
        int size = skipTimeValues.size() * 2;
        float[] skipTimes = new float[size];
        for (int i = 0; i < skipTimeValues.size(); i++) {
            MTVideoRecorder.SkipTimeValue bean = skipTimeValues.get(i);
            skipTimes[i * 2] = bean.getStart() / 1000.0f;
            skipTimes[i * 2 + 1] = bean.getEnd() / 1000.0f;
        }

        if (Logger.isEnabled()) {
            Logger.debug(TAG, "skip time:" + Arrays.toString(skipTimes));
        }

        if (tempoFactory != null) {
            // The old instance is released and replaced under tempoLock, the same lock onAudioData
            // holds while processing.
            synchronized (tempoLock) {
                if (audioTempo != null) {
                    audioTempo.release();
                }
                audioTempo = tempoFactory.create();
            }
            audioTempo.init(getTempoChannels(this), getSampleRate(), getAudioFormat());
            audioTempo.setSkipTimes(skipTimes, size);
            audioTempo.prepare();
            audioTempo.setLogLevel(tempoMode);
            // Turns on tempo routing for every frame that follows.
            this.skipTimeEnabled = true;
        }
    }

    /**
     * 音频合成时间戳
     *
     * @param timestampUs
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     */
    public void startRecordTimeStamper(long timestampUs, float x1, float y1, float x2, float y2) {
        // All-zero arguments mean no timestamp curve, and the call leaves state untouched.
        if (timestampUs == 0 && x1 == 0 && y1 == 0 && x2 == 0 && y2 == 0) {
            return;
        }
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "start record time stamper.");
            Logger.debug(TAG, "x1:" + x1 + " y1:" + y1 + " x2:" + x2 + " y2:" + y2);
        }

        if (tempoFactory != null) {
            synchronized (tempoLock) {
                if (audioTempo != null) {
                    audioTempo.release();
                }
                audioTempo = tempoFactory.create();
            }
            audioTempo.init(getTempoChannels(this), getSampleRate(), getAudioFormat());
            audioTempo.setTimestamp(timestampUs);
            audioTempo.setTimeCurve(x1, y1, x2, y2, 0.002f);
            audioTempo.prepare();
            audioTempo.setLogLevel(tempoMode);
            // On its own this does not route frames through audioTempo; setSkipEnabled must also
            // have been called.
            this.timeStamperEnabled = true;
        }
    }

    /**
     * Maps CHANNEL_IN_STEREO to 2 channels and any other configuration to 1, for AudioTempo.init.
     */
    private int getTempoChannels(MTAudioProcessor audioProcessor) {
        if (audioProcessor.getChannelConfig() == android.media.AudioFormat.CHANNEL_IN_STEREO) {
            return 2;
        } else {
            return 1;
        }
    }

    /** Silences the audio handed on (the microphone keeps running). */
    public void setMute(boolean mute) {
        muted = mute;
    }

    /** The recording is over: its mute and speed settings end with it. */
    public void finishRecord() {
        // Mute is cleared before the release, so the final flush reaches listeners unsilenced.
        muted = false;
        releaseRecordSpeed();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void addRecordListener(OnAudioRecordListener listener) {
        // Ignores null and duplicate listeners, unlike the builder's method.
        if (listener != null && !recordListeners.contains(listener)) {
            recordListeners.add(listener);
        }
    }

    /**
     * 音频录制加工器建造者
     *
     */
    public static final class Builder {
        @ChannelConfig
        private int channelConfig = android.media.AudioFormat.CHANNEL_IN_MONO;
        @AudioSource
        private int audioSource = MediaRecorder.AudioSource.MIC;
        @NativeLogLevel
        private int tempoMode = 1;
        /**
         * Accepts duplicates; the constructor copies them as given.
         */
        private ArrayList<OnAudioRecordListener> recordListeners = new ArrayList<>();
        private AudioTempoFactory tempoFactory;
        private OnAudioPermissionDeniedListener permissionListener;

        /**
         * 设置音频采集权限被拒绝监听
         *
         * @param listener 权限被拒绝监听
         * @return builder
         */
        public Builder setPermissionDeniedListener(OnAudioPermissionDeniedListener listener) {
            this.permissionListener = listener;
            return this;
        }

        /**
         * 构建音频合成加工器
         *
         * @return {@link MTAudioProcessor}
         */
        public MTAudioProcessor build() {
            return new MTAudioProcessor(this);
        }

        /**
         * 增加音频录制监听回调
         *
         * @param listener 音频录制监听回调
         * @return Builder
         */
        public Builder addRecordListener(OnAudioRecordListener listener) {
            // Only null is filtered here, so the same listener added twice is notified twice.
            if (listener != null) {
                recordListeners.add(listener);
            }
            return this;
        }
    }

    /**
     * The class contains values for audio record volume state.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoVolumeState {
    }

    /**
     * The class contains values for audio record source.
     */
    @IntDef({MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION, MediaRecorder.AudioSource.CAMCORDER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AudioSource {
    }

    /**
     * The class contains values for audio record channel config.
     */
    @IntDef({android.media.AudioFormat.CHANNEL_IN_MONO, android.media.AudioFormat.CHANNEL_IN_STEREO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChannelConfig {
    }

    /**
     * The class contains values for audio record PCM format.
     */
    @IntDef({android.media.AudioFormat.ENCODING_PCM_16BIT, android.media.AudioFormat.ENCODING_PCM_8BIT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AudioFormat {
    }

    /**
     * The annotation for log level definition.
     */
    @Target({ElementType.FIELD, ElementType.PARAMETER})
    @Retention(RetentionPolicy.CLASS)
    public @interface NativeLogLevel {
    }
}
