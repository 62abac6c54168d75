/*
 * Turns each incoming StageDataContainer into an output frame on the primary thread. The frame
 * source is an ImageReader, YUV or out-data source chosen at construction from the detect data
 * type. An ImageReader error, or a pending restart seen in onStart, replaces it with a YUV source.
 * produceFrame prepares that source, runs input texture processing and the registered source
 * renderers into the output FBO, and then takes one of two paths. It either completes the frame at
 * once through onDetectEnd, or hands the texture to the frame source for detection, leaving
 * processing set. The pending container is the shared state between the two calls: produceFrame
 * stores it and onDetectEnd takes it, fills its StageFrameData, and then sends or drops the frame.
 * onStart must run before frames arrive because it registers the callback and creates the texture
 * cache that onRelease frees.
 */
package com.renvozo.library.media;

import android.annotation.SuppressLint;
import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.nodes.AbsNodesAsyncProvider;
import com.renvozo.library.media.camera.nodes.NodesNormalProvider;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.util.LifecycleLogger;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.AbsRenderPartner;
import com.renvozo.library.media.renderarch.arch.ConstantValues;
import com.renvozo.library.media.renderarch.arch.DetectData;
import com.renvozo.library.media.renderarch.arch.TextureProgram;
import com.renvozo.library.media.renderarch.arch.Viewport;
import com.renvozo.library.media.renderarch.arch.annotation.CameraThread;
import com.renvozo.library.media.renderarch.arch.annotation.EglEngineThread;
import com.renvozo.library.media.renderarch.arch.annotation.PrimaryThread;
import com.renvozo.library.media.renderarch.arch.annotation.RenderThread;
import com.renvozo.library.media.renderarch.arch.data.frame.DetectFrameData;
import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;
import com.renvozo.library.media.renderarch.arch.data.frame.innerstream.InputStageData;
import com.renvozo.library.media.renderarch.arch.data.frame.innerstream.StageDataContainer;
import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineProviderInternal;
import com.renvozo.library.media.renderarch.arch.listeners.MTErrorNotifier;
import com.renvozo.library.media.renderarch.arch.producer.Detector;
import com.renvozo.library.media.renderarch.arch.producer.ProducerDetectDataType;
import com.renvozo.library.media.renderarch.arch.producer.sourceprocessor.InputTextureProcessResultData;
import com.renvozo.library.media.renderarch.arch.producer.sourceprocessor.InputTextureProcessSrcData;
import com.renvozo.library.media.renderarch.arch.producer.sourceprocessor.SourceRendererManager;
import com.renvozo.library.media.renderarch.arch.statistics.EventsStatisticsManager;
import com.renvozo.library.media.renderarch.config.MTHubType;
import com.renvozo.library.media.renderarch.gles.res.MTFboFactory;
import com.renvozo.library.media.renderarch.gles.res.cache.MTFboTextureCache;
import com.renvozo.library.media.renderarch.gles.res.cache.MTFboTextureCacheOneByOneImpl;
import com.renvozo.library.media.utils.dump.MTMediaDumpControl;
import com.renvozo.library.media.utils.dump.continuous.MTContinuousConstants;
import com.renvozo.library.media.utils.dump.continuous.MTContinuousDumpControl;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RenderProducer extends AbsRenderPartner implements
        FrameCallback, StateProvider {

    /**
     * Lazily created 1x1 FBO that drawFbo renders into in YUV mode; onRelease frees it and nulls
     * it so ensureTempFbo can rebuild it.
     */
    private MTFbo tempFbo;
    /**
     * Created fresh in each onStart, emptied when an input asks for clearCache, passed to the
     * source renderers, and cleared and nulled in onRelease.
     */
    private MTFboTextureCache textureCache;
    private MTErrorNotifier errorNotifier;
    /**
     * When true, the output-enabled path in produceFrame completes the frame without first waiting
     * on glFinish.
     */
    private boolean skipGlFinish;

    private final String producerName;
    @MTHubType
    private int hubType;
    private NodesServer nodesServer;
    private FrameSource frameSource;
    private final DetectFrameData detectFrameData = new DetectFrameData();
    private Detector detector;
    /**
     * One program per program type, filled lazily by getOrCreateProgram; releasePrograms releases
     * every entry and empties it.
     */
    private Map<Integer, TextureProgram> programCache = new HashMap<>(16);
    /**
     * The frame currently in flight. produceFrame sets it once the engine is ready, and
     * onDetectEnd takes it and nulls it. onDetectEnd therefore relies on a preceding produceFrame
     * having stored a container.
     */
    private StageDataContainer pendingContainer;
    private @ProducerDetectDataType
    int detectDataType;
    /**
     * True only between produceFrame handing a frame to detection and the next onDetectEnd,
     * onPause or onStart.
     */
    private boolean processing;
    /**
     * Set by markPendingRestart and consumed by the next onStart, which then swaps in a YUV
     * source.
     */
    private boolean pendingRestart = false;
    /**
     * Guarded by stateLock because setFrameOutputEnabled may be called from a thread other than
     * the one reading it in produceFrame; when true, detection is skipped.
     */
    private boolean frameOutputEnabled = true;
    private ReadWriteLock stateLock = new ReentrantReadWriteLock();
    private BaseTextureInputProcessor textureRenderer = new BaseTextureInputProcessor();
    private InputTextureProcessSrcData srcData = new InputTextureProcessSrcData();
    private InputTextureProcessResultData resultData = new InputTextureProcessResultData();
    /**
     * Single-slot array reused for the copied texture id, so the copied path allocates nothing per
     * frame.
     */
    private final int[] tmpTextureId = new int[1];
    /**
     * Reused viewport for the copied path, reset each frame to cover the whole result FBO.
     */
    private Viewport viewport = new Viewport();
    /**
     * Defaults to true and is pushed into every frame source this class creates, including
     * replacements made by switchToYuvSource.
     */
    private boolean mirrored = true;
    private final SourceRendererManager sourceRendererManager = new SourceRendererManager();
    /**
     * Given only to the ImageReader source; it reports error code 16 with the exception text when
     * a notifier is set, and then falls back to a YUV source.
     */
    private ErrorCallback errorCallback = new ErrorCallback() {
        @PrimaryThread
        @Override
        public void onError(Exception e) {
            if (errorNotifier != null) {
                // 上报错误
                errorNotifier.notifyError(16, e.toString());
            }
            switchToYuvSource();
        }
    };

    /**
     * maxImages is used only in ImageReader mode. The name gets the suffix "Producer", so "Camera"
     * becomes "CameraProducer" in every log line.
     */
    public RenderProducer(String producerName, @NonNull final EglEngineProviderInternal provider, @ProducerDetectDataType final int detectDataType, final int maxImages,@MTHubType int hubType) {
        super(provider);
        this.producerName = producerName + "Producer";
        this.hubType = hubType;

        detector = new Detector();
        this.detectDataType = detectDataType;
        switch (detectDataType) {
            case FrameSource.MODE_IMAGE_READER:
                Logger.debug(this.producerName, "use imageReader mode");
                frameSource = new ImageReaderProducer(maxImages);
                ((ImageReaderProducer) frameSource).setErrorCallback(errorCallback);
                break;
            case FrameSource.MODE_YUV:
                Logger.debug(this.producerName, "use yuv mode");
                frameSource = new YuvFrameSource();
                break;
            case FrameSource.MODE_OUT_DATA:
                Logger.debug(this.producerName, "use out data mode");
                frameSource = new OutDataFrameSource();
                break;
        }
        frameSource.setMirrored(mirrored);
    }

    @Override
    public void postRunnable(Runnable runnable) {
        super.postRunnable(runnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        processing = false;
    }

    /**
     * Registers this object as the frame callback before any frame can arrive. A restart requested
     * while stopped is applied here, and a new texture cache is built on every start.
     */
    @Override
    protected void onStart() {
        processing = false;
        frameSource.setFrameCallback(this);
        if (pendingRestart) {
            pendingRestart = false;
            switchToYuvSource();
        }
        textureCache = new MTFboTextureCacheOneByOneImpl();
    }

    /**
     * Frees GL programs first, then stops and releases the frame source before releasing the
     * engine surface, which happens only when a source exists. Clearing the texture cache assumes
     * onStart created it.
     */
    @Override
    protected void onRelease() {
        textureRenderer.release();
        releasePrograms();
        if (null != frameSource) {
            frameSource.stop();
            frameSource.release();
            eglEngineProvider.releaseSurface();
            if (LifecycleLogger.isEnabled()) {
                LifecycleLogger.log(producerName, "release imageReader surface end stop preview step(4/4)", true);
            }
        }

        if (tempFbo != null) {
            tempFbo.release();
            tempFbo = null;
        }
        textureCache.clear();
        textureCache = null;
    }

    @Override
    public void onStopPreview() {
        super.onStopPreview();
        frameSource.stop();
    }

    /**
     * An OES external texture gets the OES program; any other target, such as GL_TEXTURE_2D, gets
     * the type-5 program, which is the same instance getDefaultProgram returns.
     */
    private TextureProgram getProgramForTarget(int target) {
        int programType = target == GLES11Ext.GL_TEXTURE_EXTERNAL_OES
                ? TextureProgram.TYPE_OES : 5;
        return getOrCreateProgram(programType);
    }

    /**
     * The frame source is stopped on the calling thread before the stop runnable is posted.
     */
    @Override
    public void postStop(Runnable runnable, boolean synchronize) {
        frameSource.stop();
        super.postStop(runnable, synchronize);
    }

    @SuppressLint("NewApi")
    @EglEngineThread
    public void onImageAvailable(int frameIndex, StageDataContainer frameData) {
        if (frameData == null) {
            return;
        }

        if (isImageReaderMode()) {
            ((ImageReaderProducer) frameSource).recycleData(frameData.stageFrameData.yuvData, frameData.stageFrameData.extraTag);
        }
    }

    /**
     * The same server is shared with the detector and the texture renderer; resumeDetect and
     * pauseDetect read its providers, so it must be set before they are called.
     */
    public void setNodesServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
        detector.setNodesServer(nodesServer);
        textureRenderer.setNodesServer(nodesServer);
    }

    @RenderThread
    public void submitDetect(DetectData detectData) {
        detector.submitDetectData(detectData);
    }

    /**
     * Draws the FBO's 2D texture into the 1x1 temp FBO with identity matrices and the default
     * program, allocating a new one-element id array on each call.
     */
    private void drawFbo(MTFbo fbo) {
        //非RGBA源绘制，将纹理绘制到临时fbo上
        ensureTempFbo();
        TextureProgram program = getDefaultProgram();
        int[] textureId = new int[1];
        textureId[0] = fbo.getTexture().getTextureId();
        program.draw(ConstantValues.DEFAULT_VERTEX_BUFFER,
                ConstantValues.DEFAULT_TEXTURE_BUFFER,
                textureId, GLES20.GL_TEXTURE_2D, tempFbo.getFboId(),
                ConstantValues.IDENTITY_MATRIX,
                ConstantValues.IDENTITY_TEXTURE_MATRIX);
    }

    @PrimaryThread
    private void fillDetectData(StageDataContainer data, DetectData detectData, @Nullable RectF previewRect) {
        //另外发送结果数据
        final StageFrameData frameData = data.stageFrameData;
        frameData.yuvData.copyFrom(detectFrameData.yuvData);
        frameData.rgbaData.copyFrom(detectFrameData.rgbaData);
        frameData.captureTime = data.inputData.captureTime;
        frameData.frameTime = data.inputData.frameTime;

        frameData.previewTime = data.inputData.textureData.previewTime;
        frameData.sensorTime = data.inputData.textureData.sensorTime;
        frameData.extraTag = detectFrameData.extraTag;
        frameData.needsCopy = detectFrameData.needsCopy;
        frameData.detectData = detectData;
        frameData.detectFlags = detectFrameData.detectFlags;
        frameData.detectCount = detectFrameData.detectCount;
        // Only the size is checked. For example, (0,0,1,1) gives hasRegion false, while
        // (0,0.1,1,0.9) has height 0.8 and gives true. A null rect stores the full unit rect with
        // hasRegion false.
        if (previewRect != null) {
            frameData.hasRegion = previewRect.width() != 1.0F || previewRect.height() != 1.0F;
            frameData.previewRect.set(previewRect);
        } else {
            frameData.hasRegion = false;
            frameData.previewRect.set(0f, 0f, 1.0F, 1.0F);
        }
        frameData.cropRect.set(data.inputData.textureData.cropRect);
        frameData.surfaceRect.set(data.inputData.surfaceRect);
        frameData.displayRect.set(data.inputData.displayRect);
        frameData.streamId = data.inputData.streamId;
        frameData.contentRect.set(data.inputData.contentRect);

        frameData.needsMirror = data.inputData.textureData.mirror;
        frameData.needsFlip = data.inputData.textureData.needsFlip;

        frameData.stageState.copyFrom(data.inputData.captureParams);
        frameData.cameraInfo.copyFrom(data.inputData.cameraInfo);
        detectFrameData.reset();
    }

    @PrimaryThread
    private boolean drawSourceFrame(InputStageData inputStageData, Viewport viewport, int[] textureId, int target, MTFbo result, FloatBuffer renderVertexBuf,
                                    float[] mCameraTextureCoo, float[] displayTextureCoo) {
        srcData.textureIds = textureId;
        srcData.textureTarget = target;
        srcData.viewport.copyFrom(viewport);

        srcData.textureBuffer = renderVertexBuf;
        srcData.displayTextureCoords = displayTextureCoo;
        srcData.cameraTextureCoords = mCameraTextureCoo;
        srcData.rotation = inputStageData.rotation;
        srcData.isImageReaderSource = isImageReaderMode();
        srcData.previewSize.copyFrom(inputStageData.cameraInfo.previewSize);

        resultData.fbo = result;
        textureRenderer.setTextureProgram(getProgramForTarget(target));
        return textureRenderer.processTexture(srcData, resultData);
    }


    @SuppressLint("NewApi")
    @PrimaryThread
    public void produceFrame(@NonNull StageDataContainer data) {
        if (Logger.isVerboseEnabled()) {
            Logger.verbose(producerName, "produceFrame");
        }
        if (!eglEngineProvider.isEngineReady()) {
            dropFrame(-1, data, "configEglSurfaceForImageReader but provider state is " + eglEngineProvider.getState());
            return;
        }

        // Stored before any other work so that onDetectEnd, whether called here or later, finds
        // this container.
        pendingContainer = data;

        final InputStageData inputData = data.inputData;

        // The surface is prepared on every frame from the input texture size and image format, so
        // a source swapped in by switchToYuvSource is set up on the next frame.
        frameSource.prepareSurface(eglEngineProvider, inputData.textureData.textureSize.width, inputData.textureData.textureSize.height, inputData.imageFormat);
        MTFbo result = data.outputFbo;
        frameSource.setTracer(data.tracer);
        // Outside the prepare-finished state, or while stopping, the else branch calls onDetectEnd
        // directly; with the state unchanged, it drops the frame.
        if ("STATE_PREPARE_FINISH".equals(state) && !isStopping) {
            detectFrameData.requestFlags = inputData.detectData.requestFlags;
            detectFrameData.frameTime = inputData.frameTime;
            // The detect texture size follows the output FBO, not the input texture size.
            detectFrameData.textureSize.set(result.getWidth(), result.getHeight());
            frameSource.prepareDetect(detector,
                    detectFrameData,
                    inputData.textureData.cameraOrientation,
                    inputData.textureData.textureSize,
                    !inputData.cameraInfo.isFrontFacing,
                    inputData.deviceOrientation,
                    inputData.rotation,
                    inputData.displayRotation,
                    inputData.captureParams.isStatisticsEnabled,
                    inputData.textureData.mirror);

            FloatBuffer textureBuf = inputData.textureData.textureBuffer;

            // A missing texture buffer falls back to the default buffer, so later draws always
            // receive one.
            if (textureBuf == null) {
                textureBuf = ConstantValues.DEFAULT_TEXTURE_BUFFER;
            }

            if (data.inputData.captureParams.isStatisticsEnabled) {
                EventsStatisticsManager.getInstance().getRecorder().record("prepare_primary_context", 5);
            }

            // Becomes true when drawSourceFrame reports a copy or a source renderer swaps in a
            // different output FBO; it selects which texture the frame source renders below.
            boolean hasCopied = false;
            //输入纹理渲染前处理，包括输入扭曲以及输入纹理为OES
            if (!data.skipSourceProcess) {
                hasCopied = drawSourceFrame(inputData, inputData.textureData.viewport, inputData.textureData.textureIds, inputData.textureData.textureTarget, result, textureBuf, inputData.textureData.cameraTextureCoords, inputData.textureData.displayTextureCoords);
            }

            // The cache is cleared before the source renderers run, so they see it empty on this
            // frame.
            if (data.inputData.clearCache) {
                Logger.debug(producerName, "draw clear cache");
                textureCache.clear();
            }
            if (!data.skipSourceProcess) {
                SourceRendererManager.RenderResult renderResult = sourceRendererManager.render(result, textureCache);
                // When a renderer returns another FBO, both the container and the local result
                // switch to it, so detection, YUV drawing and downstream stages all use the new
                // FBO.
                if (data.outputFbo != renderResult.outputFbo) {
                    data.outputFbo = renderResult.outputFbo;
                    result = renderResult.outputFbo;
                    hasCopied = true;
                }
            }
            // In YUV mode the final result is also drawn into the temp FBO.
            if (isYuvMode()) {
                drawFbo(result);
            }

            if (data.inputData.captureParams.isStatisticsEnabled) {
                EventsStatisticsManager.getInstance().getRecorder().record("copy_src", 6);
            }
            //通知上屏
            if (isFrameOutputEnabled()) {
                if (!skipGlFinish) {
                    GLES20.glFinish();
                }
                onDetectEnd(null, null);
                if (Logger.isEnabled()) {
                    Logger.warn(producerName, "Skip detect to show preview faster");
                }
            } else {
                processing = true;
                //分发检测任务
                final DetectFrameHolder holder = inputData.detectData;
                // Face destroy and action fade times are pushed only on frames whose holder marks
                // them as changed.
                if (holder.timesChanged) {
                    //设置人脸销毁时间
                    frameSource.setFaceDestroyTime(holder.faceDestroyTime);
                    //设置人脸动作消散时间
                    frameSource.setActionFadeTime(inputData.detectData.faceActionFadeTime);
                }
                // The cast assumes a source that reports a draw requirement is an
                // ImageReaderProducer.
                if (frameSource.isDrawRequired()) {
                    ImageReaderProducer iProducer = (ImageReaderProducer) frameSource;

                    data.tracer.mark("primary_imr_image_available");
                    // 没有拷贝的时候，使用最原始的sourceId和target和mGLTextureCoo，利用原生的纹理变换进行绘制
                    int[] textureId = tmpTextureId;
                    Viewport drawViewport = inputData.textureData.viewport;
                    float[] textureCoo;
                    float[] textureVertex;
                    int targetType;
                    TextureProgram program;
                    // Without a copy, the original texture ids, target, matrices and viewport are
                    // drawn. After a copy, the result's 2D texture is drawn with coordinates for
                    // the input rotation and mirror and a full-FBO viewport; a 720x1280 result,
                    // for example, gives (0,0,720,1280).
                    if (!hasCopied) {
                        textureCoo = inputData.textureData.textureMatrix;
                        textureId = inputData.textureData.textureIds;
                        targetType = inputData.textureData.textureTarget;
                        program = getProgramForTarget(targetType);
                        textureVertex = inputData.textureData.vertexMatrix;
                    } else {
                        // 已经拷贝过了，在上面已经处理为2D或者EXT
                        textureCoo = textureRenderer.getTextureCoords(inputData.rotation, inputData.textureData.mirror);
                        textureVertex = ConstantValues.DEFAULT_VERTEX_MATRIX;
                        textureId[0] = result.getTexture().getTextureId();
                        viewport.set(0, 0, result.getWidth(), result.getHeight());
                        drawViewport = viewport;
                        targetType = GLES20.GL_TEXTURE_2D;
                        program = getProgramForTarget(targetType);
                    }

                    frameSource.render(program,
                            textureId,
                            targetType,
                            textureBuf,
                            textureVertex,
                            textureCoo,
                            drawViewport,
                            iProducer.getScale(),
                            inputData.rotation,
                            inputData.textureData.mirror);
                } else {
                    // When no draw is needed, only a flush is issued, so queued GL work is
                    // submitted without blocking.
                    GLES20.glFlush();
                }

                // Reached on both detect sub-paths, so every frame handed to detection is ended on
                // the source.
                frameSource.endFrame();
            }
        } else {
            onDetectEnd(null, null);
        }
    }

    public void setErrorNotifier(MTErrorNotifier errorNotifier) {
        this.errorNotifier = errorNotifier;
    }

    public void addSourceRenderer(@NonNull SourceRendererManager.SourceRenderer renderer) {
        sourceRendererManager.addRenderer(renderer);
    }

    public void setSkipGlFinish(final boolean skipGlFinish) {
        this.skipGlFinish = skipGlFinish;
    }

    /**
     * A null buffer clears the current colour buffer and returns. Data arriving outside the
     * prepare-finished state is dropped. Only a YUV-mode YuvFrameSource receives the data.
     */
    @CameraThread
    public void feedYuvData(byte[] data, final int size, final int rotation) {
        if (data == null) {
            Logger.warn(producerName, "yuv data is null!!!");
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            return;
        }
        if (!"STATE_PREPARE_FINISH".equals(state)) {
            if (Logger.isEnabled()) {
                Logger.error(producerName, "receive yuv data but producer state is " + state);
            }
            return;
        }

        if (isYuvMode()) {
            if (frameSource instanceof YuvFrameSource) {
                ((YuvFrameSource) frameSource).feedYuvData(data, size, rotation);
            }
        }
    }

    @Override
    public boolean isProcessing() {
        return processing;
    }

    @Override
    public String getState() {
        return super.state;
    }

    @PrimaryThread
    @Override
    public void onDetectEnd(DetectData detectData, @Nullable RectF previewRect) {
        processing = false;
        StageDataContainer data = pendingContainer;
        pendingContainer = null;
        fillDetectData(data, detectData, previewRect);

        // Dumping is decided per frame time by the continuous dump control for this hub type.
        if (MTMediaDumpControl.getInstance().getContinuousDumpControl(hubType).shouldDump(data.stageFrameData.frameTime)) {
            MTContinuousDumpControl dump = MTMediaDumpControl.getInstance().getContinuousDumpControl(hubType);
            StageFrameData sfdata = data.stageFrameData;
            dump.dumpFrame(sfdata.frameTime, MTContinuousConstants.STAGE_PRODUCER, sfdata.rgbaData, sfdata.yuvData);
        }
        //检测阶段结束后  如果状态处于Prepared_finish 则通知做结果显示
        if ("STATE_PREPARE_FINISH".equals(state) && !isStopping) {
            // FrameDoneListener entries are notified only after sendFrame, and only for frames
            // that were sent, not for dropped ones.
            sendFrame(0, data);
            List<FrameFlowListener> list = getFrameFlowListeners();
            for (int i = 0, size = list.size(); i < size; i++) {
                if (list.get(i) instanceof FrameDoneListener) {
                    ((FrameDoneListener) list.get(i)).onFrameDone();
                }
            }
        } else {
            dropFrame(-1, data, "onDetectProcessEnd send output frame return .the curr state is " + state + ",mIsStopping:" + isStopping);
        }
    }

    /**
     * 设置是否翻转(镜像)
     */
    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
        if (frameSource != null) {
            frameSource.setMirrored(mirrored);
        }
    }

    /**
     * Takes the write lock that pairs with the read lock in isFrameOutputEnabled.
     */
    public void setFrameOutputEnabled(final boolean frameOutputEnabled) {
        stateLock.writeLock().lock();
        this.frameOutputEnabled = frameOutputEnabled;
        stateLock.writeLock().unlock();
    }

    public void suspendDetect() {
        detector.suspend();
    }

    /**
     * Takes effect only at the next onStart, not immediately.
     */
    @PrimaryThread
    public void markPendingRestart() {
        pendingRestart = true;
    }

    /**
     * Resumes the detector before notifying providers. If the provider list is null, the detector
     * stays resumed and no provider is told. Only async providers receive onResumeDetect.
     */
    public void resumeDetect() {
        detector.resume();
        ArrayList<NodesNormalProvider> nodesProviders = nodesServer.getNodesProviders();
        if (nodesProviders == null) {
            Logger.error(producerName, "resume detect but nodesProviders is null");
            return;
        }
        for (int i = 0; i < nodesProviders.size(); i++) {
            if (nodesProviders.get(i) instanceof AbsNodesAsyncProvider) {
                ((AbsNodesAsyncProvider) nodesProviders.get(i)).onResumeDetect();
            }
        }
    }

    /**
     * Mirrors resumeDetect: the detector is paused first, then each async provider gets
     * onPauseDetect.
     */
    public void pauseDetect() {
        detector.pause();
        ArrayList<NodesNormalProvider> nodesProviders = nodesServer.getNodesProviders();
        if (nodesProviders == null) {
            Logger.error(producerName, "resume detect but nodesProviders is null");
            return;
        }
        for (int i = 0; i < nodesProviders.size(); i++) {
            if (nodesProviders.get(i) instanceof AbsNodesAsyncProvider) {
                ((AbsNodesAsyncProvider) nodesProviders.get(i)).onPauseDetect();
            }
        }
    }

    /**
     * Does nothing while the engine is not ready or outside YUV mode; otherwise it stops the frame
     * source.
     */
    public void stopCurrentDetect() {
        if (Logger.isEnabled()) {
            Logger.debug(producerName, "stopCurrDetect");
        }
        if (!eglEngineProvider.isEngineReady()) {
            if (Logger.isEnabled()) {
                Logger.debug(producerName, "setPreviewSize but failed,engine state is " + eglEngineProvider.getState());
            }
            return;
        }
        if (isYuvMode()) {
            frameSource.stop();
        }
    }

    @Override
    public String getName() {
        return producerName;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private TextureProgram getDefaultProgram() {
        return getOrCreateProgram(5);
    }

    /**
     * Creates at most one program per type and reuses it until releasePrograms empties the cache.
     */
    private TextureProgram getOrCreateProgram(int type) {
        TextureProgram program = programCache.get(type);
        if (null == program) {
            program = new TextureProgram(type);
            programCache.put(type, program);
        }
        return program;
    }

    /**
     * Created once at 1x1 and kept until onRelease.
     */
    private void ensureTempFbo() {
        if (null == tempFbo) {
            tempFbo = MTFboFactory.createFbo(1, 1);
        }
    }


    /**
     * Reads the mode of the current source, so after switchToYuvSource this returns true whatever
     * mode was chosen at construction.
     */
    private boolean isYuvMode() {
        return FrameSource.MODE_YUV == frameSource.getMode();
    }

    private boolean isImageReaderMode() {
        return FrameSource.MODE_IMAGE_READER == frameSource.getMode();
    }

    @PrimaryThread
    private void switchToYuvSource() {
        if (frameSource != null) {
            frameSource.stop();
            frameSource.release();
        }
        frameSource = new YuvFrameSource();
        frameSource.setFrameCallback(this);
        frameSource.setMirrored(mirrored);
    }

    /**
     * Null entries are skipped, and the map is emptied afterwards so later lookups create new
     * programs.
     */
    private void releasePrograms() {
        for (Map.Entry<Integer, TextureProgram> entry : programCache.entrySet()) {
            TextureProgram program = entry.getValue();
            if (program != null) {
                program.release();
            }
        }
        programCache.clear();
    }

    /**
     * The read lock is released in finally, so concurrent readers never block each other and the
     * lock is freed even if reading throws.
     */
    private boolean isFrameOutputEnabled() {
        stateLock.readLock().lock();
        try {
            return frameOutputEnabled;
        } finally {
            stateLock.readLock().unlock();
        }
    }

    /**
     * Called on the primary thread from onDetectEnd, once per frame that is actually sent.
     */
    public interface FrameDoneListener extends AbsRenderPartner.FrameFlowListener {
        @PrimaryThread
        void onFrameDone();
    }
}
