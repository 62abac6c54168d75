/*
 * Turns staged camera frames into rendered preview output or into capture images.
 * dispatchFrameAsync runs on the primary thread: it can place a GL fence, then posts the work to
 * the render thread. There, finishDrawFrame calls drawFrame, which copies the source texture into
 * an FBO taken from the cache and then either runs the dispatcher's render, output and frame
 * stages for a preview frame or calls takeCapture for a capture frame. finishDrawFrame then
 * recycles the working FBO, resets the shared RenderFrameData and sends or drops the frame.
 * onPrepare creates the programs and the FBO cache and onRelease frees them; the cache's capacity
 * comes from per-key counts registered through setFboCacheKey.
 */
package com.renvozo.library.media.renderarch.arch.consumer;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.Build;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.renvozo.library.camera.yuvutil.YuvUtils;
import com.renvozo.library.media.CaptureParams;
import com.renvozo.library.media.StageFrameData;
import com.renvozo.library.media.camera.common.MTCaptureResultByteBufferImage;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.util.CoordinateUtil;
import com.renvozo.library.media.camera.util.LifecycleLogger;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.LoggerTimer;
import com.renvozo.library.media.camera.util.thread.NamedRunnable;
import com.renvozo.library.media.renderarch.arch.AbsRenderPartner;
import com.renvozo.library.media.renderarch.arch.ConstantValues;
import com.renvozo.library.media.renderarch.arch.ImageCapture;
import com.renvozo.library.media.renderarch.arch.RenderTexturePrograms;
import com.renvozo.library.media.renderarch.arch.TextureProgram;
import com.renvozo.library.media.renderarch.arch.annotation.PrimaryThread;
import com.renvozo.library.media.renderarch.arch.annotation.RenderThread;
import com.renvozo.library.media.renderarch.arch.data.frame.MTDrawScene;
import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;
import com.renvozo.library.media.renderarch.arch.data.frame.MTRgbaData;
import com.renvozo.library.media.renderarch.arch.data.frame.MTYuvData;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.library.media.renderarch.arch.data.frame.innerstream.StageDataContainer;
import com.renvozo.library.media.renderarch.arch.eglengine.EglEngineListener;
import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineProviderInternal;
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline;
import com.renvozo.library.media.renderarch.arch.output.AbsTextureOutputReceiver;
import com.renvozo.library.media.renderarch.arch.producer.Detector;
import com.renvozo.library.media.renderarch.arch.statistics.EventsStatisticsManager;
import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper;
import com.renvozo.library.media.renderarch.arch.statistics.face.IEventStatistics;
import com.renvozo.library.media.renderarch.common.imagereader.ImageReaderAutoCloseManager;
import com.renvozo.library.media.renderarch.config.MTHubType;
import com.renvozo.library.media.renderarch.gles.EglCore;
import com.renvozo.library.media.renderarch.gles.res.cache.MTFboTextureCache;
import com.renvozo.library.media.renderarch.gles.res.cache.MTFboTextureCacheOneByOneImpl;
import com.renvozo.library.media.renderarch.util.ImageReaderUtil;
import com.renvozo.library.media.renderarch.util.TimeUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

/**
 * Render-thread consumer that also acts as its own FBO cache manager, so renderers and receivers
 * return their FBOs through removeFbo, putFbo and clearCache.
 */
public class CameraConsumer extends AbsRenderPartner implements EglEngineListener, MTRenderFboCacheManager {

    /**
     * The consumer-side provider, separate from the inherited eglEngineProvider passed to super.
     * Its only uses are the null check that enables the image-reader capture path and supplying
     * the handler the reader delivers images on.
     */
    private final EglEngineProviderInternal engineProvider;
    /**
     * Owns the renderers, output receivers and interceptors; every render stage of a frame goes
     * through it.
     */
    private final ConsumerDispatcher drawProcessor;
    /**
     * Built as name plus a fixed suffix; used as the log tag and returned by getTag.
     */
    public final String tag;

    private RenderTexturePrograms texturePrograms;
    /**
     * While true, drawFrame drops every non-capture frame. It is cleared when a capture frame is
     * consumed, and also in onPause and onPrepare.
     */
    private volatile boolean waitingCapture = false;
    /**
     * Created anew in each onPrepare and set to null in onRelease. Its maximum size is set by
     * updateFboCacheCount.
     */
    private MTFboTextureCache fboTextureCache;

    /**
     * When true, the "AiEngine_Provider" entry is taken from a frame's detect data for the
     * last-frame callback and for recording.
     */
    private volatile boolean aiDataEnabled;
    private volatile boolean fenceSyncEnabled;
    /**
     * When true, fillFrameData keeps a reference to each frame's rgba data in cachedRgbaData.
     */
    private volatile boolean aiDataRecording;
    /**
     * Refers to the shared frame's rgba data object as assigned in fillFrameData, not to a copy
     * made here. clearCachedData recycles it.
     */
    private MTRgbaData cachedRgbaData;
    private Object cachedAiData;
    /**
     * Set by setLastFrameCallback. The next frame that fillFrameData fills is handed to the
     * callback, and the flag is then cleared.
     */
    private boolean pendingLastFrame;
    private ProcessPipeline.OnLastFrameCallback lastFrameCallback;


    /**
     * The last scene sent to the dispatcher. It is replaced, and listeners notified, only when an
     * incoming scene differs from it.
     */
    private MTDrawScene mDrawScene;

    /**
     * Extra cache slots requested per key on top of the base of two. Only positive counts are
     * stored.
     */
    private final Map<String, Integer> fboCacheCounts = new HashMap<>(16);
    /**
     * A single instance reused for every frame. finishDrawFrame resets it after each frame, so
     * nothing may keep a reference to its contents past that point.
     */
    private RenderFrameData frameData = new RenderFrameData();
    /** The outputs and effect frame were released by onPause and not made again since. */
    private boolean outputsReleased;

    /**
     * The render-side provider goes to the base class and becomes eglEngineProvider; the consumer
     * provider is kept in engineProvider. onPrepare calls initRenderers again once the programs
     * exist.
     */
    public CameraConsumer(String name, @NonNull EglEngineProviderInternal engineProvider, @NonNull EglEngineProviderInternal consumerEngineProvider, @MTHubType int hubType) {
        super(engineProvider);
        tag = name + "_MTCameraConsumer";
        drawProcessor = new ConsumerDispatcher(engineProvider, hubType);
        drawProcessor.initRenderers(texturePrograms);
        this.engineProvider = consumerEngineProvider;
    }

    @Override
    @RenderThread
    public void onEglCoreInit(EglCore core) {
        // A new core means outputs will be created on it, so the flag is cleared before the
        // dispatcher prepares them. onStart then does not prepare them a second time.
        outputsReleased = false;
        drawProcessor.onEnginePrepareAfter(core);
    }

