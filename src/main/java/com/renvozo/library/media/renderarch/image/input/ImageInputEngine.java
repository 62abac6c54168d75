/*
 * Turns an image input into a GL texture held in an fbo and packages that texture, its transforms
 * and its detect data as input stage data for the render pipeline. setInputData queues a task that
 * swaps the input and calls prepareBitmap. prepareBitmap preprocesses the data, takes an fbo of
 * the source size from the fbo cache, uploads the pixels into it and fills frameInfoManager with
 * rgba and yuv data. handleRefresh, reached through refresh or requestRender, either hands a
 * cached rendered bitmap to the callback or prepares the input if no fbo exists, then defers to
 * the base refresh. packageStageData copies frameInfoManager and inputData into the container, so
 * frameInfoManager is the state shared between preparing and packaging.
 */
package com.renvozo.library.media.renderarch.image.input;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;

import androidx.annotation.NonNull;

import com.renvozo.library.media.ImagePreprocessDispatcher;
import com.renvozo.library.media.ImageTransformHelper;
import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.CameraPictureInfo;
import com.renvozo.library.media.camera.common.Size;
import com.renvozo.library.media.camera.initializer.util.GlobalResource;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.NodesImageRenderInterrupter;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.NodesCacheUtil;
import com.renvozo.library.media.camera.util.thread.NamedRunnable;
import com.renvozo.library.media.renderarch.arch.ConstantValues;
import com.renvozo.library.media.renderarch.arch.annotation.PrimaryThread;
import com.renvozo.library.media.renderarch.arch.annotation.RenderThread;
import com.renvozo.library.media.renderarch.arch.data.frame.MTDrawScene;
import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;
import com.renvozo.library.media.renderarch.arch.data.frame.MTRgbaData;
import com.renvozo.library.media.renderarch.arch.data.frame.MTYuvData;
import com.renvozo.library.media.renderarch.arch.data.frame.innerstream.InputStageData;
import com.renvozo.library.media.renderarch.arch.data.frame.innerstream.StageDataContainer;
import com.renvozo.library.media.renderarch.arch.data.frame.innerstream.TextureInputData;
import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineProviderInternal;
import com.renvozo.library.media.renderarch.arch.input.BaseInput;
import com.renvozo.library.media.renderarch.common.MTDetectorResult;
import com.renvozo.library.media.renderarch.config.MTHubType;
import com.renvozo.library.media.renderarch.image.input.data.MTImageInputData;
import com.renvozo.library.media.renderarch.util.MTDebugUtil;
import com.renvozo.library.media.renderarch.util.MTScaleUtil;
import com.renvozo.library.media.renderarch.util.MTYuvDataUtil;
import com.renvozo.library.media.renderarch.util.TimeUtils;
import com.renvozo.library.media.utils.dump.MTMediaDumpControl;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片输入引擎，用于将输入图片转换成Fbo，供渲染器处理
 */
public class ImageInputEngine extends BaseInput<ImageInputEngine.FrameInfoManager> {

    private static final String TAG = "ImageInputEngine";

    /**
     * 原始图片输入数据
     */
    volatile MTImageInputData inputData;

    /**
     * Whether prepareBitmap also keeps the preprocessed cache rgba data; it is set with each new
     * input and reused when handleRefresh has to prepare again.
     */
    boolean needThumb;
    /**
     * Last rendered result bitmap taken from a rendered container; handleRefresh offers it to
     * cacheCallback, and it is dropped on engine stop or on refresh(true).
     */
    private Bitmap cachedBitmap;
    /**
     * Volatile flag read by handleRefresh to decide whether the cached-frame path is tried at all.
     */
    private volatile boolean useCache;
    /**
     * Receives the cached bitmap; returning true means the frame counts as handled and
     * handleRefresh stops there.
     */
    private ImageCacheCallback cacheCallback;

    /**
     * Turns raw input data into the data that is actually uploaded; it is told of input changes,
     * loads, start, stop and release in step with the engine.
     */
    final ImagePreprocessDispatcher preprocessor = new ImagePreprocessDispatcher();

    /**
     * Finds the NodesImageRenderInterrupter nodes of the bound server for the prepare and
     * stage-data callbacks.
     */
    private final NodesCacheUtil nodesCache = new NodesCacheUtil();

