/*
 * Copies rendered camera frames from the render thread to an EGL work engine, where recording
 * subclasses consume them. afterRender passes only texture index 0 to renderFrame. While receiving
 * is set, renderFrame does one of two things: if the work engine runs on the current thread, it
 * hands the frame's own FBO straight to handleRecord; otherwise it draws the frame into a cached
 * FBO, fences or finishes the GPU work, and posts handleRecord to the work engine. handleRecord
 * waits on the fence, calls handleRecordFrame, then posts the FBO back to the cache on the render
 * engine. setPipeline must run first because it picks the work engine that every other method
 * posts to.
 */
package com.renvozo.library.media.renderarch.arch.consumer;

import android.annotation.TargetApi;
import android.opengl.GLES20;
import android.opengl.GLES30;

import com.renvozo.library.media.camera.nodes.BaseNodesObject;
import com.renvozo.library.media.camera.nodes.observer.NodesActiveStatusObserver;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.thread.NamedRunnable;
import com.renvozo.library.media.renderarch.arch.ConstantValues;
import com.renvozo.library.media.renderarch.arch.DetectData;
import com.renvozo.library.media.renderarch.arch.RenderTexturePrograms;
import com.renvozo.library.media.renderarch.arch.Viewport;
import com.renvozo.library.media.renderarch.arch.annotation.EglEngineThread;
import com.renvozo.library.media.renderarch.arch.annotation.RenderThread;
import com.renvozo.library.media.renderarch.arch.data.frame.CameraInfo;
import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;
import com.renvozo.library.media.renderarch.arch.data.frame.MTTexture;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.library.media.renderarch.arch.eglengine.MTEngineProxy;
import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineProviderInternal;
import com.renvozo.library.media.renderarch.arch.input.camerainput.CameraCapturer;
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline;
import com.renvozo.library.media.renderarch.arch.producer.Detector;
import com.renvozo.library.media.renderarch.gles.res.cache.MTFboTextureCache;
import com.renvozo.library.media.renderarch.gles.res.cache.MTFboTextureCacheOneByOneImpl;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abstract base; subclasses supply the per-frame handler, the start, stop and inactive hooks, and
 * the log tag. The hooks run on the work engine while the receiving lock is held.
 */
@TargetApi(18)
public abstract class AbsRecordThreadRenderInterceptor extends BaseNodesObject implements RendererManager.RenderInterceptor, NodesActiveStatusObserver {
    /**
     * 每帧渲染的信息
     */
    public class FrameRenderInfo {
        /**
         * 检测数据中的AI引擎数据
         */
        public Object aiEngine;
        /**
         * 预览采用的宽度
         */
        public int previewWidth;

        /**
         * 预览采用的高度
         */
        public int previewHeight;

        /**
         * 时间戳
         */
        public long timestamp;

        /**
         * 输出数据的相机的信息
         */
        public CameraInfo cameraInfo = new CameraInfo();

        /**
         * 是否上下镜像
         */
        public boolean flipped = false;
    }

    private ProcessPipeline pipeline;
    /**
     * Source of the render engine, used for thread checks and for every FBO cache operation.
     */
    private volatile MTEngineProxy engineProxy;
    protected CameraCapturer.CaptureInfoProxy captureInfo;
    /**
     * Primary engine when the pipeline uses the capture engine thread, otherwise the render
     * engine. It runs handleRecord and all receiving-state changes.
     */
    private volatile EglEngineProviderInternal workEngine;
    /**
     * When true, renderFrame skips fence creation and blocks on glFinish instead.
     */
    private volatile boolean noFenceSync = false;
    /**
     * obtain runs on the render thread, and recycle and clear are posted to the render engine, so
     * the cache is only touched from that thread.
     */
    private final MTFboTextureCache fboCache = new MTFboTextureCacheOneByOneImpl();
    /**
     * Gates frame delivery and doubles as the lock that serialises state changes with renderFrame
     * and handleRecord.
     */
    final AtomicBoolean receiving = new AtomicBoolean(false);

    /**
     * No-op; recording is driven from afterRender instead.
     */
    @Override
    public void interceptTexture(RenderTexturePrograms textureProgram, int texIndex, int width, int height, RenderFrameData frameData) {

    }