    /**
     * Arms a one-shot delivery. The next frame filled on the render thread goes to this callback,
     * and clearCachedData disarms it.
     */
    @RenderThread
    public void setLastFrameCallback(ProcessPipeline.OnLastFrameCallback callback) {
        pendingLastFrame = true;
        lastFrameCallback = callback;
    }

    /** The consumer keeps the fbo cache itself. */
    public MTRenderFboCacheManager getFboCacheManager() {
        return this;
    }

    public void addOutputReceiver(AbsTextureOutputReceiver receiver) {
        drawProcessor.addOutputReceiver(receiver);
    }

    /**
     * waitForCompletion is passed through unchanged to the dispatcher.
     */
    public void removeOutputReceiver(AbsTextureOutputReceiver receiver, boolean waitForCompletion) {
        drawProcessor.removeOutputReceiver(receiver, waitForCompletion);
    }

    public void setStreamId(int streamId) {
        drawProcessor.setStreamId(streamId);
    }

    public void setNodesServer(NodesServer nodesServer) {
        drawProcessor.setNodesServer(nodesServer);
    }

    /**
     * Read twice: once on the calling thread when the fence is created, and again inside the
     * posted runnable before the fence is waited on.
     */
    public void setFenceSyncEnabled(boolean enabled) {
        fenceSyncEnabled = enabled;
    }

    private boolean canRecycle(boolean isCapture) {
        // Preview frames are always recyclable. Capture frames are recyclable only when the last
        // capture neither handed the frame FBO to a callback nor released it.
        return !isCapture || mNeedRecycleFboWhenCapture;
    }

    @PrimaryThread
    public void dispatchFrameAsync(@NonNull final StageDataContainer data) {
        // The fence is created on the producer's context and flushed, so it reaches the GPU before
        // the render thread waits on it. glWaitSync then makes the render context's GPU wait for
        // the producer's commands without blocking the CPU.
        long glFenceSync;
        if (fenceSyncEnabled) {
            glFenceSync = GLES30.glFenceSync(GLES30.GL_SYNC_GPU_COMMANDS_COMPLETE, 0);
            GLES20.glFlush();
        } else {
            // Zero stands for "no sync object". The runnable skips the wait when the flag is off
            // or EglCore.isValidSync rejects the value.
            glFenceSync = 0L;
        }
        final long syncObj = glFenceSync;
        postRunnable(new NamedRunnable(NamedRunnable.TAG_DISPATCH_RENDER) {
            @Override
            public void execute() {
                OnlineLogHelper.startTrace("pt_sendtexture_to_fbo_cache", 2);
                if (fenceSyncEnabled && EglCore.isValidSync(syncObj)) {
                    GLES30.glWaitSync(syncObj, 0, GLES30.GL_TIMEOUT_IGNORED);
                    GLES30.glDeleteSync(syncObj);
                }
                // Capture frames record the time they spent queued for the render thread as a
                // statistics stage.
                if (data.stageInfo.captureInfo.isCapture) {
                    EventsStatisticsManager.getInstance().getStatistics().markStage("wait_render", 9);
                }
                data.timer.mark("render_total");
                // State is checked again on the render thread because it can change between
                // posting and running. Every failure path drops the frame with code -1, with a
                // reason only when the engine itself is not ready.
                if (state.equals("STATE_PREPARE_FINISH") && !isStopping) {
                    if (eglEngineProvider.isEngineReady()) {
                        finishDrawFrame(data);
                    } else {
                        dropFrame(-1, data, "consumer draw frame but engine state is " + eglEngineProvider.getState());
                    }
                } else {
                    dropFrame(-1, data, null);
                }
            }
        });
    }

    @Override
    @RenderThread
    public void onPause() {
        // Clears a pending capture wait, so preview frames after a resume are not dropped. Then
        // marks the outputs as released so that onStart can prepare them again.
        setWaitingCapture(false);
        drawProcessor.onEngineStopBefore();
        outputsReleased = true;
    }

    @Override
    @RenderThread
    public void onStart() {
        // Always runs the pre-prepare step, even when outputs are not prepared again afterwards.
        drawProcessor.onEnginePrepareBefore();
        // An engine whose lifecycle is custom keeps its context through a pause, so no new core
        // brings back the outputs the pause released: they are made again on the same context.
        if (outputsReleased) {
            outputsReleased = false;
            drawProcessor.onEnginePrepareAfter(eglEngineProvider.getEglCore());
        }
    }


    @Override
    protected void onPrepare() {
        setWaitingCapture(false);
        if (texturePrograms == null) {
            texturePrograms = new RenderTexturePrograms();
        } else {
            if (LifecycleLogger.isEnabled()) {
                LifecycleLogger.log(tag, "runPrepare mTexturePrograms is not null");
            }
        }
        drawProcessor.initRenderers(texturePrograms);
        texturePrograms.release();
        texturePrograms.init();
        fboTextureCache = new MTFboTextureCacheOneByOneImpl();
        fboCacheCounts.clear();
        updateFboCacheCount();
    }

    @Override
    protected void onRelease() {
        texturePrograms.release();
        texturePrograms = null;
        fboTextureCache.clear();
        fboTextureCache = null;
    }

    @Override
    public void executeTask(Runnable runnable) {
        super.executeTask(runnable);
    }

