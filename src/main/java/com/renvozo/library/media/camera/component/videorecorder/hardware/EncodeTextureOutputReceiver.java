/*
 * Sends rendered camera frames into a hardware video encoder through an EGL window surface built
 * on the encoder's input surface. The encoder's callbacks start and stop recording: they set
 * isRecording and add or remove this receiver from the pipeline. For each frame, onOutputTexture
 * either encodes directly on the record thread or, on the render thread, sets a fence or calls
 * glFinish, counts the frame as pending and posts handleRecord to the record engine. handleRecord
 * turns source timestamps into presentation times, draws the texture with recordDrawer and swaps
 * buffers. The receiver shares pendingFbo, the fbo caches and recordSizes between threads. GL
 * setup and teardown run on the record thread; release blocks the caller on a two-party barrier
 * until that thread has reached it.
 */
package com.renvozo.library.media.camera.component.videorecorder.hardware;

import android.annotation.TargetApi;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.Build;
import android.view.Surface;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.common.Size;
import com.renvozo.library.media.camera.component.videorecorder.RecordDrawer;
import com.renvozo.library.media.camera.component.videorecorder.RecordStateListener;
import com.renvozo.library.media.camera.component.videorecorder.RecordStatsCollector;
import com.renvozo.library.media.camera.component.videorecorder.VideoMonitorReporter;
import com.renvozo.library.media.camera.component.videorecorder.timestamper.AbsTimeStamper;
import com.renvozo.library.media.camera.util.LifecycleLogger;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.thread.NamedRunnable;
import com.renvozo.library.media.renderarch.arch.ConstantValues;
import com.renvozo.library.media.renderarch.arch.RenderTexturePrograms;
import com.renvozo.library.media.renderarch.arch.Viewport;
import com.renvozo.library.media.renderarch.arch.consumer.MTRenderFboCacheManager;
import com.renvozo.library.media.renderarch.arch.data.TimeConsumingCollector;
import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.library.media.renderarch.arch.eglengine.MTEngineProxy;
import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineProviderInternal;
import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineThreadProvider;
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline;
import com.renvozo.library.media.renderarch.arch.output.AbsTextureOutputReceiver;
import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper;
import com.renvozo.library.media.renderarch.gles.EglCore;
import com.renvozo.library.media.renderarch.gles.WindowSurface;
import com.renvozo.library.media.renderarch.gles.res.MTFboFactory;
import com.renvozo.library.media.renderarch.gles.res.cache.MTFboTextureCache;
import com.renvozo.library.media.renderarch.gles.res.cache.MTFboTextureCacheOneByOneImpl;
import com.renvozo.library.media.renderarch.util.TimeUtils;

import java.util.HashSet;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 硬编码录像接收器
 */