    /**
     * Fails with a NullPointerException on a null pipeline. Calling it again switches the work
     * engine for later posts only.
     */
    public void setPipeline(ProcessPipeline pipeline) {
        this.pipeline = pipeline;
        this.engineProxy = this.pipeline.getEngineProxy();
        this.captureInfo = this.pipeline.getCaptureInfoProxy();
        boolean useCaptureEngineThread = this.pipeline.getEngineProxy().useCaptureEngineThread();
        setWorkEngine((EglEngineProviderInternal) (useCaptureEngineThread ? this.engineProxy.getPrimaryEngine() : this.engineProxy.getRenderEngine()));
    }

    /**
     * 在EGL引擎线程中处理录制帧
     *
     * @param inputTex 预览输入的纹理
     * @param info     该帧的信息
     */
    @EglEngineThread
    protected abstract void handleRecordFrame(FrameRenderInfo info, MTTexture inputTex);

    @Override
    public void onPipelineActive(String tag, int state) {

    }

    /**
     * Draws the frame texture with identity matrices into a cache FBO of the same size as
     * frameData.fbo. This gives the work engine its own copy rather than the caller's FBO.
     */
    private MTFbo renderTextureToFbo(final RenderTexturePrograms textureProgram, final RenderFrameData mFrameData) {
        int textureType = GLES20.GL_TEXTURE_2D;
        final MTFbo mMTFbo;
        mMTFbo = fboCache.obtain(mFrameData.fbo.getWidth(), mFrameData.fbo.getHeight());
        final int[] frameBufferTexture2D = new int[1];
        frameBufferTexture2D[0] = mFrameData.fbo.getTexture().getTextureId();
        textureProgram.getDefaultProgram().draw(ConstantValues.DEFAULT_VERTEX_BUFFER, ConstantValues.DEFAULT_TEXTURE_BUFFER, frameBufferTexture2D, textureType, mMTFbo.getFboId(), ConstantValues.IDENTITY_MATRIX, ConstantValues.IDENTITY_TEXTURE_MATRIX);
        return mMTFbo;
    }

    /**
     * workEngine must be non-null, since its tag is read whenever logging is on.
     */
    private void setWorkEngine(EglEngineProviderInternal workEngine) {
        if (Logger.isEnabled()) {
            Logger.debug(getLogTag(), "work engine:" + workEngine.getTag());
        }
        this.workEngine = workEngine;
    }

    /**
     * Interprets a glClientWaitSync result; GL_TIMEOUT_EXPIRED and GL_WAIT_FAILED both count as
     * failure.
     */
    private static boolean isWaitSyncSuccess(long waitResult) {
        return waitResult == GLES30.GL_ALREADY_SIGNALED || waitResult == GLES30.GL_CONDITION_SATISFIED;
    }

    /**
     * Zero, or a value equal to either GL error enum, means "no fence". renderFrame uses
     * GL_INVALID_VALUE deliberately as that marker, so handleRecord skips waiting.
     */
    private static boolean isSyncValid(long fence) {
        return fence != 0 && fence != GLES20.GL_INVALID_ENUM && fence != GLES20.GL_INVALID_VALUE;
    }

    /**
     * True when renderFrame is already on the work engine's thread, for example when setPipeline
     * chose the render engine.
     */
    private boolean isWorkEngineAvailable() {
        EglEngineProviderInternal engine = workEngine;
        return engine != null && engine.isCurrentThread();
    }

    private boolean shouldUseFence() {
        return !noFenceSync;
    }

    /**
     * True on the render engine thread. That is the case on the direct path, where the FBO is the
     * caller's and not a cache entry.
     */
    private boolean isEngineThreadBusy() {
        return engineProxy.getRenderEngine().isCurrentThread();
    }