    @Override
    public void executeTaskOrdered(Runnable runnable, boolean sync) {
        super.executeTaskOrdered(runnable, sync);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Capacity is the base of two plus every registered count; keys "a" = 3 and "b" = 1 give 2 + 3
     * + 1 = 6. It has no effect while no cache exists.
     */
    private void updateFboCacheCount() {
        if (fboTextureCache == null) {
            return;
        }
        // 基础缓存数量为 2，再加上各个 key 申请的数量
        int cacheCount = 2;
        for (Map.Entry<String, Integer> entry : fboCacheCounts.entrySet()) {
            Integer count = entry.getValue();
            if (count != null) {
                cacheCount += count;
            }
        }
        fboTextureCache.setMaxCount(cacheCount);
    }

    @RenderThread
    public void clearCachedData() {
        if (cachedRgbaData != null) {
            cachedRgbaData.recycle();
        }
        cachedAiData = null;
        pendingLastFrame = false;
        cachedRgbaData = null;
    }

    @RenderThread
    public Pair<MTRgbaData, Object> getCachedData() {
        return new Pair<>(cachedRgbaData,cachedAiData);
    }

    @RenderThread
    private void finishDrawFrame(@NonNull StageDataContainer data) {
        int type = drawFrame(data);
        OnlineLogHelper.startTrace("pt_end_drawframe_to_finish", 2);
        // The container and its nested fields are checked one by one, so a missing stage state
        // counts as a preview frame and the FBO is recycled.
        boolean isCaptureFrame = data != null
                && data.stageFrameData != null
                && data.stageFrameData.stageState != null
                && data.stageFrameData.stageState.isCapture;
        if (frameData.textureFbo != null && !frameData.fboTransferred && canRecycle(isCaptureFrame)) {
            fboTextureCache.recycle(frameData.textureFbo);
        }
        if (data != null) {
            // The attachment and the frame's output bitmap (the image input's result) move to the
            // container before reset so that reset does not discard them.
            data.attachment = frameData.attachment;
            data.resultBitmap = frameData.outputBitmap;
            frameData.attachment = null;
        }
        frameData.reset();
        OnlineLogHelper.endTrace("pt_end_drawframe_to_finish", 2);
        // A dropped frame still reaches this point after its FBO is recycled and frameData is
        // reset, so the cleanup above runs for both outcomes.
        if (type == -1) {
            dropFrame(type, data, null);
        } else {
            sendFrame(type, data);
        }
    }

    @RenderThread
    private int drawFrame(StageDataContainer data) {
        if (Logger.isVerboseEnabled()) {
            Logger.verbose(tag, "[MTEXTCamera]draw");
        }
        MTFbo curFbo = data == null ? null : data.fbo;
        if (curFbo == null) {
            return -1;
        }
        StageFrameData stageFrameData = data.stageFrameData;
        final RenderFrameData frameData = this.frameData;
        if (!state.equals("STATE_PREPARE_FINISH") || isStopping || waitingCapture && !stageFrameData.stageState.isCapture) {
            Logger.debug(tag, "handleMessage MSG_ON_FRAME_AVAILABLE error, the curr state is " + state + ",mIsStopping:" + isStopping + ",mWaitingCapture:" + waitingCapture + ",isCaptureFrame:" + !stageFrameData.stageState.isCapture);
            return -1;
        }
        OnlineLogHelper.endTrace("pt_sendtexture_to_fbo_cache", 2);

        // The cache is cleared before fillFrameData obtains this frame's FBO, so that FBO is newly
        // allocated rather than reused.
        if (data.stageInfo.clearFboCache) {
            Logger.debug(tag, "draw clear cache");
            OnlineLogHelper.startTrace("pt_clear_fbo_cache", 2);
            fboTextureCache.clear();
            OnlineLogHelper.endTrace("pt_clear_fbo_cache", 2);
        }
        // Must come first, because it sets frameData.textureFbo, which every later draw targets.
        fillFrameData(data, frameData);
        updateScene(data.drawScene);

        try {
            // A capture frame consumes the waiting flag first, so preview frames after it are
            // accepted again.
            if (stageFrameData.stageState.isCapture) {
                //consume flag
                setWaitingCapture(false);
                takeCapture(data, curFbo);
                return 2;
            } else {
                //1.绘制到当前帧的FBO
                GLES20.glViewport(0, 0, curFbo.getWidth(), curFbo.getHeight());
                OnlineLogHelper.startTrace("pt_draw_to_texture", 2);
                draw2DTextureToTarget(curFbo.getTexture().getTextureId(), frameData.textureFbo.getFboId());
                OnlineLogHelper.endTrace("pt_draw_to_texture", 2);
                // An explicit flush after the copy, applied only on the single device model
                // matched by Build.MODEL.
                if ("Redmi 5 Plus".equals(Build.MODEL)) {
                    GLES20.glFlush();
                }
                // Stopping is checked again between stages, so a stop that arrives during the long
                // render stages aborts the frame. It is then dropped, but finishDrawFrame still
                // recycles its FBO.
                if (isStopping) {
                    Logger.info(tag, "draw dispatcherDrawTexture begin, return .the curr state is stopping");
                    return -1;
                }
                //2.render process的处理
                OnlineLogHelper.startTrace("pt_dispatch_draw_texture", 2);
                dispatchDrawTexture(frameData);
                OnlineLogHelper.endTrace("pt_dispatch_draw_texture", 2);
                // Read after the render stage, so output receivers get the texture that
                // frameData.textureFbo holds at that point.
                int mCurrentTexId = frameData.textureFbo.getTexture().getTextureId();
                if (isStopping) {
                    Logger.info(tag, "draw dispatcherOutputTexture begin, return .the curr state is stopping");
                    return -1;
                }
                //3.output texture的处理
                dispatchOutputTexture(frameData, mCurrentTexId);
                //4.渲染分发
                dispatchFrame(frameData);
                return 0;
            }
        } finally {
            drawProcessor.recycleDetectedData(frameData);
        }
    }

    @RenderThread
    private void takeCapture(@NonNull StageDataContainer container, @NonNull MTFbo originalTexFbo) {
        if (Logger.isEnabled()) {
            Logger.debug(tag, "takeCapture");
        }
        final RenderFrameData frameData = this.frameData;
        CaptureParams captureParams = container.stageFrameData.stageState;
        Boolean isNeedMirror = captureParams.isMirror;
        // AI data is withheld from both callbacks whenever the capture is mirrored, even if
        // detection produced some.
        boolean hasAiData = frameData.detectData != null && !isNeedMirror;
        Object aiData = hasAiData ? frameData.detectData.data : null;
        if (Logger.isEnabled()) {
            Logger.debug(tag, "[MTHubReuseAI]  Camera ai out step 1, data:" + aiData);
        }

        // The capture size reported to statistics is the source FBO's size, before any crop.
        EventsStatisticsManager.getInstance().getStatistics().setCaptureSize(originalTexFbo.getWidth(), originalTexFbo.getHeight());

        GLES20.glViewport(0, 0, originalTexFbo.getWidth(), originalTexFbo.getHeight());
        OnlineLogHelper.startTrace("pt_capture_draw_to_texture", 2);
        draw2DTextureToTarget(originalTexFbo.getTexture().getTextureId(), frameData.textureFbo.getFboId());
        OnlineLogHelper.endTrace("pt_capture_draw_to_texture", 2);
        if (Logger.isEnabled()) {
            Logger.debug(tag, "takeCapture draw2DTextureToTarget end");
        }

        if (Logger.isEnabled()) {
            Logger.debug(tag, "takeCapture isCaptureUsedAlphaPipe：" + captureParams.useAlphaPipe);
        }

        // The chosen program is used for every readImage and drawToFbo call of this capture.
        TextureProgram program = captureParams.useAlphaPipe ? texturePrograms.getAlphaProgram() : texturePrograms.getDefaultProgram();
        ImageCapture imageCapture = new ImageCapture(program);

        boolean isDataNeedMirror = false;
        // Mirrored copies of the raw data are made only when the frame is marked as needing a copy
        // and the capture is mirrored; otherwise the frame's own rgba and yuv objects go to the
        // callbacks.
        if (frameData.needsCopy && isNeedMirror) {
            isDataNeedMirror = true;
        }

        MTRgbaData rgbaData = frameData.rgbaData;
        MTYuvData yuvData = frameData.yuvData;
        if (Logger.isEnabled()) {
            Logger.debug(tag, "takeCapture isDataNeedMirror:" + isDataNeedMirror);
        }
        if (isDataNeedMirror) {
            // detectFlags of 0 or 180 swap the rgba width and height. An rgba of 1080x1920 with
            // flags 0 gives an output of 1920 wide and 1080 high.
            boolean isLandscape = container.stageFrameData.detectFlags == 0 || container.stageFrameData.detectFlags == 180;
            int currOutputWidth = isLandscape ? frameData.rgbaData.height : frameData.rgbaData.width;
            int currOutputHeight = isLandscape ? frameData.rgbaData.width : frameData.rgbaData.height;
            GLES20.glViewport(0, 0, currOutputWidth, currOutputHeight);
            // The temporary FBO comes from the cache, receives a plain copy of the source, is read
            // back at once and goes back to the cache before the callbacks run.
            MTFbo tempFbo = fboTextureCache.obtain(currOutputWidth, currOutputHeight);
            draw2DTexture(originalTexFbo.getTexture().getTextureId(), tempFbo.getFboId());
            // Four bytes per RGBA pixel; 1920x1080 needs 8,294,400 bytes.
            ByteBuffer dataBuffer = ByteBuffer.allocateDirect(currOutputWidth * currOutputHeight * 4);
            dataBuffer.order(ByteOrder.LITTLE_ENDIAN);
            dataBuffer.rewind();
            dataBuffer.position(0);

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, tempFbo.getFboId());
            GLES20.glReadPixels(0, 0, currOutputWidth, currOutputHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, dataBuffer);
            fboTextureCache.recycle(tempFbo);
            // New objects are built so that frameData's own rgba and yuv are not overwritten.
            // After copyFrom, the buffer, stride, format, orientation and size are set to match
            // the pixels just read back.
            rgbaData = new MTRgbaData();
            rgbaData.copyFrom(frameData.rgbaData);
            rgbaData.data = dataBuffer;
            rgbaData.stride = currOutputWidth * 4;
            rgbaData.format = 1;
            rgbaData.orientation = 0;
            rgbaData.width = currOutputWidth;
            rgbaData.height = currOutputHeight;
            // One byte per pixel: width × height bytes, filled by rgbaToYuv from the RGBA buffer
            // using its tight stride.
            byte[] yuvData0 = new byte[currOutputWidth * currOutputHeight];
            if (Logger.isEnabled()) {
                Logger.debug(tag, "takeCapture with data need mirror, read rgba data:" + rgbaData);
            }
            YuvUtils.rgbaToYuv(dataBuffer, rgbaData.stride, yuvData0, currOutputWidth, currOutputHeight);
            if (Logger.isEnabled()) {
                Logger.debug(tag, "takeCapture with data need mirror, create yuv data success");
            }
            yuvData = new MTYuvData();
            yuvData.copyFrom(frameData.yuvData);
            yuvData.data = yuvData0;
            yuvData.valid = true;
            yuvData.format = 1;
            yuvData.orientation = 0;
            yuvData.width = currOutputWidth;
            yuvData.height = currOutputHeight;
        }

        EventsStatisticsManager.getInstance().getStatistics().markStage("prepare_render", 10);
        // A rotation of -1 leaves 0. Otherwise 360 is added before the modulo so the result is
        // never negative: rotation 0 with detectFlags 90 gives 270, and 90 with 270 gives 180.
        int currRotation = 0;
        if (captureParams.rotation != -1) {
            currRotation = (360 + captureParams.rotation - frameData.detectFlags) % 360;
        }

        // Needs image-reader support, a render EGL context, and the consumer provider whose
        // handler receives the reader's images.
        boolean shouldUseImageReader = ImageReaderUtil.isSupported() && eglEngineProvider.getEglContext() != null && engineProvider != null;
        // The reader path is taken only when both callbacks exist, both want a ByteBuffer and
        // neither wants a native FBO. It returns early, so statistics are closed inside the reader
        // callback and mNeedRecycleFboWhenCapture is set before returning.
        if (shouldUseImageReader
                && captureParams.originCallback != null && captureParams.effectCallback != null
                && !captureParams.originCallback.needNativeFbo() && !captureParams.effectCallback.needNativeFbo()
                && captureParams.originCallback.needByteBuffer() && captureParams.effectCallback.needByteBuffer()) {// 两个回调都获取 byteBuffer 时才走 ImageReader 复用逻辑
            EventsStatisticsManager.getInstance().getStatistics().setImageReaderEnabled(true);
            EventsStatisticsManager.getInstance().getStatistics().setByteBufferCapture(true);
            captureForImageReader(imageCapture, frameData, captureParams, rgbaData, yuvData, aiData, currRotation);
            mNeedRecycleFboWhenCapture = shouldRecycleFbo(captureParams);
            return;
        }
        // Any callback that wants a buffer marks the capture as byte-buffer based in statistics,
        // including the case where only one callback exists.
        if (captureParams.originCallback != null && captureParams.originCallback.needByteBuffer() || captureParams.effectCallback != null && captureParams.effectCallback.needByteBuffer()) {
            EventsStatisticsManager.getInstance().getStatistics().setByteBufferCapture(true);
        }

        // By default the origin reads from the frame FBO. When both callbacks want native FBOs, an
        // unmirrored full-crop copy is drawn first, so the origin callback owns an FBO that the
        // following effect rendering does not change.
        MTFbo mirrorFbo = frameData.textureFbo;
        if (captureParams.originCallback != null && captureParams.effectCallback != null && captureParams.originCallback.needNativeFbo() && captureParams.effectCallback.needNativeFbo()) {
            ImageCapture.CaptureOptions mirrorOptions = new ImageCapture.CaptureOptions();
            mirrorOptions.mirror = false;
            mirrorOptions.fbo = frameData.textureFbo;
            mirrorOptions.cropRect = new RectF(0, 0, 1, 1);
            mirrorFbo = imageCapture.drawToFbo(mirrorOptions);
        }

        //保存原始图
        if (captureParams.originCallback != null) {
            final boolean isMirror = captureParams.isMirror;
            ImageCapture.CaptureOptions originOptions = new ImageCapture.CaptureOptions();
            originOptions.mirror = isMirror;
            originOptions.cropRect = frameData.cropRect;
            originOptions.fbo = mirrorFbo;

            if (captureParams.originCallback.needNativeFbo()) {
                // The mirrored copy replaces the source FBO, which is released first unless it is
                // the frame's working FBO, so the callback receives and owns exactly one FBO.
                if (isMirror) {
                    MTFbo fbo = imageCapture.drawToFbo(originOptions);
                    if (originOptions.fbo != frameData.textureFbo) {
                        originOptions.fbo.release();
                    }
                    originOptions.fbo = fbo;
                }

                if (Logger.isEnabled()) {
                    Logger.debug(tag, "takeCapture originalNativeImage read end");
                }
                EventsStatisticsManager.getInstance().getStatistics().markStage("capture_origin_image", 11);
                // The callback receives the FBO and takes ownership of it, together with the
                // frame's detection count and camera id and orientation.
                captureParams.originCallback.onFboCaptured(originOptions.fbo, aiData, rgbaData, yuvData, frameData.detectCount, frameData.cameraInfo.cameraId, frameData.cameraInfo.orientation);
                EventsStatisticsManager.getInstance().getStatistics().markStage("dispatcher_origin_image_ext", 12);
                if (Logger.isEnabled()) {
                    Logger.debug(tag, "takeCapture originalNativeImage onCaptureCompleted end");
                }
            } else {
                // Byte-buffer callbacks get the rotated read image directly; all other callbacks
                // get an ARGB_8888 bitmap copied from the read buffer.
                boolean requireImage = captureParams.originCallback.needByteBuffer();
                originOptions.rotation = currRotation;
                if (requireImage) {
                    MTCaptureResultByteBufferImage originalImage = imageCapture.readImage(originOptions);
                    if (Logger.isEnabled()) {
                        Logger.debug(tag, "takeCapture originalImage read end");
                    }
                    EventsStatisticsManager.getInstance().getStatistics().markStage("capture_origin_image", 11);
                    captureParams.originCallback.onByteBufferCaptured(originalImage, aiData, rgbaData, yuvData, frameData.detectCount, frameData.cameraInfo.cameraId, frameData.cameraInfo.orientation);
                    EventsStatisticsManager.getInstance().getStatistics().markStage("dispatcher_origin_image_ext", 12);
                    if (Logger.isEnabled()) {
                        Logger.debug(tag, "takeCapture originalImage onCaptureCompleted end");
                    }
                } else {
                    // Read time and bitmap conversion time are measured separately and reported in
                    // milliseconds.
                    long originReadStart = TimeUtils.now();
                    OnlineLogHelper.startTrace("pt_capture_read_origin_pixel", 2);
                    MTCaptureResultByteBufferImage originalImage = imageCapture.readImage(originOptions);
                    OnlineLogHelper.endTrace("pt_capture_read_origin_pixel", 2);
                    long originReadEnd = TimeUtils.now();
                    Bitmap.Config config = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = Bitmap.createBitmap(originalImage.getWidth(), originalImage.getHeight(), config);
                    bitmap.copyPixelsFromBuffer(originalImage.getBuffer());
                    long originBitmapEnd = TimeUtils.now();
                    EventsStatisticsManager.getInstance().getStatistics().setOriginReadTime(TimeUtils.toMillis(originReadEnd - originReadStart));
                    EventsStatisticsManager.getInstance().getStatistics().setOriginBitmapTime(TimeUtils.toMillis(originBitmapEnd - originReadEnd));
                    if (Logger.isEnabled()) {
                        Logger.debug(tag, "takeCapture originalImage read end");
                    }
                    EventsStatisticsManager.getInstance().getStatistics().markStage("capture_origin_image", 11);
                    captureParams.originCallback.onBitmapCaptured(bitmap, aiData, rgbaData, yuvData, frameData.detectCount, frameData.cameraInfo.cameraId, frameData.cameraInfo.orientation);
                    EventsStatisticsManager.getInstance().getStatistics().markStage("dispatcher_origin_image_ext", 12);
                    if (Logger.isEnabled()) {
                        Logger.debug(tag, "takeCapture originalImage onCaptureCompleted end");
                    }
                }
            }
        } else {
            // With no origin callback, both origin stages are still marked, so the statistics keep
            // the same stage sequence.
            EventsStatisticsManager.getInstance().getStatistics().markStage("capture_origin_image", 11);
            EventsStatisticsManager.getInstance().getStatistics().markStage("dispatcher_origin_image_ext", 12);
        }

        //保存效果图
        if (captureParams.effectCallback != null) {
            long dispatchStart = TimeUtils.now();
            // Effects are rendered into the frame FBO only here, after the origin image was read
            // or handed off, so the origin never contains effects.
            dispatchDrawTexture(frameData);
            long dispatchEnd = TimeUtils.now();
            EventsStatisticsManager.getInstance().getStatistics().setEffectDispatchTime(TimeUtils.toMillis(dispatchEnd - dispatchStart));
            if (Logger.isEnabled()) {
                Logger.debug(tag, "takeCapture filteredImageCallback dispatcherDrawTexture end");
            }

            ImageCapture.CaptureOptions filteredOptions = new ImageCapture.CaptureOptions();
            filteredOptions.mirror = captureParams.isMirror;
            filteredOptions.fbo = frameData.textureFbo;
            filteredOptions.cropRect = frameData.cropRect;
            if (captureParams.effectCallback.needNativeFbo()) {
                // For a mirrored native capture, the frame's working FBO is released and replaced
                // by the mirrored copy. shouldRecycleFbo returns false whenever the effect
                // callback wants a native FBO, so finishDrawFrame will not recycle that FBO.
                if (filteredOptions.mirror) {
                    MTFbo fbo = imageCapture.drawToFbo(filteredOptions);
                    filteredOptions.fbo.release();
                    filteredOptions.fbo = fbo;
                }
                if (Logger.isEnabled()) {
                    Logger.debug(tag, "takeCapture filteredNativeImage read end");
                }
                EventsStatisticsManager.getInstance().getStatistics().markStage("capture_effect_image_ext", 13);
                captureParams.effectCallback.onFboCaptured(filteredOptions.fbo, aiData, rgbaData, yuvData, frameData.detectCount, frameData.cameraInfo.cameraId, frameData.cameraInfo.orientation);
                if (Logger.isEnabled()) {
                    Logger.debug(tag, "takeCapture filteredNativeImage onCaptureCompleted end");
                }
            } else {
                if (captureParams.effectCallback.needByteBuffer()) {
                    filteredOptions.rotation = currRotation;
                    MTCaptureResultByteBufferImage filteredImage = imageCapture.readImage(filteredOptions);
                    if (Logger.isEnabled()) {
                        Logger.debug(tag, "takeCapture filteredImage read end");
                    }

                    EventsStatisticsManager.getInstance().getStatistics().markStage("capture_effect_image_ext", 13);
                    captureParams.effectCallback.onByteBufferCaptured(filteredImage, aiData, rgbaData, yuvData, frameData.detectCount, frameData.cameraInfo.cameraId, frameData.cameraInfo.orientation);
                    if (Logger.isEnabled()) {
                        Logger.debug(tag, "takeCapture filteredImage onCaptureCompleted end");
                    }
                } else {
                    filteredOptions.rotation = currRotation;
                    long effectReadStart = TimeUtils.now();
                    OnlineLogHelper.startTrace("pt_capture_read_effect_pixel", 2);
                    MTCaptureResultByteBufferImage filteredImage = imageCapture.readImage(filteredOptions);
                    OnlineLogHelper.endTrace("pt_capture_read_effect_pixel", 2);
                    long effectReadEnd = TimeUtils.now();
                    Bitmap.Config config = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = Bitmap.createBitmap(filteredImage.getWidth(), filteredImage.getHeight(), config);
                    bitmap.copyPixelsFromBuffer(filteredImage.getBuffer());
                    long effectBitmapEnd = TimeUtils.now();
                    EventsStatisticsManager.getInstance().getStatistics().setEffectReadTime(TimeUtils.toMillis(effectReadEnd - effectReadStart));
                    EventsStatisticsManager.getInstance().getStatistics().setEffectBitmapTime(TimeUtils.toMillis(effectBitmapEnd - effectReadEnd));
                    if (Logger.isEnabled()) {
                        Logger.debug(tag, "takeCapture filteredImage read end");
                    }
                    EventsStatisticsManager.getInstance().getStatistics().markStage("capture_effect_image_ext", 13);
                    captureParams.effectCallback.onBitmapCaptured(bitmap, aiData, rgbaData, yuvData, frameData.detectCount, frameData.cameraInfo.cameraId, frameData.cameraInfo.orientation);
                    if (Logger.isEnabled()) {
                        Logger.debug(tag, "takeCapture filteredImage onCaptureCompleted end");
                    }
                }
            }
        } else {
            EventsStatisticsManager.getInstance().getStatistics().markStage("capture_effect_image_ext", 13);
        }

        // Closes this capture's statistics. The image-reader path closes them in its own callback
        // instead.
        EventsStatisticsManager.getInstance().getStatistics().end();

        // canRecycle reads this flag in finishDrawFrame for the same frame, so it must be set
        // before takeCapture returns.
        mNeedRecycleFboWhenCapture = shouldRecycleFbo(captureParams);
        if (Logger.isEnabled()) {
            Logger.debug(tag, "takeCapture end isNeedRecycleFboWhenCapture: " + mNeedRecycleFboWhenCapture);
        }
    }