    /**
     * Each engine owns one FrameInfoManager, passed to the base input as its per-frame state.
     */
    public ImageInputEngine(EglEngineProviderInternal eglEngineProvider, int dispatcherId, @MTHubType int hubType) {
        super(eglEngineProvider, dispatcherId, new FrameInfoManager(), hubType);
    }

    public interface ImageCacheCallback {
        boolean handleCachedFrame(@NonNull Bitmap bitmap);
    }

    /**
     * Runs on the render thread. When useCache is true, the cached bitmap is dropped first, so the
     * cached-frame path cannot serve an old result. Then every interrupter gets the frame info
     * manager before handleRefresh runs.
     */
    public void refresh(final boolean useCache) {
        postRenderTask(new NamedRunnable(NamedRunnable.DEFAULT_NAME) {
            @SuppressLint("WrongThread")
            @Override
            @RenderThread
            public void execute() {
                if (useCache) {
                    ImageInputEngine.this.cachedBitmap = null;
                }
                dispatchRenderInterrupters();
                handleRefresh();
            }
        });
    }

    /** Installs new input data on the engine and prepares it for rendering. */
    public void setInputData(final MTImageInputData newInputData, final boolean newNeedThumb) {
        postTask(new NamedRunnable("set input data") {
            @Override
            public void execute() {
                needThumb = newNeedThumb;
                preprocessor.setInputData(newInputData);
                // Old frame state is cleared only when the input really changes, meaning the new
                // input is null or has a different id; setting an input with the same id skips
                // this, but prepareBitmap still clears the frame info itself.
                if (inputData != null && (newInputData == null || inputData.getId() != newInputData.getId())) {
                    clearInputData();
                }
                inputData = newInputData;
                // The result is ignored here; most failures leave inputFbo null, so the next
                // handleRefresh prepares again and reports error -2 if that also fails.
                prepareBitmap(newInputData, newNeedThumb);
            }
        });
    }

    /**
     * The preprocessor and the interrupter lookup share the same server; binding happens at once,
     * not as a queued task.
     */
    public void bindNodesServer(NodesServer server) {
        preprocessor.bind(server);
        nodesCache.setNodesServer(server);
    }

    /**
     * Queued like setInputData; with no input set, the result is dropped, otherwise it is logged
     * by prepareBitmap and cloned into each packaged frame.
     */
    public void setDetectorResult(final MTDetectorResult detectorResult) {
        postTask(new NamedRunnable("set input data") {
            @Override
            public void execute() {
                if (ImageInputEngine.this.inputData != null) {
                    inputData.setDetectorResult(detectorResult);
                }
            }
        });
    }

    /**
     * Detaches the input from the preprocessor and the engine and frees the frame fbo; a later
     * handleRefresh then reports error -2.
     */
    public void removeInputData() {
        postTask(new NamedRunnable("clear input data") {
            @Override
            public void execute() {
                preprocessor.setInputData(null);
                if (inputData != null) {
                    clearInputData();
                }
                inputData = null;
            }
        });
    }