    @RenderThread
    protected void renderFrame(final RenderTexturePrograms textureProgram, final RenderFrameData frameData, final MTFbo mtFbo) {
        // The unlocked check skips locking when idle; the locked re-check below catches a stop
        // that lands in between.
        if (!receiving.get()) {
            // not receiving frames
        } else {
            synchronized (receiving) {
                if (!receiving.get()) {
                    // not receiving frames
                } else {
                    // Same-thread path: no copy and no fence are needed because the work runs
                    // inline, in order.
                    boolean workEngineAvailable = isWorkEngineAvailable();
                    final FrameRenderInfo frameInfo = buildFrameRenderInfo(frameData);
                    if (workEngineAvailable) {
                        handleRecord(GLES20.GL_INVALID_VALUE, mtFbo, frameInfo);
                        return;
                    }

                    // The viewport must match the FBO size before drawing, or the copy would be
                    // clipped or scaled.
                    Viewport mViewport = new Viewport();
                    mViewport.set(0, 0, frameData.fbo.getWidth(), frameData.fbo.getHeight());
                    mViewport.apply();
                    final MTFbo mMTFbo = renderTextureToFbo(textureProgram, frameData);

                    long fenceTemp = GLES20.GL_INVALID_VALUE;
                    if (shouldUseFence()) {
                        // Success path: glFlush submits the fence so the wait in the other context
                        // can complete. On failure, glFinish completes the draw before posting, so
                        // handleRecord sees an invalid fence and reads the texture directly.
                        fenceTemp = GLES30.glFenceSync(GLES30.GL_SYNC_GPU_COMMANDS_COMPLETE, 0);
                        if (!isSyncValid(fenceTemp)) {
                            if (Logger.isEnabled()) {
                                Logger.error(getLogTag(), "create sync obj error:" + fenceTemp);
                            }
                            int eglResult = android.opengl.EGL14.eglGetError();
                            if (Logger.isEnabled()) {
                                Logger.error(getLogTag(), "FenceSyncObject invalid,eglResult:" + eglResult);
                            }
                            GLES20.glFinish();
                        } else {
                            GLES20.glFlush();
                        }
                    } else {
                        // With fences disabled, the copy is completed synchronously before handing
                        // off.
                        GLES20.glFinish();
                    }
                    // The lambda-style runnable needs a final copy of the fence handle.
                    final long fenceSync = fenceTemp;
                    postWorkEngine(new NamedRunnable("handleFrame") {
                        @Override
                        public void execute() {
                            handleRecord(fenceSync, mMTFbo, frameInfo);
                        }
                    });

                }
            }
        }
    }

    private void postWorkEngine(NamedRunnable runnable) {
        workEngine.post(runnable);
    }

    /**
     * Snapshots the frame's values, copying cameraInfo too, so the posted task never reads
     * frameData later. aiEngine stays null unless detection data carries an "AiEngine_Provider"
     * entry.
     */
    protected FrameRenderInfo buildFrameRenderInfo(RenderFrameData frameData) {
        final FrameRenderInfo frameInfo = new FrameRenderInfo();
        final DetectData detectData = frameData.detectData;
        if (detectData != null) {
            Object tempDetectData = ((Detector.DetectedDataWrapper) detectData.data);
            if (tempDetectData != null) {
                frameInfo.aiEngine = ((Detector.DetectedDataWrapper) tempDetectData).dataMap.get("AiEngine_Provider");
            }
        }
        frameInfo.timestamp = frameData.frameTime;
        frameInfo.previewWidth = frameData.width;
        frameInfo.previewHeight = frameData.height;
        frameInfo.flipped = frameData.needsFlip;
        frameInfo.cameraInfo.copyFrom(frameData.cameraInfo);
        return frameInfo;
    }

    /**
     * If receiving stopped after posting, the frame is dropped. The finally block still recycles
     * the FBO and deletes the fence.
     */
    private void handleRecord(long fence, MTFbo mtFbo, FrameRenderInfo frameInfo) {
        boolean fenceRecycled = false;
        try {
            synchronized (receiving) {
                if (!receiving.get()) {
                    return;
                }
            }
            // Without a valid fence the draw has already finished (glFinish, or the work thread
            // is the render thread), so only a valid fence is waited on.
            if (isSyncValid(fence)) {
                // Flags 0 and an ignored timeout make this block until the render thread's draw
                // completes.
                long waitResult = GLES30.glClientWaitSync(fence, 0, GLES30.GL_TIMEOUT_IGNORED);
                // Deleted right after the wait; fenceRecycled prevents a second delete in finally.
                GLES30.glDeleteSync(fence);
                fenceRecycled = true;
                // A failed wait is only logged; the frame is still handed to handleRecordFrame.
                if (!isWaitSyncSuccess(waitResult)) {
                    if (Logger.isEnabled()) {
                        Logger.error(getLogTag(), "ClientWaitSyncResult fail");
                    }
                }
            }
            handleRecordFrame(frameInfo, mtFbo.getTexture());
        } finally {
            // The FBO goes back to the cache on the render engine's thread, which also clears the
            // cache. When receiving has already stopped, the cache is emptied at once, which also
            // covers FBOs returned after the stop's clear. When isEngineThreadBusy() is true, the
            // FBO is not returned.
            if (!isEngineThreadBusy() && mtFbo != null) {
                engineProxy.getRenderEngine().post(new NamedRunnable("recycle-fbo") {
                    @Override
                    public void execute() {
                        fboCache.recycle(mtFbo);
                        if (!receiving.get()) {
                            fboCache.clear();
                        }
                    }
                });
            }

            // Covers the early return and any exception thrown before the fence was deleted.
            if (!fenceRecycled && isSyncValid(fence)) {
                if (Logger.isEnabled()) {
                    Logger.error(getLogTag(), "handleRecord fence obj has not recycle, do recycle");
                }
                GLES30.glDeleteSync(fence);
            }
        }
    }