    @RequiresApi
    private void captureForImageReader(ImageCapture imageCapture, final RenderFrameData frameData, final CaptureParams captureParams,
                                       final MTRgbaData rgbaData, final MTYuvData yuvData, final Object aiData, int rotation) {
        // Both the rotation and the mirror flag are adjusted against the reader's fixed rotation
        // of 90: rotation 90 draws at 270, and rotation 270 draws at 90.
        int drawRotation = (rotation + 180) % 360;
        boolean drawMirror = !captureParams.isMirror;
        if (Logger.isEnabled()) {
            Logger.debug(tag, "sdk curr optimise captureForImageReader:" + rotation + " imageReader draw rotation:" + drawRotation + " isMirror:" + captureParams.isMirror + " imageReader isMirror:" + drawMirror);
        }
        LoggerTimer timer = LoggerTimer.create();
        // Two parties: the render thread, and the callback that receives the second image. The
        // barrier trips once, after the effect image has been delivered.
        final CyclicBarrier barrier = new CyclicBarrier(2);
        ImageReaderHelper readerHelper = new ImageReaderHelper(new ImageReaderHelper.Callback() {
            @Override
            public void onImageAvailable(ImageReaderHelper helper, int index, MTRgbaData data, ImageReaderAutoCloseManager.ImageAutoCloseWrap wrap) {
                if (Logger.isEnabled()) {
                    Logger.debug(CameraConsumer.this.tag, "sdk curr optimise onImageAvailable:" + index);
                }
                IEventStatistics statistics = EventsStatisticsManager.getInstance().getStatistics();
                // 第一张是原始图，第二张是效果图
                if (index == 0) {
                    statistics.markStage("capture_origin_image", 11);
                    captureParams.originCallback.onByteBufferCaptured(new MTCaptureResultByteBufferImage(data, wrap), aiData, rgbaData, yuvData, frameData.detectCount, frameData.cameraInfo.cameraId, frameData.cameraInfo.orientation);
                    EventsStatisticsManager.getInstance().getStatistics().markStage("dispatcher_origin_image_ext", 12);
                    return;
                }
                statistics.markStage("capture_effect_image_ext", 13);
                captureParams.effectCallback.onByteBufferCaptured(new MTCaptureResultByteBufferImage(data, wrap), aiData, rgbaData, yuvData, frameData.detectCount, frameData.cameraInfo.cameraId, frameData.cameraInfo.orientation);
                EventsStatisticsManager.getInstance().getStatistics().end();
                try {
                    barrier.await();
                } catch (BrokenBarrierException | InterruptedException e) {
                    Logger.error(CameraConsumer.this.tag, e);
                }
            }
        });
        RectF cropRect = new RectF();
        // The crop rectangle is rotated into the draw orientation so that it matches the swapped
        // draw size below.
        CoordinateUtil.rotateRect(rotation, frameData.cropRect, cropRect);
        int drawWidth = frameData.textureFbo.getWidth();
        int fboHeight = frameData.textureFbo.getHeight();
        int drawHeight;
        // For 90 and 270 the dimensions swap: an FBO of 1080 wide and 1920 high draws as 1920 wide
        // and 1080 high.
        if (rotation != 90 && rotation != 270) {
            drawHeight = fboHeight;
        } else {
            drawHeight = drawWidth;
            drawWidth = fboHeight;
        }
        // The reader's size is each crop fraction scaled by the draw dimension, so a half-width
        // crop of 1920 gives about 960.
        int readerWidth = ImageCapture.scaledSize(cropRect.width(), drawWidth);
        int readerHeight = ImageCapture.scaledSize(cropRect.height(), drawHeight);
        readerHelper.setRotation(90);
        // The reader shares the render EGL context and posts its images to the consumer handler.
        // makeCurrent redirects the following drawToCurrent calls onto the reader's surface.
        readerHelper.prepare(eglEngineProvider.getEglContext(), engineProvider.getHandler(), readerWidth, readerHeight);
        readerHelper.makeCurrent();
        timer.record("image reader make current");
        // The first swap happens before effects are dispatched and the second after, matching the
        // index 0 (origin) and index 1 (effect) order the callback expects.
        imageCapture.drawToCurrent(frameData.textureFbo.getTexture().getTextureId(), drawWidth, drawHeight, cropRect, drawMirror, drawRotation);
        readerHelper.swapBuffers();
        timer.record("drawOriginTime");
        long dispatchStart = TimeUtils.now();
        dispatchDrawTexture(frameData);
        long dispatchEnd = TimeUtils.now();
        EventsStatisticsManager.getInstance().getStatistics().setEffectDispatchTime(TimeUtils.toMillis(dispatchEnd - dispatchStart));
        if (Logger.isEnabled()) {
            Logger.debug(tag, "takeCapture filteredImageCallback dispatcherDrawTexture end");
        }
        imageCapture.drawToCurrent(frameData.textureFbo.getTexture().getTextureId(), drawWidth, drawHeight, cropRect, drawMirror, drawRotation);
        readerHelper.swapBuffers();
        timer.record("drawEffectTime");
        eglEngineProvider.releaseSurface();
        try {
            // Blocks until the effect callback reaches the barrier. Interruption or breakage is
            // only logged, and teardown continues.
            barrier.await();
        } catch (BrokenBarrierException | InterruptedException e) {
            Logger.error(tag, e);
        }
        timer.record("waitAsyncComplete");
        // The surface is destroyed only after the wait, so it remains alive while both images are
        // delivered.
        readerHelper.destroySurface();
        readerHelper.release();
        if (Logger.isEnabled()) {
            Logger.debug(tag, timer.summarize("sdk curr optimise captureForImageReader total cost"));
        }
    }