    /**
     * Nulls inputData and clears frame info, which releases the input fbo and drops the rgba and
     * yuv references; both callers set inputData again right after.
     */
    final void clearInputData() {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "clear input data");
        }
        if (inputData != null) {
            inputData = null;
        }
        this.frameInfoManager.clear();
    }

    /**
     * Interrupters receive the live frame info manager on the render thread before each refresh
     * triggered through refresh.
     */
    @RenderThread
    private void dispatchRenderInterrupters() {
        nodesCache.forEach(NodesImageRenderInterrupter.class, new NodesCacheUtil.ArrayActionIterator<NodesImageRenderInterrupter>() {
            @Override
            public void onAction(NodesImageRenderInterrupter renderInterrupter) {
                renderInterrupter.onImageRenderPrepare(ImageInputEngine.this.frameInfoManager);
            }
        });
    }

    /**
     * Hands every interrupter the filled container at the end of packageStageData.
     */
    private void notifyStageData(final StageDataContainer stageDataContainer) {
        nodesCache.forEach(NodesImageRenderInterrupter.class, new NodesCacheUtil.ArrayActionIterator<NodesImageRenderInterrupter>() {
            @Override
            public void onAction(NodesImageRenderInterrupter renderInterrupter) {
                renderInterrupter.onImageStageDataReady(stageDataContainer);
            }
        });
    }

    /**
     * Returns true only when an fbo of the preprocessed size holds the uploaded pixels and frame
     * info has rgba data; a false result from the state check leaves frame info untouched, and
     * every later false leaves inputFbo null.
     */
    final boolean prepareBitmap(MTImageInputData data, boolean needCacheData) {

        long startTime = TimeUtils.now();

        // Preparing needs the engine to have reached STATE_PREPARE_FINISH and not be stopping.
        if (!"STATE_PREPARE_FINISH".equals(state) || isStopping) {
            Logger.warn(TAG, "prepareBitmap return .state:" + state);
            return false;
        }

        // Old frame resources are freed before validation, so a null or invalid input leaves no
        // stale fbo behind.
        frameInfoManager.clear();

        if (data == null) {
            if (Logger.isEnabled()) {
                Logger.warn(TAG, "input data is empty!");
            }
            return false;
        }
        if (!data.isValid()) {
            if (Logger.isEnabled()) {
                Logger.warn(TAG, "input data is invalid!");
            }
            return false;
        }

        //get preprocessed detectData/fbo/src data
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "[MTHubReuseAI] image ai step 1 pre preprocess detect data:" + data.getDetectorResult());
        }
        // The preprocessor may return different data, or null to abort; isStopping is checked
        // again after this call.
        MTImageInputData preprocessed = preprocessor.preprocess(data);
        if (null == preprocessed || isStopping) {
            Logger.warn(TAG, "prepareBitmap after dispatcherPreprocess return .state:" + state + " isStopping:" + isStopping + " preprocessed result:" + preprocessed);
            return false;
        }
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "[MTHubReuseAI] image ai step 1 after preprocess detect data:" + preprocessed.getDetectorResult());
        }

        //init transform helper.
        int sourceWidth = preprocessed.getWidth();
        int sourceHeight = preprocessed.getHeight();
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "setPreviewTextureSize w,h:" + sourceWidth + "," + sourceHeight);
        }

        // Preview and output are both set to the source size, so the transform helper starts from
        // an unscaled frame of the same size as the fbo.
        frameInfoManager.transformHelper.setPreviewTextureSize(sourceWidth, sourceHeight);
        frameInfoManager.transformHelper.setOutputSize(sourceWidth, sourceHeight);
        // The fbo comes from the engine's fbo cache; a failed upload returns it to that cache,
        // while FrameInfoManager.clear releases it directly.
        frameInfoManager.inputFbo = getFboCache().obtain(sourceWidth, sourceHeight);
        frameInfoManager.rgbaData = preprocessed.getRgbaData();
        frameInfoManager.yuvData = preprocessed.getYuvData();
        // Cache rgba data is taken only when the caller asked for it, that is, when needThumb was
        // set.
        if (needCacheData) {
            frameInfoManager.cacheRgbaData = preprocessed.getCacheRgbaData();
        }

        // Without preprocessed rgba data, a thumbnail scaled by MTScaleUtil against THUMB_MAX_SIZE
        // is loaded and yuv data is built from it; if even that fails, the frame is cleared and
        // preparing fails.
        if (frameInfoManager.rgbaData == null) {
            Size size = MTScaleUtil.scaleSize(sourceWidth, sourceHeight, MTScaleUtil.THUMB_MAX_SIZE);
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "load rgba thumb data:" + size);
            }
            frameInfoManager.rgbaData = preprocessed.loadRgbaThumb(size.width, size.height);
            if (frameInfoManager.rgbaData == null) {
                frameInfoManager.clear();
                return false;
            } else {
                frameInfoManager.yuvData = MTYuvDataUtil.fromRgba(frameInfoManager.rgbaData);
            }
        }

        // yuv data must come from the same rgba buffer: a missing yuv, or one whose id differs, is
        // rebuilt from rgba, so yuv id 3 next to thumbnail rgba id 7 gets replaced.
        if (frameInfoManager.yuvData == null || frameInfoManager.yuvData.id != frameInfoManager.rgbaData.id) {
            frameInfoManager.yuvData = MTYuvDataUtil.fromRgba(frameInfoManager.rgbaData);
        }

        // needFlip follows the yuv data when there is some; otherwise it keeps its earlier value,
        // which starts as true.
        if (frameInfoManager.yuvData != null) {
            frameInfoManager.needFlip = frameInfoManager.yuvData.needFlip;
        }

        //load preprocessed src to inputFbo
        boolean ret = preprocessed.loadToTexture(frameInfoManager.inputFbo.getTexture().getTextureId(), sourceWidth, sourceHeight);
        // The preprocessor hears about the load before the result is checked, so it is notified of
        // failed uploads too.
        preprocessor.onDataLoaded(preprocessed);

        if (GlobalResource.Companion.getInstance().getDebugConfig().isDumpEnabled()) {
            MTDebugUtil.dumpFbo(frameInfoManager.inputFbo, "MTCameraSDK" + new SimpleDateFormat("MMddHHmmss").format(new Date()) + "imageStart");
        }

        if (Logger.isEnabled()) {
            Logger.debug(TAG, "auto releaseImage source data:" + preprocessed.isAutoRelease());
        }
        // Auto-release happens whether or not the upload succeeded.
        if (preprocessed.isAutoRelease()) {
            preprocessed.release();
        }

        // On a failed upload, the fbo goes back to the cache and the rgba and yuv references set
        // above stay in frame info.
        if (!ret) {
            Logger.warn(TAG, "image input data load failed!!!");
            getFboCache().recycle(frameInfoManager.inputFbo);
            frameInfoManager.inputFbo = null;
            return false;
        }
        // Submits the queued upload commands to GL before the frame is packaged.
        GLES20.glFlush();
        // The dump index is the next frame index, which matches the index packageStageData assigns
        // to this frame through its pre-increment.
        final long cumulateFrameIndex = frameInfoManager.frameIndex + 1;
        if (MTMediaDumpControl.getInstance().getDumper(1).shouldDump(cumulateFrameIndex)) {
            MTMediaDumpControl.getInstance().getDumper(1).dump(cumulateFrameIndex, "01_src", String.valueOf(frameInfoManager.inputId), frameInfoManager.inputFbo);
        }

        if (Logger.isEnabled()) {
            Logger.debug(TAG, "prepare bitmap cost:" + TimeUtils.toMillis(TimeUtils.now() - startTime));
        }
        return true;
    }

    /**
     * The cached bitmap is dropped before the base stop, and the preprocessor stops after it.
     */
    @Override
    protected void onEngineStopped() {
        if (null != cachedBitmap) {
            cachedBitmap = null;
        }
        super.onEngineStopped();
        preprocessor.onStop();
    }

    @Override
    protected void onEngineStarted() {
        super.onEngineStarted();
        preprocessor.onStart();
    }

    @Override
    public void queueTask(Runnable task) {
        super.queueTask(task);
    }

    @Override
    public void queueTask(Runnable task, boolean sync) {
        super.queueTask(task, sync);
    }

    @Override
    protected void onEngineCreated() {
        super.onEngineCreated();
    }

    @Override
    public void release() {
        super.release();
        preprocessor.release();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Unlike refresh, this keeps the cached bitmap and skips the interrupters, so a cached result
     * can still be served.
     */
    @Override
    public void requestRender() {
        postTask(new NamedRunnable(NamedRunnable.DEFAULT_NAME) {
            @Override
            public void execute() {
                ImageInputEngine.this.handleRefresh();
            }
        });
    }

    /**
     * Checks run in this order: cached frame, missing input, engine state, then preparing on
     * demand. Each failure is reported as error -2 with a message.
     */
    @Override
    protected void handleRefresh() {
        // All three conditions must hold; a callback that returns false falls through to a normal
        // render.
        if (useCache && null != cachedBitmap && null != cacheCallback) {
            boolean result = cacheCallback.handleCachedFrame(cachedBitmap);
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "handle one frame in image hub,cache exists,usrCacheResult:" + result);
            }
            if (result) return;
        }

        if (Logger.isEnabled()) {
            Logger.debug(TAG, "handleRefresh");
        }

        if (inputData == null) {
            String errorMessage = "refresh error! "
                    + "the data source has not been set";
            if (Logger.isEnabled()) {
                Logger.debug(TAG, errorMessage);
            }
            notifyError(-2, null, errorMessage);
            return;
        }

        String errorMessage;
        if (state.equals("STATE_PREPARE_FINISH") && !isStopping) {
            // A missing fbo, such as after a failed prepare or a clear, is prepared again here
            // with the stored needThumb before the base refresh.
            if (frameInfoManager.inputFbo == null) {
                if (Logger.isEnabled()) {
                    Logger.warn(TAG, "refresh, the data source has not been transform, try prepare source");
                }
                boolean result = prepareBitmap(inputData, needThumb);
                if (result) {
                    super.handleRefresh();
                } else {
                    errorMessage = "prepare input data error!!";
                    notifyError(-2, null, errorMessage);
                }
            } else {
                super.handleRefresh();
            }
        } else {
            errorMessage = "handleFrameAvailable return .state:" + state;
            notifyError(-2, null, errorMessage);
        }
    }

    @Override
    protected boolean needRenderFpsControl() {
        //图片hub，并不需要渲染帧率控制
        return false;
    }

    /**
     * Size and reset events are ignored; the sizes come from each prepared image.
     */
    @Override
    public void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public void onInputSizeChanged(int width, int height) {
    }

    @Override
    public void onInputReset() {
    }

    /**
     * Reads the frameInfoManager that prepareBitmap filled, plus inputData, and dereferences
     * inputFbo and inputData directly, so both must be set by a successful prepare first.
     */
    @Override
    @PrimaryThread
    protected void packageStageData(StageDataContainer container) {

        //step 1. update cache
        FrameInfoManager manager = this.frameInfoManager;
        // update() recomputes the output size and matrices before anything below reads them.
        manager.transformHelper.update();
        final int width = manager.transformHelper.getOutputWidth();
        final int height = manager.transformHelper.getOutputHeight();
        // The fbo cache is kept when it holds an fbo of the output size in either orientation.
        // Otherwise, for an output of 1080x1920, both 1080x1920 and 1920x1080 are marked retained,
        // the cache is cleared, and consumers are told through needClearCache.
        boolean needClearCache = true;
        if (getFboCache().contains(width, height) || getFboCache().contains(height, width)) {
            needClearCache = false;
        }

        if (needClearCache) {
            Logger.debug(TAG, "clear cache");
            getFboCache().beginRetain();
            getFboCache().retain(width, height);
            getFboCache().retain(height, width);
            getFboCache().clear();
        }

        InputStageData inputStageData = container.inputData;

        //step 2. package inputStageData
        inputStageData.inputId = manager.inputId;
        // The consumer renders only the frames of the stream the pipeline gave the input.
        inputStageData.streamId = outputStreamDataId;
        // The pre-increment gives this frame the same index that prepareBitmap used for its source
        // dump.
        inputStageData.frameIndex = ++manager.frameIndex;
        inputStageData.inputType = "image";
        inputStageData.isCameraInput = false;
        inputStageData.needClearCache = needClearCache;
        // Without picture info, the frame is treated as front camera, with no facing and a
        // rotation of 90.
        int rotation;
        CameraPictureInfo info = inputData.getPictureInfo();
        if (info != null) {
            inputStageData.cameraInfo.isFrontCamera = info.isFrontCamera;
            inputStageData.cameraInfo.facing = info.facing;
            rotation = info.orientation;
        } else {
            inputStageData.cameraInfo.isFrontCamera = true;
            inputStageData.cameraInfo.facing = null;
            rotation = 90;
        }
        inputStageData.orientation = rotation;
        inputStageData.transformRotation = manager.transformHelper.getTransformRotation();

        inputStageData.contentRect.set(manager.transformHelper.getContentRect());

        inputStageData.displayRect.set(manager.transformHelper.getDisplayRect());

        inputStageData.detectData.rgbaData = manager.rgbaData;
        inputStageData.detectData.yuvData = manager.yuvData;
        inputStageData.detectData.rgbaReady = manager.rgbaData != null;
        // yuv counts as ready only when both the rgba and the yuv buffers are present.
        inputStageData.detectData.yuvReady = inputStageData.detectData.rgbaData != null && inputStageData.detectData.yuvData != null;
        // Each frame gets its own clone of the stored detector result; a failed clone only prints
        // the stack trace.
        if (null != inputData.getDetectorResult()) {
            try {
                inputStageData.detectData.detectorResult = (MTDetectorResult) inputData.getDetectorResult().clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        if (Logger.isEnabled()) {
            Logger.debug(TAG, "[MTHubReuseAI] image ai step 2 package data, use cache detect data:" + inputStageData.detectData.detectorResult);
        }

        TextureInputData textureInputData = inputStageData.textureData;
        // Matrices are cloned per frame, while the coordinate arrays are the shared defaults
        // passed by reference.
        textureInputData.textureMatrix = manager.transformHelper.getTextureMatrix().clone();
        textureInputData.rotation = manager.transformHelper.getTextureRotation();
        textureInputData.mirror = manager.transformHelper.getTextureMirror();
        textureInputData.vertexMatrix = manager.transformHelper.getVertexMatrix().clone();
        textureInputData.textureCoords = manager.textureCoords;
        textureInputData.vertexCoords = manager.vertexCoords;
        // A single texture id: the 2D texture of the input fbo that prepareBitmap filled.
        textureInputData.textureIds = new int[]{manager.inputFbo.getTexture().getTextureId()};
        textureInputData.textureTarget = GLES20.GL_TEXTURE_2D;
        textureInputData.textureSize.width = manager.transformHelper.getOutputWidth();
        textureInputData.textureSize.height = manager.transformHelper.getOutputHeight();
        textureInputData.cropRect.set(manager.transformHelper.getCropRect());

        // The frame is already a 2D texture in the input's own fbo: the producer skips its source
        // drawing and passes that fbo on to the render thread.
        container.processOnRenderThread = container.skipSourceProcess = true;//设置该数据由渲染线程处理
        container.supportRenderState = true;//设置该数据支持渲染状态的显示
        // Both fbo fields point at the input fbo, which frameInfoManager still owns and releases
        // on clear.
        container.outputFbo = container.fbo = manager.inputFbo;//设置fbo

        notifyStageData(container);
        // The dumper is told the frame ended only after the interrupters have seen the container.
        MTMediaDumpControl.getInstance().getDumper(1).onFrameEnd(container.inputData.frameIndex);
    }

    /**
     * The result bitmap is taken over and nulled on the container before the base handling, so the
     * base sees no bitmap and the engine keeps it for handleRefresh.
     */
    @Override
    public void onStageDataRendered(StageDataContainer container) {
        //cache bitmap
        if (null != container.resultBitmap) {
            cachedBitmap = container.resultBitmap;
            container.resultBitmap = null;
        }

        super.onStageDataRendered(container);
    }

    @Override
    public void onDrawSceneChanged(MTDrawScene mtDrawScene) {
    }

    @Override
    public void onDisplayRectChanged(RectF wRect, Rect hRect, AspectRatio ratio) {
    }

    @Override
    public void onMirrorChanged(boolean needFlip) {
    }

    @Override
    public String getTag() {
        return "ImageInputEngine";
    }

    /**
     * Only logs; it returns true for any orientation.
     */
    @Override
    public boolean onProcessOrientationChanged(int orientation) {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "new processOrientation:" + orientation);
        }
        return true;
    }

    /**
     * Per-engine frame state: the input fbo, the rgba and yuv detect data, transform state and the
     * flip flag, shared by prepareBitmap, packageStageData and the interrupters.
     */
    public static class FrameInfoManager extends BaseInput.BaseFrameInfoManager {
        private final ImageTransformHelper transformHelper = new ImageTransformHelper();
        /**
         * Default texture and vertex coordinates shared by reference with every packaged frame.
         */
        private final float[] textureCoords = ConstantValues.DEFAULT_TEXTURE_COORDS;
        private final float[] vertexCoords = ConstantValues.DEFAULT_VERTEX_COORDS;

        public MTFbo inputFbo;
        public MTRgbaData rgbaData;
        public MTRgbaData cacheRgbaData;
        private MTYuvData yuvData;
        //image default should flip
        private boolean needFlip = true;

        /**
         * Releases the input fbo and drops the rgba and yuv references; cacheRgbaData and needFlip
         * are left as they are.
         */
        @Override
        protected void clear() {
            if (null != inputFbo) {
                inputFbo.release();
                inputFbo = null;
            }
            if (null != rgbaData) {
                rgbaData = null;
            }

            if (null != yuvData) {
                yuvData = null;
            }
        }
    }


}