    protected abstract String getLogTag();

    @Override
    public void onPipelineInactive(String tag, int delaySwitchInactiveDelay) {
        if (Logger.isEnabled()) {
            Logger.debug(getLogTag(), "onInactive");
        }
        workEngine.post(new NamedRunnable("RecordThreadRenderInterceptorOnInactive") {
            @Override
            public void execute() {
                synchronized (receiving) {
                    if (receiving.get()) {
                        if (Logger.isEnabled()) {
                            Logger.debug(getLogTag(), "do onInactive");
                        }
                        onRecordInactive();
                    }
                }
            }
        });
    }

    @EglEngineThread
    public abstract void onRecordInactive();

    /**
     * 开始接收帧: on the work engine, after the work already queued there.
     */
    public void startReceiverFrame() {
        // A second start logs and does nothing. onStartReceiving runs holding the lock, so
        // renderFrame blocks until it returns.
        postWorkEngine(new NamedRunnable("startReceiverFrame") {
            @Override
            public void execute() {
                synchronized (receiving) {
                    if (!receiving.get()) {
                        receiving.set(true);
                        onStartReceiving();
                    } else if (Logger.isEnabled()) {
                        Logger.debug(getLogTag(), "try run startReceiverFrame but is running already");
                    }
                }
            }
        });
    }

    /**
     * 停止接收帧
     */
    public void stopReceiverFrame() {
        // A positive minimum interval pauses pipeline input immediately on the caller's thread,
        // before the stop itself is queued.
        if (getMinFrameInterval() > 0) {
            pipeline.pauseInput();
        }
        if (Logger.isEnabled()) {
            Logger.debug(getLogTag(), "stopReceiverFrame");
        }
        postWorkEngine(new NamedRunnable("stopReceiverFrame") {
            @Override
            public void execute() {
                synchronized (receiving) {
                    if (receiving.get()) {
                        receiving.set(false);
                        onStopReceiving();
                    }
                    if (Logger.isEnabled()) {
                        Logger.debug(getLogTag(), "do stopReceiverFrame");
                    }

                    // Posted whether or not receiving was set. It runs after recycle tasks already
                    // queued on the render engine; later recycles clear the cache themselves.
                    engineProxy.getRenderEngine().post(new NamedRunnable("clear-fbo") {
                        @Override
                        public void execute() {
                            if (Logger.isEnabled()) {
                                Logger.debug(getLogTag(), "clear fbo cache");
                            }
                            fboCache.clear();
                        }
                    });
                }
            }
        });
    }

    @EglEngineThread
    protected abstract void onStartReceiving();

    @EglEngineThread
    protected abstract void onStopReceiving();

    @Override
    public void onPipelineInactiveFinish() {

    }

    /**
     * Only texIndex 0 reaches renderFrame, so each rendered frame is recorded at most once.
     */
    @Override
    @RenderThread
    public void afterRender(final RenderTexturePrograms textureProgram, int texIndex, RendererManager.Renderer renderer, final RenderFrameData frameData, final MTFbo mtFbo) {
        if (texIndex != 0) {
            // only the first texture is recorded
        } else {
            renderFrame(textureProgram, frameData, mtFbo);
        }
    }

    /**
     * Defaults to 0. Subclasses that return a positive value make stopReceiverFrame pause pipeline
     * input.
     */
    protected float getMinFrameInterval() {
        return 0;
    }
}