    @RenderThread
    private void fillFrameData(@NonNull StageDataContainer container, @NonNull RenderFrameData frameData) {
        MTFbo mtNativeFbo = container.fbo;
        frameData.textureFbo = fboTextureCache.obtain(mtNativeFbo.getWidth(), mtNativeFbo.getHeight());
        StageFrameData scheduledFrameData = container.stageFrameData;
        frameData.captureTime = scheduledFrameData.captureTime;
        frameData.frameTime = scheduledFrameData.frameTime;
        // The presentation time that the receivers (the recorder) stamp the frame with.
        frameData.timestamp = scheduledFrameData.frameTime;
        frameData.previewTime = scheduledFrameData.previewTime;
        frameData.sensorTime = scheduledFrameData.sensorTime;
        frameData.detectData = scheduledFrameData.detectData;
        // The frame's input content for the texture providers: its detected data (none undetected).
        frameData.inputFrameInfo.content = frameData.detectData == null ? null : frameData.detectData.detectedData;
        frameData.yuvData.copyFrom(scheduledFrameData.yuvData);
        frameData.rgbaData.copyFrom(scheduledFrameData.rgbaData);
        // A pending last-frame callback receives this frame's rgba data, plus the AI entry when AI
        // data is enabled. Because of the else-if, recording skips this frame.
        if (pendingLastFrame) {
            if (lastFrameCallback != null) {
                Object ai = null;
                if (aiDataEnabled && frameData.detectData != null) {
                    // Assumes the detect data wraps a DetectedDataWrapper and reads its
                    // "AiEngine_Provider" entry, which may be absent.
                    ai = ((Detector.DetectedDataWrapper) frameData.detectData.data).dataMap.get("AiEngine_Provider");
                }
                lastFrameCallback.onLastFrame(frameData.rgbaData, ai);
            }
            lastFrameCallback = null;
            pendingLastFrame = false;
        } else if (aiDataRecording) {
            // Stores a reference to the shared frame's rgba object, overwritten on every recorded
            // frame.
            cachedRgbaData = frameData.rgbaData;
            if (aiDataEnabled && frameData.detectData != null) {
                cachedAiData = ((Detector.DetectedDataWrapper) frameData.detectData.data).dataMap.get("AiEngine_Provider");
            }
        }
        frameData.needsCopy = scheduledFrameData.needsCopy;
        frameData.detectFlags = scheduledFrameData.detectFlags;
        frameData.extraInfo = container.extraInfo;
        frameData.detectCount = scheduledFrameData.detectCount;
        frameData.hasRegion = scheduledFrameData.hasRegion;
        frameData.previewRect.set(scheduledFrameData.previewRect);
        frameData.cropRect.set(scheduledFrameData.cropRect);
        frameData.surfaceRect.set(scheduledFrameData.surfaceRect);
        frameData.displayRect.set(scheduledFrameData.displayRect);
        // The frame's working framebuffer is the cache copy; renderers may replace it with theirs.
        frameData.fbo = frameData.textureFbo;
        frameData.textureData = frameData.textureFbo;
        frameData.width = frameData.textureFbo.getWidth();
        frameData.height = frameData.textureFbo.getHeight();
        frameData.streamId = scheduledFrameData.streamId;
        frameData.contentRect.set(scheduledFrameData.contentRect);
        frameData.cameraInfo.copyFrom(scheduledFrameData.cameraInfo);
        frameData.isCapture = scheduledFrameData.stageState.isCapture;
        frameData.needsFlip = scheduledFrameData.needsFlip;
        frameData.timer = container.timer;
        // Gives renderers access to the same cache the consumer recycles into.
        frameData.fboCache = fboTextureCache;
    }