@TargetApi(value = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class EncodeTextureOutputReceiver extends AbsTextureOutputReceiver {

    static {
        // Registers this receiver's tag with TimeConsumingCollector once, when the class loads.
        TimeConsumingCollector.trackedTags.add("EncodeTextureOutputReceiver");
    }

    /**
     * Set only from the encoder's onError callback with code 0; startWarmUp and cancelWarmUp do
     * nothing while it is null, and prepareGlContext wraps it in windowSurface.
     */
    private Surface surface;
    private Size surfaceSize;
    private WindowSurface windowSurface;
    private ProcessPipeline pipeline;
    /**
     * When set, it decides which frames are accepted and how their time offsets are converted,
     * replacing plain division by recordSpeed in handleRecord.
     */
    private AbsTimeStamper timeStamper;

    private final VideoMonitorReporter monitorReporter;

    private RenderTexturePrograms texturePrograms;
    private Encoder.WarmUpCallback encoderStateListener;
    private RecordStateListener stateListener;

    private volatile EglEngineProviderInternal engineProvider;
    private volatile MTEngineProxy engineProxy;
    private volatile MTRenderFboCacheManager fboCacheManager;

    private Encoder encoder;
    private volatile boolean isRecording;
    private volatile boolean discardFrames = false; //是否抛弃到来的视频帧
    /**
     * Stored in nanoseconds; frames whose converted offset is below it are dropped, and later
     * frames are shifted back by it.
     */
    private long ptsOffsetNs = 0;
    /**
     * Negative means the first frame has not yet arrived; startWarmUp resets it so each recording
     * measures time from its own first frame.
     */
    private long firstTimestamp = -1;
    private float recordSpeed = 1.0f;	
    private MTFboTextureCache fboTextureCache;
    /**
     * Output time of the last drawn frame, used with frameDurationNs to thin frames when speed is
     * above 1.01 or a timeStamper is set.
     */
    private float lastFrameTimestamp;
    private float frameDurationNs;

    /**
     * 此标志表示是否有待绘制的fbo
     */
    private volatile boolean hasPendingFbo = false;
    /**
     * A pooled copy made by drawTextureToFbo; the next onOutputTexture encodes it instead of the
     * source texture and takes ownership of it.
     */
    private MTFbo pendingFbo;

    /**
     * Two parties: the releasing thread and a runnable on the record thread, so release waits
     * until the record thread reaches that runnable.
     */
    private final CyclicBarrier recordThreadBarrier = new CyclicBarrier(2);
    // 异步编码
    private volatile boolean asyncEnabled = true;
    // 编码是否使用fence
    private volatile boolean enableUseFence = true;
    // 编码fence是否发生过错误，一旦发生过错误就不再使用
    private volatile boolean fenceError = false;
    // 统计编码等待队列中的剩余数
    private AtomicInteger pendingRecordCount = new AtomicInteger(0);
    // 最大能提交的pending数，超过此数量会丢弃当前待编码的这一帧
    private volatile int maxPendingRecordCount = 3;
    // 用于检测record size的变化
    private final HashSet<Size> recordSizes = new HashSet<>(16);
    /**
     * Reused for set lookups so that no Size is allocated per frame; a separate Size is stored
     * because this one is overwritten on every frame.
     */
    private final Size tempSize = new Size();
    // 录像使用的drawer
    private final RecordDrawer recordDrawer = new RecordDrawer();
    // 统计录像相关数据
    private final RecordStatsCollector statsCollector = new RecordStatsCollector();
    // 是否在共享的EGL线程里录制使用fence
    private volatile boolean enableFenceInSharedContext;
    // 队列满时是否丢帧
    private volatile boolean dropEnabled = true;

    /**
     * Creates and wires the encoder right away, so surface and the warm-up callbacks are in place
     * before any pipeline is attached.
     */
    @TargetApi(value = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public EncodeTextureOutputReceiver(VideoMonitorReporter monitorReporter, boolean isRecyclable) {
        this.monitorReporter = monitorReporter;
        initEncoder(isRecyclable);
    }

    public RecordDrawer getRecordDrawer() {
        return recordDrawer;
    }

    /**
     * 是否使用异步线程编码
     */
    public void setAsyncEnabled(boolean asyncEnabled) {
        this.asyncEnabled = asyncEnabled;
    }

    /**
     * 编码等待队列满时是否丢弃当前帧（否则仍提交编码）
     */
    public void setDropEnabled(Boolean enabled) {
        dropEnabled = enabled;
    }

    /**
     * Converts milliseconds to nanoseconds, e.g. 200 ms becomes 200,000,000 ns.
     */
    public void setPtsOffsetMs(long offset) {
        ptsOffsetNs = offset * 1000000;
    }

    /**
     * 编码是否使用fence同步
     *
     * @param use true表示使用，默认使用
     */
    public void setEnableUseFence(boolean use) {
        if (Logger.isEnabled()) {
            Logger.debug("EncodeTextureOutputReceiver", "set enable use fence:" + use);
        }
        enableUseFence = use;
    }

    /**
     * 最大待编码帧数
     *
     * @param count 最大待编码帧数
     */
    public void setMaxPendingRecordCount(long count) {
        // The long is cast to int; the value also becomes the stats queue capacity and the fbo
        // cache key size at the next GL prepare.
        maxPendingRecordCount = (int) count;
        if (Logger.isEnabled()) {
            Logger.debug("EncodeTextureOutputReceiver", "max pending record count:" + maxPendingRecordCount);
        }
    }

    /**
     * 是否在EGL共享的线程里使用fence等待纹理数据
     *
     * @param use true表示使用
     */
    public void setEnableUseFenceInSharedContext(boolean use) {
        if (Logger.isEnabled()) {
            Logger.debug("EncodeTextureOutputReceiver", "setEnableUseFenceInSharedContext:" + use);
        }
        enableFenceInSharedContext = use;
    }

    /**
     * Only the first pipeline is accepted; later calls return early. The engine is chosen here, so
     * setAsyncEnabled must come before this call to have effect.
     */
    public void attachPipeline(ProcessPipeline pipeline) {
        if (this.pipeline != null) {
            return;
        }
        this.pipeline = pipeline;
        setEngineProxy(pipeline.getEngineProxy());
        if (Logger.isEnabled()) {
            Logger.debug("EncodeTextureOutputReceiver", "is enable async:" + asyncEnabled);
        }
        // Uses the separate async engine only when the proxy supports it and async is enabled;
        // otherwise encoding runs on the render engine's own thread.
        setEngineProvider((EglEngineProviderInternal) ((pipeline.getEngineProxy().isAsyncEngineSupported() && asyncEnabled)
                ? pipeline.getEngineProxy().getAsyncEngine() : pipeline.getEngineProxy().getRenderEngine()));
        setFboCacheManager(pipeline.getRenderConsumer().getFboCacheManager());
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String getName() {
        return "EncodeTextureOutputReceiver";
    }

    /**
     * Returns true off the record thread without touching any context, and makes the window
     * surface current only on the record thread.
     */
    @Override
    public boolean makeCurrent() {
        if (!isRecording) {
            return false;
        }
        if (!isOnRecordThread()) {
            if (Logger.isEnabled()) {
                Logger.warn("EncodeTextureOutputReceiver", "glMakeCurrent");
            }
            return true;
        }
        return windowSurface.makeCurrent();
    }

    public Encoder getEncoder() {
        return encoder;
    }

    /**
     * 设置录制速度
     */
    public void setRecordSpeed(float recordSpeed) {
        // Rejects zero, negative and near-zero speeds, since handleRecord divides frame offsets by
        // this value.
        if (recordSpeed <= 1.e-5f) {
            if (Logger.isEnabled()) {
                Logger.warn("EncodeTextureOutputReceiver", "invalid record speed:" + recordSpeed);
            }
            return;
        }
        this.recordSpeed = recordSpeed;
    }

    public void setEncoderStateListener(Encoder.WarmUpCallback encoderStateListener) {
        this.encoderStateListener = encoderStateListener;
    }

    public void setStateListener(RecordStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setTimeStamper(AbsTimeStamper timeStamper) {
        this.timeStamper = timeStamper;
    }

    /**
     * Must run on the record thread: it creates the window surface on the given EglCore, makes it
     * current and then builds the drawer and programs there.
     */
    private void prepareGlContext(EglCore eglCore) {
        notifyStateListener(statsCollector.getStatusText());
        windowSurface = new WindowSurface(eglCore, surface, false);
        if (Logger.isEnabled()) {
            Logger.info("EncodeTextureOutputReceiver", "[EGLLifecycle] do onPrepareGLContext, Surface mVideoWindowSurface create:" + windowSurface);
        }
        windowSurface.makeCurrent();
        recordDrawer.prepare();
        if (texturePrograms == null) {
            texturePrograms = new RenderTexturePrograms();
        } else {
            if (LifecycleLogger.isEnabled()) {
                LifecycleLogger.log("EncodeTextureOutputReceiver", "runPrepare mTexturePrograms is not null", true);
            }
        }
        // Releases before preparing, so programs left over from an earlier context are rebuilt for
        // the current one.
        texturePrograms.release();
        texturePrograms.prepare();

        // Resets the pending count so frames counted before this context do not block new ones.
        pendingRecordCount.getAndSet(0);
        statsCollector.setQueueCapacity(maxPendingRecordCount);
        statsCollector.start();
        monitorReporter.onPrepare();
    }

    private void notifyStateListener(@Nullable String tip) {
        RecordStateListener listener = stateListener;
        if (listener != null) {
            listener.onStateChanged(tip);
        }
    }

    /**
     * Builds the encoder with audio enabled and hooks its callbacks; the callbacks drive recording
     * state, not any method of this class.
     */
    private void initEncoder(boolean isRecyclable) {
        encoder = new Encoder("Default", isRecyclable);
        encoder.init();
        encoder.setAudioEnabled(true);
        encoder.addListener(new Encoder.EncoderListener() {
            @Override
            public void onStop(int code, String message) {
                if (Logger.isEnabled()) {
                    Logger.debug("EncodeTextureOutputReceiver", "onRecordStop");
                }
            }

            @Override
            public void onAutoStop(int code) {
            }

            @Override
            public void onEvent(int code, String message) {
            }

            @Override
            public void onError(int error, String message, Exception exception) {
                if (Logger.isEnabled()) {
                    Logger.debug("EncodeTextureOutputReceiver", "onRecordPrepare");
                }
                // Only code 0 creates the input surface and reads the video size; any other code
                // leaves surface as it was.
                if (error == 0) {
                    surface = encoder.createInputSurface();
                    surfaceSize = encoder.getVideoSize();
                }
            }

            @Override
            public void onProgress(long timeMs, long bytes) {
            }

            @Override
            public void onStart(int code) {
                if (Logger.isEnabled()) {
                    Logger.debug("EncodeTextureOutputReceiver", "onRecordStart");
                }
            }

            @Override
            public void onVideoFileAvailable() {

            }
        });
        // startWarmUp starts recording and cancelWarmUp stops it; both return at once while the
        // input surface has not been created.
        encoder.setWarmUpCallback(new Encoder.WarmUpCallback() {
            @Override
            public void startWarmUp() {
                if (Logger.isEnabled()) {
                    Logger.debug("EncodeTextureOutputReceiver", "onVideoShouldStart");
                }
                if (surface == null) {
                    return;
                }
                firstTimestamp = -1;
                isRecording = true;
                statsCollector.onStartRecord();
                monitorReporter.onRecordStart();
                pipeline.setOutputReceiver(EncodeTextureOutputReceiver.this);
                if (encoderStateListener != null) {
                    encoderStateListener.startWarmUp();
                }

                // Falls back to 24 fps when the encoder reports no positive frame rate.
                int frameRate = encoder.getFrameRate();
                if (frameRate <= 0) {
                    frameRate = 24;
                }
                // At 30 fps this gives about 33,333,333 ns per frame.
                frameDurationNs = 1.0f / frameRate * 1e9f;
                // Starts one frame duration plus one before zero, so the first frame at output
                // time 0 passes: 0 - (-33,333,334) is not less than 33,333,333.
                lastFrameTimestamp = -frameDurationNs - 1;
            }

            // Clears isRecording before leaving the pipeline, so handleRecord calls already posted
            // drop their frames instead of drawing.
            @Override
            public void cancelWarmUp() {
                if (Logger.isEnabled()) {
                    Logger.debug("EncodeTextureOutputReceiver", "onVideoShouldStop begin");
                }
                if (surface == null) {
                    return;
                }
                long time = TimeUtils.now();
                isRecording = false;
                if (encoderStateListener != null) {
                    encoderStateListener.cancelWarmUp();
                }
                pipeline.removeOutputReceiver(EncodeTextureOutputReceiver.this);
                statsCollector.onStopRecord();
                if (Logger.isEnabled()) {
                    Logger.debug("EncodeTextureOutputReceiver", "[MainLock]onVideoShouldStop cost time:" + TimeUtils.toMillis(TimeUtils.now() - time));
                }
            }
        });
    }

    /**
     * Releases the encoder and clears the field, so getEncoder returns null afterwards.
     */
    @MainThread
    public void releaseEncoder() {
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
    }

    /**
     * True only when an engine provider is set and the current thread is that provider's thread.
     */
    @Override
    public boolean isOnRecordThread() {
        EglEngineProviderInternal provider = engineProvider;
        return provider != null && provider.isCurrentThread();
    }

    @Override
    public void onPrepareGLContext(EglCore eglCore) {
        // A new one-by-one texture cache is made for each GL context; releaseTextureResources
        // clears it and sets it to null.
        fboTextureCache = new MTFboTextureCacheOneByOneImpl();
        // 异步编码线程在此启动并共享渲染上下文；上一次录制结束时已释放的线程换成新的
        if (pipeline != null && engineProvider != engineProxy.getRenderEngine() && !engineProvider.isPrepared()) {
            // Applies only to a separate async engine that is not yet prepared: an engine released
            // by the last recording is replaced with the proxy's async engine, then prepared with
            // the render EglCore so the two share textures.
            if (EglEngineProviderInternal.STATE_RELEASED.equals(engineProvider.getState())) {
                setEngineProvider(engineProxy.getAsyncEngine());
            }
            engineProvider.prepare(eglCore);
        }
        // On the record thread the context is prepared at once; otherwise the fbo cache key is
        // sized and the preparation is posted to the record thread.
        if (isOnRecordThread()) {
            prepareGlContext(engineProvider.getEglCore() != null ? engineProvider.getEglCore() : engineProvider.getDefaultEglCore());
        } else {
            if (Logger.isEnabled()) {
                Logger.info("EncodeTextureOutputReceiver",
                        "encode fence:" + shouldUseFence() + " enable fence:" + enableUseFence + " has occurred error:" + fenceError);
            }
            // Registers the cache key with room for maxPendingRecordCount frames, the most that
            // may be in flight at once.
            fboCacheManager.setFboCacheKey("MTRecord", maxPendingRecordCount);
            postRunnable(new NamedRunnable("Encode-PrepareGLContext") {
                @Override
                public void execute() {
                    if (Logger.isEnabled()) {
                        Logger.info("EncodeTextureOutputReceiver", "onPrepareGLContext async init trigger");
                    }
                    statsCollector.onPrepare(true, shouldUseFence());
                    prepareGlContext(engineProvider.getEglCore() != null ? engineProvider.getEglCore() : engineProvider.getDefaultEglCore());
                }
            });
        }
    }

    /**
     * Called for each rendered frame; it always returns true, whether the frame is encoded,
     * posted, skipped or discarded.
     */
    @Override
    public boolean onOutputTexture(RenderTexturePrograms renderTexturePrograms, RenderFrameData renderFrameData, int sourceFrame) {
        // A discarded frame still frees any pending copy, so pooled fbos are not held while frames
        // are thrown away.
        if (discardFrames) {      //视频录制的每一帧到来时，判断是否需要抛弃这一帧
            if (hasPendingFbo) {
                hasPendingFbo = false;
                recycleFboOnRenderThread(pendingFbo);
            }
            return true;
        }

        monitorReporter.onFrameReceived();

        int textureId;
        MTFbo fbo;
        int orientation = renderFrameData.orientation;
        // The old value is kept because the fields are cleared below, and it decides who owns fbo:
        // a pending copy belongs to this receiver, while the frame's own fbo belongs to the render
        // side.
        boolean isOldHasPendingFbo = hasPendingFbo;
        if (hasPendingFbo) {    //使用pendingFbo上的纹理
            textureId = pendingFbo.getTexture().getTextureId();
        } else {
            textureId = sourceFrame;
        }
        fbo = isOldHasPendingFbo ? pendingFbo : renderFrameData.fbo;
        pendingFbo = null;
        hasPendingFbo = false;
        // On the record thread the frame is drawn at once with an invalid fence value, so no fence
        // is waited on and the pending count is not used.
        final boolean isOnRecordThread = isOnRecordThread(); //在录像线程直接编码，不需要判断等待队列的最大数
        if (isOnRecordThread) {
            handleRecord(GLES30.GL_INVALID_VALUE, textureId, orientation, renderFrameData.timestamp, renderFrameData.frameIndex, fbo, isOldHasPendingFbo, false);
        } else {
            int curPendingCount = pendingRecordCount.get();
            // With a limit of 3, a fourth frame arriving while three posted frames remain
            // unfinished is skipped; only a pending copy is recycled, since the frame's own fbo
            // was never taken.
            if (dropEnabled && curPendingCount >= maxPendingRecordCount) {
                if (Logger.isEnabled()) {
                    Logger.warn("EncodeTextureOutputReceiver", "skip record one frame, curr wait count:" + curPendingCount);
                }
                if (isOldHasPendingFbo) {
                    recycleFboOnRenderThread(fbo);
                }
                statsCollector.recordSkipFrame();
                monitorReporter.onFrameSkipped();
                return true;
            }

            final long fenceObj;
            // The fence lets the record thread wait for this thread's drawing; glFlush submits the
            // fence. If it cannot be created, fenceObj stays invalid and glFinish waits for the
            // GPU here instead.
            if (shouldUseFence()) {
                fenceObj = GLES30.glFenceSync(GLES30.GL_SYNC_GPU_COMMANDS_COMPLETE, 0);
                if (!isValidSync(fenceObj)) {
                    if (Logger.isEnabled()) {
                        Logger.warn("EncodeTextureOutputReceiver", "create sync obj error:" + fenceObj);
                    }
                    final int curThreadCheckErrorCode
                            = (engineProvider.getEglCore() != null) ? engineProvider.getEglCore().checkEglError() : engineProvider.getDefaultEglCore().checkEglError();
                    statsCollector.recordCreateError(fenceObj, curThreadCheckErrorCode);
                    GLES20.glFinish();
                }else {    
                    GLES20.glFlush();
                }
            } else {
                // Without fences the render thread blocks on glFinish until the frame is complete,
                // and the sentinel tells handleRecord there is nothing to wait on.
                GLES20.glFinish();
                fenceObj = GLES30.GL_INVALID_VALUE;
            }

            final long timestamp = renderFrameData.timestamp;
            final long frameIndex = renderFrameData.frameIndex;
            // Counted before posting; the finally block in handleRecord decrements it only for
            // posted calls, so the count and the posts stay matched.
            int total = pendingRecordCount.incrementAndGet();
            statsCollector.recordPending(total);
            // The first time a width and height pair is seen, it is remembered, and a new fbo of
            // that size is given to recycleFboOnRenderThread on the pending-copy path or to
            // fboCacheManager.removeFbo otherwise.
            tempSize.set(fbo.getWidth(), fbo.getHeight());
            if (!recordSizes.contains(tempSize)) {
                if (Logger.isEnabled()) {
                    Logger.debug("EncodeTextureOutputReceiver", "create new texture for record:" + tempSize);
                }
                recordSizes.add(new Size(tempSize.width, tempSize.height));
                if (isOldHasPendingFbo) {
                    recycleFboOnRenderThread(MTFboFactory.create(fbo.getWidth(), fbo.getHeight()));
                }else {
                    fboCacheManager.removeFbo(MTFboFactory.create(fbo.getWidth(), fbo.getHeight()));
                }
            }
            final MTFbo copiedFbo = fbo;

            // Marks the frame's own fbo as taken by this receiver only when no pending copy
            // replaced it; handleRecord later passes that fbo to fboCacheManager.removeFbo.
            renderFrameData.fboTakenByReceiver = !isOldHasPendingFbo;
            final int textureIdCopy = textureId;
            postRunnable(new NamedRunnable("handleRecord") {
                @Override
                public void execute() {
                    handleRecord(fenceObj, textureIdCopy, orientation, timestamp, frameIndex, copiedFbo, isOldHasPendingFbo, true);
                }
            });
        }
        return true;
    }

    /**
     * Null is ignored. On the render engine thread the fbo is recycled at once; elsewhere a fence
     * is attached and the recycle is posted to engineProvider, and it runs only if that provider
     * is still ready.
     */
    private void recycleFboOnRenderThread(MTFbo fbo) {
        if (fbo == null) {
            return;
        }
        if (isOnEngineThread()) {
            recycleFbo(fbo);
        } else {
            createFenceAndFlush(fbo);
            final MTFbo fboCopy = fbo;
            engineProvider.post(new NamedRunnable("handleRecycleSelfCreateFbo") {
                @Override
                public void execute() {
                    if (engineProvider.isReady()) {
                        recycleFbo(fboCopy);
                    }
                }
            });
        }
    }

    /**
     * Each early return still goes through finally, which deletes the fence, lowers the pending
     * count and returns or recycles the fbo, so skipped frames free their resources.
     */
    private void handleRecord(long fenceObj, int textureId, int orientation,
                              long timestamp, long frameIndex, MTFbo recordFbo,
                              boolean isOldHasPendingFbo, boolean fromOtherThread) {
        boolean needRecycleFenceSync = false;
        try {
            // isRecording may have been cleared after this frame was posted; such frames are
            // dropped rather than drawn into a surface that is stopping.
            if (!isRecording) {
                if (Logger.isEnabled()) {
                    Logger.debug("EncodeTextureOutputReceiver", "handle record extra surface invalid, ignore this frame");
                }
                return;
            }
            if (discardFrames) {
                if (Logger.isEnabled()) {
                    Logger.debug("EncodeTextureOutputReceiver", "discard frame, ignore this frame");
                }
                return;
            }
            if (timestamp < 0) {
                if (Logger.isEnabled()) {
                    Logger.warn("EncodeTextureOutputReceiver", "invalid surface texture timestamp");
                }
                return;
            }
            // The first accepted frame of a recording defines output time zero.
            if (firstTimestamp < 0) {
                firstTimestamp = timestamp;
            }
            // Example at speed 2 with no timeStamper and no pts offset: a frame 1 s after the
            // first gives 1,000,000,000 / 2 = 500,000,000 ns of output time.
            long firstOffset = timestamp - firstTimestamp;
            if (timeStamper != null) {
                if (timeStamper.accept(firstOffset)) {
                    firstOffset = timeStamper.convert(firstOffset);
                } else {
                    return;
                }
            } else {
                firstOffset = (long) (firstOffset / recordSpeed);
            }
            // Frames before the pts offset are left out, so the first encoded frame lands near
            // output time zero.
            if (firstOffset < ptsOffsetNs) {
                return;
            }
            long currentTimestamp = firstOffset - ptsOffsetNs;
            // displayPts is the source-time offset minus the pts offset, before any speed or
            // timeStamper conversion.
            long displayPts = timestamp - firstTimestamp - ptsOffsetNs;
            // Only sped-up or timeStamper recordings are thinned: a frame less than one frame
            // duration after the last drawn one is reported to the encoder with -1 and is not
            // drawn.
            if (recordSpeed > 1.01f || timeStamper != null) {
                if (currentTimestamp - lastFrameTimestamp < frameDurationNs) {
                    encoder.onVideoAvailable(-1, displayPts / 1000);
                    return;
                }
            }

            lastFrameTimestamp = currentTimestamp;

            final long startTime = TimeUtils.now();
            final int signalStatus;
            // The record thread waits on the render thread's fence before sampling its texture;
            // the fence is deleted at once and flagged so finally does not delete it twice.
            if (isValidSync(fenceObj)) {
                // In shared-context mode glWaitSync makes the GPU wait and does not block this
                // thread, so its status is taken as already signaled.
                if (enableFenceInSharedContext) {
                    GLES30.glWaitSync(fenceObj, 0, GLES30.GL_TIMEOUT_IGNORED);
                    signalStatus = GLES30.GL_ALREADY_SIGNALED;
                } else {
                    signalStatus = GLES30.glClientWaitSync(fenceObj, 0, GLES30.GL_TIMEOUT_IGNORED);
                }
                GLES30.glDeleteSync(fenceObj);
                needRecycleFenceSync = true;
                // Any status other than already signaled or condition satisfied turns fences off
                // for the rest of this receiver's life through markFenceError.
                if (!isSyncSignaled(signalStatus)) {
                    markFenceError();
                    final int curThreadCheckErrorCode
                            = (engineProvider.getEglCore() != null) ? engineProvider.getEglCore().checkEglError() : engineProvider.getDefaultEglCore().checkEglError();
                    statsCollector.recordWaitError(signalStatus, curThreadCheckErrorCode);
                }
            }

            final long drawStartTime = TimeUtils.now();
            // Programs are null before prepareGlContext and after releaseGlContext, so a frame
            // arriving then is dropped.
            if (texturePrograms == null) {
                Logger.warn("EncodeTextureOutputReceiver", "return encode draw real");
                return;
            }
            recordDrawer.draw(texturePrograms, textureId, surfaceSize.width, surfaceSize.height, orientation);
            monitorReporter.onDrawBegin(frameIndex);
            // Presentation time in ns is set before swapBuffers so the encoder stamps this frame
            // with it; the encoder is told the times in microseconds.
            windowSurface.setPresentationTime(currentTimestamp); //设置视频帧的pts
            encoder.onVideoAvailable(currentTimestamp / 1000, displayPts / 1000);

            windowSurface.swapBuffers();
            long drawTook = (long) TimeUtils.toMillis(TimeUtils.now() - startTime);

            long bindTook = (long) TimeUtils.toMillis(drawStartTime - startTime);
            statsCollector.recordFrameTime(drawTook, bindTook);

            monitorReporter.onDrawEnd();
        } finally {
            // Covers returns before the wait, such as frames dropped for speed or pts offset,
            // whose fence would otherwise never be deleted.
            if (!needRecycleFenceSync && isValidSync(fenceObj)) {
                if (Logger.isEnabled()) {
                    Logger.warn("EncodeTextureOutputReceiver", "handleRecord fence obj has not recycle, do recycle");
                }
                GLES30.glDeleteSync(fenceObj);
            }
            // Frames encoded directly on the record thread were never counted, so only posted
            // calls decrement.
            if (fromOtherThread) {
                pendingRecordCount.decrementAndGet();
            }
            // The frame's own fbo is given back only on the posted path, after a fence marks this
            // thread's reads; a pending copy is always recycled.
            if (!isOldHasPendingFbo) {
                if (fromOtherThread) {
                    createFenceAndFlush(recordFbo);
                    fboCacheManager.removeFbo(recordFbo);
                }
            } else {
                recycleFboOnRenderThread(recordFbo);
            }
        }
    }

    /**
     * Treats 0 and the two GL error enums as no fence; GL_INVALID_VALUE also serves as the "no
     * fence" value callers pass in.
     */
    private static boolean isValidSync(long syncObj) {
        return syncObj != 0 && syncObj != GLES30.GL_INVALID_ENUM && syncObj != GLES30.GL_INVALID_VALUE;
    }

    /**
     * Accepts both signaled results of a client wait; a timeout or wait failure counts as
     * unsignaled.
     */
    private static boolean isSyncSignaled(long status) {
        return status == GLES30.GL_ALREADY_SIGNALED || status == GLES30.GL_CONDITION_SATISFIED;
    }

    private void markFenceError() {
        if (Logger.isEnabled()) {
            Logger.debug("EncodeTextureOutputReceiver", "use fence error");
        }
        fenceError = true;
    }

    /**
     * A single fence error turns fences off for good, even if enableUseFence is set again.
     */
    private boolean shouldUseFence() {
        return enableUseFence && !fenceError;
    }

    /**
     * While recording, fbos go back to the texture cache for reuse; otherwise, or after the cache
     * is cleared, they are released.
     */
    private void recycleFbo(MTFbo fbo) {
        final MTFboTextureCache currCache = fboTextureCache;
        if (isRecording && currCache != null ) {
            currCache.recycle(fbo);
        } else {
            fbo.release();
        }
    }

    /**
     * Off the record thread, the cache key is shrunk to zero, release is posted, and the caller
     * blocks until the record thread reaches a later barrier runnable; texture resources are then
     * freed on the calling thread.
     */
    @Override
    public void onReleaseGLContext() {
        if (isOnRecordThread()) {
            releaseGlContext();
        } else {
            fboCacheManager.setFboCacheKey("MTRecord", 0);
            postRunnable(new NamedRunnable("Encode-ReleaseGLContext") {
                @Override
                public void execute() {
                    if (Logger.isEnabled()) {
                        Logger.debug("EncodeTextureOutputReceiver", "handleOnReleaseGLContext");
                    }
                    releaseGlContext();
                }
            });
            waitRecordThreadEnd();
        }
        releaseTextureResources();
    }

    /**
     * Also drops any pending copy, so a later frame cannot encode a texture from a released
     * context.
     */
    private void releaseTextureResources() {
        final MTFboTextureCache currCache = fboTextureCache;
        if (currCache != null) {
            currCache.clear();
            fboTextureCache = null;
        }
        hasPendingFbo = false;
        if(pendingFbo != null) {
            pendingFbo.release();
            pendingFbo = null;
        }
    }

    /**
     * 等待录像线程执行关闭逻辑结束
     */
    private void waitRecordThreadEnd() {
        // Reset so that a barrier broken by an earlier release does not fail this wait at once.
        recordThreadBarrier.reset();
        final long startTime = TimeUtils.now();
        // The wait happens only if the runnable was posted; with no second party, await on a
        // two-party barrier would block forever, so an exited record thread is skipped.
        if (tryPostRunnable(new NamedRunnable("waitRecordThreadEnd") {
            @Override
            public void execute() {
                if (Logger.isEnabled()) {
                    Logger.debug("EncodeTextureOutputReceiver", "wait record thread end success");
                }
                try {
                    recordThreadBarrier.await();
                } catch (BrokenBarrierException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        })) {
            OnlineLogHelper.begin("pt_record_release_wait_record", 2);
            try {
                recordThreadBarrier.await();
            } catch (BrokenBarrierException | InterruptedException e) {
                e.printStackTrace();
            } finally {
                OnlineLogHelper.end("pt_record_release_wait_record", 2);
            }
            if (Logger.isEnabled()) {
                Logger.warn("EncodeTextureOutputReceiver", "wait record end cost:" + TimeUtils.toMillis(TimeUtils.now() - startTime));
            }
        } else {
            if (Logger.isEnabled()) {
                Logger.debug("EncodeTextureOutputReceiver", "record thread is exit! wait ignore");
            }
        }
    }

    /**
     * Checks the proxy's render engine, not the record engine, so it is true on the render thread
     * even when encoding is async.
     */
    private boolean isOnEngineThread() {
        return engineProxy.getRenderEngine().isCurrentThread();
    }

    /**
     * Must run on the record thread, since it releases the GL objects created there and then that
     * thread's engine provider, which lets the next prepare replace it.
     */
    private void releaseGlContext() {
        statsCollector.release();
        monitorReporter.onRelease();
        if (Logger.isEnabled()) {
            Logger.debug("EncodeTextureOutputReceiver", "onReleaseGLContext:" + isOnEngineThread());
        }
        //当前线程如果不是engine线程的话再调用finish
        if (!isOnEngineThread()) {
            GLES20.glFinish();
        }
        texturePrograms.release();
        texturePrograms = null;
        recordDrawer.release();

        windowSurface.release();
        windowSurface = null;

        //回收fbo，这个surface对应的fbo全部都释放掉
        recordSizes.clear();

        // The shared fbo cache is cleared along with recordSizes, so the size check in
        // onOutputTexture starts fresh for the next recording.
        fboCacheManager.clearCache();

        engineProvider.release();
    }

    /**
     * Only in shared-context mode: it attaches a fence to the fbo's texture and flushes so the
     * next user can wait on this thread's reads; if no fence can be made, glFinish completes the
     * work at once.
     */
    private void createFenceAndFlush(MTFbo fbo) {
        if (!enableFenceInSharedContext) {
            return;
        }

        final long recycleFenceSync = EglCore.createFenceSync();
        if (EglCore.isValidFenceSync(recycleFenceSync)) {
            fbo.getTexture().getFenceHolder().setFence(recycleFenceSync);
            GLES20.glFlush();
        } else {
            if (Logger.isEnabled()) {
                Logger.warn("EncodeTextureOutputReceiver", "create sync obj error:" + recycleFenceSync);
            }
            final int checkErrorResult = (engineProvider.getEglCore() != null) ?
                    engineProvider.getEglCore().checkEglError() : engineProvider.getDefaultEglCore().checkEglError();
            if (Logger.isEnabled()) {
                Logger.debug("EncodeTextureOutputReceiver",
                        "create fence failed, checkEglErrorResult:" + checkErrorResult);
            }
            GLES20.glFinish();
        }
    }

    /**
     * Returns false when the engine does not accept the runnable, which waitRecordThreadEnd uses
     * to avoid blocking.
     */
    private boolean tryPostRunnable(NamedRunnable runnable) {
        return engineProvider.tryPost(runnable);
    }

    private void postRunnable(NamedRunnable runnable) {
        engineProvider.post(runnable);
    }

    /**
     * Does nothing when not recording or when the texture cache is missing, that is before
     * onPrepareGLContext or after release.
     */
    public void drawTextureToFbo(RenderTexturePrograms renderPrograms, int textureInId, int width, int height) {
        if (!isRecording) {
            return;
        }
        int[] textures = new int[1];
        final MTFboTextureCache currCache = fboTextureCache;
        if (currCache == null) {
            return;
        }

        // The viewport is set to the target size before the copy so the whole input fills the
        // pooled fbo.
        Viewport drawViewport = new Viewport();
        drawViewport.set(0, 0, width, height);
        drawViewport.apply();
        // The input is copied into a pooled fbo; the next onOutputTexture encodes this copy instead of
        // the source frame and then recycles it.
        pendingFbo = currCache.obtain(width, height);
        textures[0] = textureInId;
        renderPrograms.getDefaultProgram().draw(ConstantValues.VERTEX_BUFFER, ConstantValues.TEXTURE_COORD_BUFFER,
                textures, GLES20.GL_TEXTURE_2D, pendingFbo.getFboId(), ConstantValues.MVP_MATRIX, ConstantValues.TEXTURE_MATRIX);
        hasPendingFbo = true;
    }

    public void setFboCacheManager(MTRenderFboCacheManager fboCacheManager) {
        this.fboCacheManager = fboCacheManager;
    }

    public void setEngineProxy(MTEngineProxy engineProxy) {
        this.engineProxy = engineProxy;
    }

    /**
     * The drawer gets the same provider, so both act on the same engine and its EglCore.
     */
    public void setEngineProvider(EglEngineProviderInternal provider) {
        if (Logger.isEnabled()) {
            Logger.debug("EncodeTextureOutputReceiver", "record engine:" + provider.getTag());
        }
        engineProvider = provider;
        recordDrawer.setEngineProvider(engineProvider);
    }
}
