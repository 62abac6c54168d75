/*
 * Base of the camera's video recorder: a node that observes the container lifecycle, the camera
 * status, the display rect and the camera layout, and routes each callback to an overridable hook.
 * Default hooks keep the camera, layout, display rect, display size and paused flag in fields for
 * subclasses. startRecord and stopRecord delegate to the abstract doStartRecord and doStopRecord,
 * which a subclass implements together with isRecording. A recording is described by a
 * RecordParams made through its Builder, and RecordResultData carries what a finished recording
 * produced. Helpers build output paths with timestamp fallbacks and move work onto the main
 * thread.
 */
package com.renvozo.library.media.camera.component.videorecorder;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.MTCameraContainer;
import com.renvozo.library.media.camera.MTCameraLayout;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.common.Size;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.NodesCameraLayoutObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesCameraStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesDisplayRectObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesUiStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.renderarch.common.MTCameraHubContext;
import com.renvozo.library.media.utils.dump.DumpSourceInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * The video recorder of the camera: a node of the camera's server that hears the screen's
 * lifecycle, the camera, the preview layout and the display rect, and records on
 * {@link #startRecord} / {@link #stopRecord} (the encoding itself is the subclass's).
 */
public abstract class MTVideoRecorder implements NodesUiStatusObserver, NodesCameraStatusObserver,
        NodesDisplayRectObserver, NodesCameraLayoutObserver {

    /**
     * Bound to the main looper at construction, so every post below runs on the main thread
     * whichever thread calls.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NodesServer nodesServer;
    /**
     * Read and written only through setEnabled and isEnabled; this class never copies the
     * builder's own enabled field into it.
     */
    private boolean enabled = true;

    /**
     * Set only through setAudioProcessor; null until then.
     */
    protected MTAudioProcessor audioProcessor;
    /**
     * camera and cameraInfo are filled by bindCamera and stay null until a camera opens.
     */
    protected MTCamera camera;
    protected CameraInfo cameraInfo;
    /**
     * Filled by setCameraLayout when the layout is created; null before that.
     */
    protected MTCameraLayout cameraLayout;
    /** The shown part of the preview, as fractions of the display size. */
    protected final RectF displayRect = new RectF(0, 0, 1, 1);
    /**
     * Stays null until a display-rect callback carries a non-null rect.
     */
    private Size displaySize;
    protected int displayRotation;
    /**
     * Volatile, so a read from another thread sees the latest write from onPause or onResume.
     */
    protected volatile boolean activityPaused;

    /** A span of the recording, in milliseconds, that is left out. */
    public static class SkipTimeValue {
        /**
         * Nothing here checks that start is not after end.
         */
        private final long start;
        private final long end;

        public SkipTimeValue(long start, long end) {
            this.start = start;
            this.end = end;
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }
    }

    /** Hears a recording on the main thread. */
    public interface OnVideoRecordListener {
        void onRecordStart(RecordResultData result);

        void onRecordProgress(long timeMs);

        void onRecordFinish(RecordResultData result);

        void onRecordError(String error);
    }

    /** Hears a recording on the main thread, with the total time, auto stops and error details. */
    public interface OnVideoRecordListener2 extends OnVideoRecordListener {
        /**
         * The empty default bodies let a listener override only the extra events it needs.
         */
        default void onRecordTotalTime(long totalMs) {
        }

        default void onRecordAutoStop(int code) {
        }

        default void onEncodeError(String event, String message, String outputName) {
        }

        default void onRecordErrorDetail(String error, String message, Exception exception, String outputName) {
        }
    }

    /** The control points of the time curve of a recording (a cubic Bezier from (0,0) to (1,1)). */
    public static class InterpolatorParams {
        /**
         * Only the two inner control points are stored, with the end points implied; nothing
         * clamps them.
         */
        private final float x1;
        private final float y1;
        private final float x2;
        private final float y2;

        public InterpolatorParams(float x1, float y1, float x2, float y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }

        public float getX1() {
            return x1;
        }

        public float getY1() {
            return y1;
        }

        public float getX2() {
            return x2;
        }

        public float getY2() {
            return y2;
        }
    }

    /** What one recording is to be: the file, its size, speed, audio and limits. */
    public static class RecordParams {
        /**
         * Keeps the builder itself rather than copying its fields, so a setter called on that
         * builder after build changes what this RecordParams returns.
         */
        private final Builder builder;

        private RecordParams(Builder builder) {
            this.builder = builder;
        }

        public String getVideoDir() {
            return builder.videoDir;
        }

        public String getVideoName() {
            return builder.videoName;
        }

        public String getAudioFileName() {
            return builder.audioFileName;
        }

        public int getOrientation() {
            return builder.orientation;
        }

        public float getSpeed() {
            return builder.speed;
        }

        public float getSpeedTo() {
            return builder.speedTo;
        }

        public InterpolatorParams getInterpolatorParams() {
            return builder.interpolatorParams;
        }

        /**
         * Returns the builder's own list, which is null when setSkipParams was never called.
         */
        public ArrayList<SkipTimeValue> getSkipParams() {
            return builder.skipParams;
        }

        public long getMaxDuration() {
            return builder.maxDuration;
        }

        public boolean hasAudio() {
            return builder.hasAudio;
        }

        public boolean isAudioMuted() {
            return builder.audioMuted;
        }

        public boolean isAllowMuteRecord() {
            return builder.allowMuteRecord;
        }

        public boolean isDisableFrameSync() {
            return builder.disableFrameSync;
        }

        public int getViewportWidth() {
            return builder.viewportWidth;
        }

        public int getViewportHeight() {
            return builder.viewportHeight;
        }

        public int getBitrate() {
            return builder.bitrate;
        }

        public boolean isAutoStopWhenStorageFull() {
            return builder.autoStopWhenStorageFull;
        }

        public long getMaxFileSize() {
            return builder.maxFileSize;
        }

        public long getAutoStopWarnTime() {
            return builder.autoStopWarnTime;
        }

        public boolean isFileMode() {
            return builder.fileMode;
        }

        public int getIFrameInterval() {
            return builder.iFrameInterval;
        }

        public Bitmap getWaterMark() {
            return builder.waterMark;
        }

        public int getWaterMarkWidth() {
            return builder.waterMarkWidth;
        }

        public int getWaterMarkHeight() {
            return builder.waterMarkHeight;
        }

        public int getWaterMarkPosition() {
            return builder.waterMarkPosition;
        }

        public int getRenderIndex() {
            return builder.renderIndex;
        }

        public long getPtsOffsetMs() {
            return builder.ptsOffsetMs;
        }

        public static class Builder {
            private final String videoDir;
            private final String videoName;
            private String audioFileName;
            /**
             * Stays -1 unless setOrientation is called.
             */
            private int orientation = -1;
            /**
             * speed and speedTo both default to 1.0f, the same value at both ends.
             */
            private float speed = 1.0f;
            private float speedTo = 1.0f;
            private InterpolatorParams interpolatorParams;
            private ArrayList<SkipTimeValue> skipParams;
            private long maxDuration;
            /**
             * By default audio is recorded and mute recording is allowed, while audioMuted starts
             * false.
             */
            private boolean hasAudio = true;
            private boolean audioMuted;
            private boolean allowMuteRecord = true;
            private boolean disableFrameSync;
            private int viewportWidth;
            private int viewportHeight;
            private int bitrate;
            /**
             * autoStopWhenStorageFull defaults to true while maxFileSize and autoStopWarnTime
             * default to 0; setMaxFileSize sets all three together.
             */
            private boolean autoStopWhenStorageFull = true;
            private long maxFileSize;
            private long autoStopWarnTime;
            private boolean fileMode;
            /**
             * -1 unless setIFrameInterval is called, whose parameter is in seconds.
             */
            private int iFrameInterval = -1;
            private Bitmap waterMark;
            private int waterMarkWidth;
            private int waterMarkHeight;
            private int waterMarkPosition;
            private int renderIndex;
            private long ptsOffsetMs;

            /**
             * Both values may be null; getVideoFilePath below handles a null directory or name.
             */
            public Builder(String videoDir, String videoName) {
                this.videoDir = videoDir;
                this.videoName = videoName;
            }

            public Builder setAudioFileName(String audioFileName) {
                this.audioFileName = audioFileName;
                return this;
            }

            public Builder setOrientation(int orientation) {
                this.orientation = orientation;
                return this;
            }

            /**
             * Both ends of the speed are set in one call, so neither can be changed alone.
             */
            public Builder setSpeed(float speed, float speedTo) {
                this.speed = speed;
                this.speedTo = speedTo;
                return this;
            }

            public Builder setInterpolatorParams(InterpolatorParams params) {
                this.interpolatorParams = params;
                return this;
            }

            public Builder setSkipParams(ArrayList<SkipTimeValue> skipParams) {
                this.skipParams = skipParams;
                return this;
            }

            public Builder setMaxDuration(long maxDurationMs) {
                this.maxDuration = maxDurationMs;
                return this;
            }

            /**
             * The three audio flags are set together, so each call must give all three.
             */
            public Builder setAudio(boolean hasAudio, boolean muted, boolean allowMuteRecord) {
                this.hasAudio = hasAudio;
                this.audioMuted = muted;
                this.allowMuteRecord = allowMuteRecord;
                return this;
            }

            public Builder setDisableFrameSync(boolean disableFrameSync) {
                this.disableFrameSync = disableFrameSync;
                return this;
            }

            public Builder setViewportSize(int width, int height) {
                this.viewportWidth = width;
                this.viewportHeight = height;
                return this;
            }

            public Builder setBitrate(int bitrate) {
                this.bitrate = bitrate;
                return this;
            }

            public Builder setMaxFileSize(long maxFileSize, boolean autoStopWhenStorageFull, long autoStopWarnTimeMs) {
                this.maxFileSize = maxFileSize;
                this.autoStopWhenStorageFull = autoStopWhenStorageFull;
                this.autoStopWarnTime = autoStopWarnTimeMs;
                return this;
            }

            public Builder setFileMode(boolean fileMode) {
                this.fileMode = fileMode;
                return this;
            }

            public Builder setIFrameInterval(int seconds) {
                this.iFrameInterval = seconds;
                return this;
            }

            /**
             * The bitmap is kept by reference, along with its size and position.
             */
            public Builder setWaterMark(Bitmap waterMark, int width, int height, int position) {
                this.waterMark = waterMark;
                this.waterMarkWidth = width;
                this.waterMarkHeight = height;
                this.waterMarkPosition = position;
                return this;
            }

            public Builder setRenderIndex(int renderIndex) {
                this.renderIndex = renderIndex;
                return this;
            }

            public Builder setPtsOffsetMs(long ptsOffsetMs) {
                this.ptsOffsetMs = ptsOffsetMs;
                return this;
            }

            /**
             * Each build wraps this same builder, so two RecordParams built from one builder share
             * every value.
             */
            public RecordParams build() {
                return new RecordParams(this);
            }
        }
    }

    /** What a recording gave: its files, size, bitrate and durations (microseconds). */
    public static class RecordResultData {
        /**
         * A plain mutable holder: every field starts at its Java default (false, 0 or null) until
         * a setter fills it.
         */
        private boolean livePhoto;
        private long recordTime;
        private int orientation;
        private boolean hardwareEncode;
        private String videoPath;
        private String audioPath;
        private boolean fileMode;
        private Size videoSize;
        private int videoBitrate;
        private long videoDuration;
        private long audioDuration;
        private boolean maxRecordTimeReached;
        private boolean pauseToStop;

        public boolean isLivePhoto() {
            return livePhoto;
        }

        public void setLivePhoto(boolean livePhoto) {
            this.livePhoto = livePhoto;
        }

        public long getRecordTime() {
            return recordTime;
        }

        public void setRecordTime(long recordTime) {
            this.recordTime = recordTime;
        }

        public int getOrientation() {
            return orientation;
        }

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        public boolean isHardwareEncode() {
            return hardwareEncode;
        }

        public void setHardwareEncode(boolean hardwareEncode) {
            this.hardwareEncode = hardwareEncode;
        }

        public String getVideoPath() {
            return videoPath;
        }

        public void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
        }

        public String getAudioPath() {
            return audioPath;
        }

        public void setAudioPath(String audioPath) {
            this.audioPath = audioPath;
        }

        public boolean isFileMode() {
            return fileMode;
        }

        public void setFileMode(boolean fileMode) {
            this.fileMode = fileMode;
        }

        public Size getVideoSize() {
            return videoSize;
        }

        public void setVideoSize(Size videoSize) {
            this.videoSize = videoSize;
        }

        public int getVideoBitrate() {
            return videoBitrate;
        }

        public void setVideoBitrate(int videoBitrate) {
            this.videoBitrate = videoBitrate;
        }

        public long getVideoDuration() {
            return videoDuration;
        }

        public void setVideoDuration(long videoDuration) {
            this.videoDuration = videoDuration;
        }

        public long getAudioDuration() {
            return audioDuration;
        }

        public void setAudioDuration(long audioDuration) {
            this.audioDuration = audioDuration;
        }

        public boolean isMaxRecordTimeReached() {
            return maxRecordTimeReached;
        }

        public void setMaxRecordTimeReached(boolean maxRecordTimeReached) {
            this.maxRecordTimeReached = maxRecordTimeReached;
        }

        public boolean isPauseToStop() {
            return pauseToStop;
        }

        public void setPauseToStop(boolean pauseToStop) {
            this.pauseToStop = pauseToStop;
        }
    }

    /** Builds a recorder; {@code T} is the concrete builder, so the setters chain. */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<T extends Builder<T>> {
        /**
         * setRecordListener fills only one of these two, by the listener's type; a later call of
         * the other kind leaves the earlier field as it was.
         */
        protected OnVideoRecordListener recordListener;
        protected OnVideoRecordListener2 recordListener2;
        protected boolean extraEncodeEnabled;
        protected VideoMonitorReporter.MonitorParams monitorParams;
        /**
         * Hardware encoding and the enabled flag start true; every other flag starts false and
         * every reference null.
         */
        protected boolean hardwareEncodeEnabled = true;
        protected boolean autoAdaptDisplay;
        protected boolean enabled = true;
        protected MTCameraHubContext hubContext;
        protected boolean pboEncodeEnabled;

        public T setEnabled(boolean enabled) {
            this.enabled = enabled;
            // The unchecked cast holds as long as each concrete builder declares itself as T.
            return (T) this;
        }

        /** A listener of either kind; an {@link OnVideoRecordListener2} hears the details too. */
        public T setRecordListener(OnVideoRecordListener listener) {
            // An OnVideoRecordListener2 goes only into recordListener2, leaving recordListener
            // unchanged. A null listener fails instanceof, takes the else branch and clears
            // recordListener only.
            if (listener instanceof OnVideoRecordListener2) {
                this.recordListener2 = (OnVideoRecordListener2) listener;
            } else {
                this.recordListener = listener;
            }
            return (T) this;
        }

        public T setHubContext(MTCameraHubContext hubContext) {
            this.hubContext = hubContext;
            return (T) this;
        }

        public T setPboEncodeEnabled(boolean enabled) {
            this.pboEncodeEnabled = enabled;
            return (T) this;
        }

        public T setHardwareEncodeEnabled(boolean enabled) {
            this.hardwareEncodeEnabled = enabled;
            return (T) this;
        }

        public T setExtraEncodeEnabled(boolean enabled) {
            this.extraEncodeEnabled = enabled;
            return (T) this;
        }

        public T setAutoAdaptDisplay(boolean autoAdaptDisplay) {
            this.autoAdaptDisplay = autoAdaptDisplay;
            return (T) this;
        }

        /**
         * Each concrete builder creates its own recorder subclass.
         */
        public abstract MTVideoRecorder build();
    }

    // ---- the recorder's own API ----

    public void setAudioProcessor(MTAudioProcessor audioProcessor) {
        this.audioProcessor = audioProcessor;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Starts a recording (ignored while one runs or the camera does not preview). */
    public void startRecord(@NonNull RecordParams params) {
        // Delegates straight to doStartRecord, so any check for a running recording or a
        // previewing camera lives in the subclass.
        doStartRecord(params);
    }

    /** Ends the recording; the listeners hear the finish with the result. */
    public void stopRecord() {
        // Passes false as toStop; no code in this class passes true.
        doStopRecord(false);
    }

    public abstract boolean isRecording();

    protected abstract void doStartRecord(RecordParams recordParams);

    protected abstract void doStopRecord(boolean toStop);

    public DumpSourceInfo getDumpInfo() {
        // Null unless a subclass overrides it.
        return null;
    }

    public void setDisplayRotation(int displayRotation) {
        this.displayRotation = displayRotation;
    }

    /**
     * These setters and name callbacks are no-ops here; only a subclass gives them an effect.
     */
    public void setScreenOrientation(int orientation, int rotation) {
    }

    public void setOutputName(String filePath) {
    }

    public void onVideoDirChanged(String videoDir) {
    }

    public void onVideoNameChanged(String videoName) {
    }

    // ---- the subclass's hooks, reached from the node callbacks below ----

    public void onContainerCreate(@NonNull MTCameraContainer container, @Nullable Bundle bundle) {
    }

    public void onContainerSaveState(MTCameraContainer container, Bundle bundle) {
    }

    public void onContainerPause(@NonNull MTCameraContainer container) {
    }

    public void onContainerDestroy(@NonNull MTCameraContainer container) {
    }

    /**
     * Reached from onCameraOpenSuccess; an override that does not call super leaves camera and
     * cameraInfo unset.
     */
    public void bindCamera(MTCamera camera, CameraInfo cameraInfo) {
        this.camera = camera;
        this.cameraInfo = cameraInfo;
    }

    public void onDetachCamera() {
    }

    public void onPreviewFirstFrame() {
    }

    public void onPreviewStop() {
    }

    public void updatePreviewSize() {
    }

    /**
     * Reached from onCameraLayoutCreated; an override that does not call super leaves cameraLayout
     * null.
     */
    public void setCameraLayout(MTCameraLayout layout) {
        this.cameraLayout = layout;
    }

    public void onCameraLayoutChanged(MTCameraLayout mtCameraLayout, Rect outerRect, Rect rect) {
    }

    public void onDisplayRectChanged(RectF viewport, boolean isViewportChanged, Rect displaySize,
                                     boolean isDisplaySizeChanged, Rect encodeSize) {
        // A null argument keeps the earlier value, so displayRect stays (0,0,1,1) until a viewport
        // arrives.
        if (viewport != null) {
            displayRect.set(viewport);
        }
        if (displaySize != null) {
            // Only width and height are kept: a rect of (100, 200, 820, 1480) gives a 720 x 1280
            // size. The changed flags and encodeSize are not used here.
            this.displaySize = new Size(displaySize.width(), displaySize.height());
        }
    }

    /** Called once a recording's file is complete, before the listeners hear of it. */
    protected void onRecordFinished() {
    }

    // ---- node callbacks ----

    @Override
    public void bindServer(NodesServer nodesServer) {
        // Kept for getObservers and getNodesServer; null until the server binds this node.
        this.nodesServer = nodesServer;
    }

    public NodesServer getNodesServer() {
        return nodesServer;
    }

    /** The other nodes of the camera's server (the pipeline, the record observers). */
    protected ArrayList<NodesObserver> getObservers() {
        // Read once into a local so the check and the call see the same reference; before binding
        // it returns a new empty list rather than null.
        NodesServer server = nodesServer;
        return server != null ? server.getNodesObservers() : new ArrayList<NodesObserver>();
    }

    @Override
    public void onCreate(MTCameraContainer container, Bundle savedInstanceState) {
        // This and each callback below only forward to the matching hook above, so subclasses
        // override the hooks rather than these.
        onContainerCreate(container, savedInstanceState);
    }

    @Override
    public void onResume(MTCameraContainer container) {
        // Only clears the flag; unlike onPause, it calls no hook.
        activityPaused = false;
    }

    @Override
    public void onPause(MTCameraContainer container) {
        // The flag is set before the hook runs, so onContainerPause already sees activityPaused as
        // true.
        activityPaused = true;
        onContainerPause(container);
    }

    @Override
    public void onSaveInstanceState(MTCameraContainer container, Bundle outState) {
        onContainerSaveState(container, outState);
    }

    @Override
    public void onDestroy(MTCameraContainer container) {
        onContainerDestroy(container);
    }

    @Override
    public void onCameraOpenSuccess(MTCamera camera, CameraInfo cameraInfo) {
        bindCamera(camera, cameraInfo);
    }

    @Override
    public void afterCameraStartPreview() {
        // Every preview start runs updatePreviewSize, which does nothing unless overridden.
        updatePreviewSize();
    }

    @Override
    public void onFirstFrameAvailable() {
        onPreviewFirstFrame();
    }

    @Override
    public void afterCameraStopPreview() {
        onPreviewStop();
    }

    @Override
    public void onCameraClosed() {
        onDetachCamera();
    }

    @Override
    public void onValidRectChange(RectF validDisplayRect, boolean isDisplayRectChanged, Rect displayRect,
                                  boolean isCropRectChanged, Rect cropRect) {
        // validDisplayRect becomes the viewport, displayRect the display size and cropRect the
        // encode size.
        onDisplayRectChanged(validDisplayRect, isDisplayRectChanged, displayRect, isCropRectChanged, cropRect);
    }

    @Override
    public void onCameraLayoutCreated(MTCameraLayout cameraLayout) {
        setCameraLayout(cameraLayout);
    }

    @Override
    public void onCameraLayoutRectsChanged(MTCameraLayout layout, Rect previewRect, Rect pictureRect) {
        // previewRect arrives as outerRect and pictureRect as rect.
        onCameraLayoutChanged(layout, previewRect, pictureRect);
    }

    // ---- helpers ----

    /** The size of the preview shown on the screen, or null before the display rect is known. */
    protected Size getDisplaySize() {
        return displaySize;
    }

    protected String getVideoFilePath(String videoDir, String videoName) {
        if (videoName == null) {
            // A null name becomes the current time in milliseconds plus .mp4, so two calls in the
            // same millisecond get the same name.
            videoName = System.currentTimeMillis() + ".mp4";
        }
        // A null directory leaves the bare name; otherwise File joins them, so directory "videos"
        // and name "a.mp4" give "videos/a.mp4".
        return videoDir == null ? videoName : new File(videoDir, videoName).getPath();
    }

    /** Where the audio of a file-mode recording goes: the given name, or the video's name as .aac. */
    protected String getAudioFilePath(String videoDir, String audioName, boolean temp) {
        if (audioName == null) {
            // The temp flag only adds a temp_ prefix to a generated name; a given audioName is
            // used unchanged whatever temp is.
            audioName = (temp ? "temp_" : "") + System.currentTimeMillis() + ".aac";
        }
        return videoDir == null ? audioName : new File(videoDir, audioName).getPath();
    }

    protected void postOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, inside this call. From any other thread it
        // is queued and may not have run when this returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    protected void postOnMainThreadDelayed(Runnable runnable, long delayMs) {
        // Always queued, even when called from the main thread, unlike postOnMainThread.
        mainHandler.postDelayed(runnable, delayMs);
    }

    protected void removeMainThreadCallback(Runnable runnable) {
        // Removes only pending posts of this same Runnable instance from this handler; one that is
        // already running is not stopped.
        mainHandler.removeCallbacks(runnable);
    }
}