    /**
     * Starts as true. Each capture overwrites it, and it applies only to the capture frame that
     * set it.
     */
    private boolean mNeedRecycleFboWhenCapture = true;

    /**
     * False when the effect callback wants a native FBO, or when the origin callback wants one
     * without mirroring, because in both cases the frame FBO was handed off or released. An
     * unmirrored native origin alone gives false; the same origin with mirroring gives true, since
     * a copy was handed over instead.
     */
    private boolean shouldRecycleFbo(CaptureParams captureParams) {
        if (captureParams == null) {
            return true;
        }
        if (captureParams.effectCallback != null && captureParams.effectCallback.needNativeFbo()) {
            return false;
        }
        boolean isProcessing = captureParams.originCallback != null && captureParams.originCallback.needNativeFbo() && !captureParams.isMirror;
        return !isProcessing;
    }

    @RenderThread
    private void dispatchFrame(@NonNull RenderFrameData frameData) {
        // Final render stage: the dispatcher renders the frame with the shared programs.
        drawProcessor.renderFrame(texturePrograms, frameData);
    }

    @RenderThread
    private void dispatchOutputTexture(@NonNull RenderFrameData frameData, int mCurrentTexId) {
        if (drawProcessor != null) {
            drawProcessor.outputTexture(texturePrograms, frameData, mCurrentTexId);
        }
    }

    @RenderThread
    private void dispatchDrawTexture(@NonNull RenderFrameData frameData) {
        drawProcessor.notifyRenderProcessExt(frameData, texturePrograms);
        if (drawProcessor != null) {
            drawProcessor.handleFrame(frameData, fboTextureCache);
        }
    }

    @RenderThread
    private void draw2DTextureToTarget(int extTexture, int textureFbo) {
        final TextureProgram program = texturePrograms.getDefaultProgram();
        int[] textures = texturePrograms.getTextureIds();
        textures[0] = extTexture;
        program.draw(
                ConstantValues.FULL_VERTEX,
                ConstantValues.FULL_TEXTURE_COORD,
                textures,
                GLES20.GL_TEXTURE_2D,
                textureFbo,
                ConstantValues.MATRIX_DRAW,
                ConstantValues.MATRIX_TEXTURE
        );
    }

    @RenderThread
    private void draw2DTexture(int textureId, int fbo) {
        TextureProgram program = texturePrograms.getDefaultProgram();
        int[] textures = texturePrograms.getTextureIds();
        textures[0] = textureId;
        program.draw(
                ConstantValues.FULL_VERTEX,
                ConstantValues.FULL_TEXTURE_COORD,
                textures,
                GLES20.GL_TEXTURE_2D,
                fbo,
                ConstantValues.MATRIX_COPY,
                ConstantValues.MATRIX_TEXTURE
        );
    }

    public void setDispatcherMode(int mode) {
        drawProcessor.setMode(mode);
    }

    public void detachFromEngine() {
        // Stops EGL lifecycle callbacks to this consumer, destroys its renderers and tells the
        // dispatcher that no listener remains.
        eglEngineProvider.removeListener(this);
        drawProcessor.destroyRenderers();
        drawProcessor.setEglListenerExists(false);
    }

    public void attachToEngine() {
        // Registers for EGL lifecycle callbacks and tells the dispatcher that a listener exists;
        // renderers are not recreated here.
        eglEngineProvider.addListener(this);
        drawProcessor.setEglListenerExists(true);
    }

    public void addRenderInterceptor(RendererManager.RenderInterceptor renderInterceptor) {
        drawProcessor.addRenderInterceptor(renderInterceptor);
    }

    public void removeRenderInterceptor(RendererManager.RenderInterceptor renderInterceptor) {
        drawProcessor.removeRenderInterceptor(renderInterceptor);
    }

    public void addRenderers(RendererManager.Renderer... renderers) {
        drawProcessor.addRenderers(renderers);
    }

    /**
     * The first flag controls rgba recording. The second, when non-null, controls AI-entry
     * extraction; null leaves it unchanged.
     */
    public void setAiDataEnabled(boolean needReturnAiData, Boolean needReturnPreviewFrameData) {
        aiDataRecording = needReturnAiData;
        if (needReturnPreviewFrameData != null) {
            aiDataEnabled = needReturnPreviewFrameData;
        }
    }

    @Override
    public void addFrameFlowListener(AbsRenderPartner.FrameFlowListener frameFlowListener) {
        super.addFrameFlowListener(frameFlowListener);
        // Listeners that also handle detect data are registered with the dispatcher as well as the
        // base class.
        if (frameFlowListener instanceof ConsumerDispatcher.DetectDataListener) {
            drawProcessor.addFrameFlowListener((ConsumerDispatcher.DetectDataListener) frameFlowListener);
        }
    }

    public void setWaitingCapture(boolean waitingCapture) {
        this.waitingCapture = waitingCapture;
    }

    @Override
    public String getTag() {
        return tag;
    }

    /**
     * Keeps its own copy, so changes later made to the incoming scene do not affect the
     * comparison. The dispatcher is notified only on the first scene or a real change.
     */
    private void updateScene(MTDrawScene drawScene) {
        if (mDrawScene == null || !mDrawScene.isSameAs(drawScene)) {
            mDrawScene = new MTDrawScene(drawScene);
            if (Logger.isEnabled()) {
                Logger.debug(tag, "scene changed:" + mDrawScene);
            }
            drawProcessor.notifyDrawSceneChanged(mDrawScene);
        }
    }


    @Override
    public void setFboCacheKey(@MTRenderFboCacheManager.RequireFboCacheKey final String cacheKey, final int count) {
        // Runs on the render thread so that the map and the cache are only touched there. An
        // unchanged count does nothing, and a count of zero or less removes the key: "a" set to 3
        // and then 0 returns capacity to 2.
        postRunnable(new NamedRunnable("requireFboCacheCount") {
            @Override
            public void execute() {
                Integer pre = fboCacheCounts.get(cacheKey);
                if (Logger.isEnabled()) {
                    Logger.debug(CameraConsumer.this.tag, "requireFboCacheCount key:" + cacheKey + " count:" + count + " pre count:" + pre);
                }
                if (pre == null || count != pre) {
                    if (count > 0) {
                        fboCacheCounts.put(cacheKey, count);
                    } else {
                        fboCacheCounts.remove(cacheKey);
                    }
                    updateFboCacheCount();
                }
            }
        });
    }

    @Override
    public void removeFbo(final MTFbo fbo) {
        if (fbo == null) {
            return;
        }
        if (!eglEngineProvider.isCurrentThread()) {
            postRunnable(new NamedRunnable("recycleRenderThreadFbo") {
                @Override
                public void execute() {
                    removeFbo(fbo);
                }
            });
            return;
        }
        if (eglEngineProvider.isEngineReady()) {
            MTFboTextureCache cache = fboTextureCache;
            if (state.equals("STATE_PREPARE_FINISH") && cache != null) {
                cache.recycle(fbo);
            } else {
                fbo.release();
            }
        }
    }

    @Override
    public void putFbo(final MTFbo fbo) {
        if (fbo == null) {
            return;
        }
        if (!eglEngineProvider.isCurrentThread()) {
            postRunnable(new NamedRunnable("recycleRenderThreadFbo") {
                @Override
                public void execute() {
                    putFbo(fbo);
                }
            });
            return;
        }
        if (eglEngineProvider.isEngineReady()) {
            fbo.release();
        }
    }

    @Override
    public void clearCache() {
        if (!eglEngineProvider.isCurrentThread()) {
            executeTaskOrdered(new NamedRunnable("clearRenderThreadCache") {
                @Override
                public void execute() {
                    clearCache();
                }
            }, true);
            return;
        }
        if (Logger.isEnabled()) {
            Logger.info(tag, "clear cache");
        }
        MTFboTextureCache cache = fboTextureCache;
        if (state.equals("STATE_PREPARE_FINISH") && cache != null) {
            cache.clear();
        }
    }
}
