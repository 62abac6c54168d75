package com.renvozo.library.media.renderarch.arch.input;

import android.graphics.Rect;
import android.graphics.RectF;

import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.RenderProducer;
import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.media.renderarch.gles.res.cache.MTFboSizeCacheWrap;
import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;
import com.renvozo.library.media.renderarch.util.MTSize;
import com.renvozo.library.media.renderarch.arch.data.frame.MTDrawScene;
import com.renvozo.library.media.renderarch.arch.data.frame.innerstream.StageDataContainer;
import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineProviderInternal;
import com.renvozo.library.media.renderarch.arch.listeners.MTErrorNotifier;
import com.renvozo.library.media.renderarch.config.MTHubType;
import com.renvozo.library.media.renderarch.gles.res.cache.MTFboTextureCacheOneByOneImpl;

/**
 * The first stage of a pipeline: an input (camera, image, external frames) that packages each frame of
 * its source into a stage container on its engine thread and hands it on to its frame-flow listeners.
 * Its per-frame state is kept in a frame-info manager of the input's own kind.
 */
public abstract class BaseInput<T extends BaseInput.BaseFrameInfoManager> extends AbsInput {
    /** The frame type an input sends its packaged frames under. */
    public static final int FRAME_TYPE_INPUT = 0;

    protected final int dispatcherId;
    @MTHubType
    protected final int hubType;
    protected final T frameInfoManager;
    private final MTFboTextureCacheOneByOneImpl fboCache = new MTFboTextureCacheOneByOneImpl();
    private MTErrorNotifier errorNotifier;
    /** The stream the input's frames belong to, and the one the outputs take (see ProcessPipeline.SuperClassManager). */
    protected volatile int streamDataId = -1;
    protected volatile int outputStreamDataId = -1;
    protected volatile boolean detectEnabled = true;
    protected volatile int maxFps;
    protected RenderProducer producer;
    protected final MTSize surfaceSize = new MTSize();

    protected BaseInput(EglEngineProviderInternal eglEngineProvider, int dispatcherId, T frameInfoManager,
                        @MTHubType int hubType) {
        super(eglEngineProvider);
        this.dispatcherId = dispatcherId;
        this.frameInfoManager = frameInfoManager;
        this.hubType = hubType;
    }

    public abstract String getTag();

    /** The framebuffers this input draws its frames into. */
    public MTFboTextureCacheOneByOneImpl getFboCache() {
        return fboCache;
    }

    public void setErrorNotifier(MTErrorNotifier errorNotifier) {
        this.errorNotifier = errorNotifier;
    }

    protected void notifyError(int code, Throwable cause, String message) {
        MTErrorNotifier notifier = errorNotifier;
        if (notifier != null) {
            notifier.notifyError(code, cause == null ? message : message + ": " + cause);
        }
    }

    /** Runs task on the input's thread; false when it could not be posted. */
    public boolean postTask(Runnable task) {
        return eglEngineProvider.post(task);
    }

    /** Runs task on the render thread: the input's engine thread. */
    public boolean postRenderTask(Runnable task) {
        return eglEngineProvider.post(task);
    }

    public void queueTask(Runnable task) {
        queueTask(task, false);
    }

    /** Runs task on the input's thread; sync waits for it (unless called on that thread, where it runs now). */
    public void queueTask(Runnable task, boolean sync) {
        executeTaskOrdered(task, sync);
    }

    @Override
    protected void onPrepare() {
        onEngineCreated();
    }

    @Override
    protected void onStart() {
        onEngineStarted();
    }

    @Override
    public void postStop(final Runnable runnable, boolean synchronize) {
        super.postStop(new Runnable() {
            @Override
            public void run() {
                onEngineStopped();
                if (runnable != null) {
                    runnable.run();
                }
            }
        }, synchronize);
    }

    protected void onEngineCreated() {
    }

    protected void onEngineStarted() {
    }

    protected void onEngineStopped() {
    }

    /** Frees the frame state and the cached framebuffers, on the engine thread. */
    @Override
    protected void onRelease() {
        frameInfoManager.clear();
        fboCache.clear();
    }

    /** Asks for one more frame: it is packaged and sent on the render thread. */
    public void requestRender() {
        postRenderTask(new Runnable() {
            @Override
            public void run() {
                handleRefresh();
            }
        });
    }

    /** Packages a frame of the current input and sends it on. */
    protected void handleRefresh() {
        StageDataContainer container = new StageDataContainer();
        latchFrame(container);
        packageStageData(container);
        sendFrame(FRAME_TYPE_INPUT, container);
    }

    /** Whether the render rate of this input is held to the pipeline's frame rate. */
    protected boolean needRenderFpsControl() {
        return true;
    }

    /** Takes the source's newest frame before it is packaged into container (an input fed through a SurfaceTexture latches it here). */
    public void latchFrame(StageDataContainer container) {
    }

    /** Fills container with the current frame. */
    protected abstract void packageStageData(StageDataContainer container);

    /** The container of a frame that went through the pipeline comes back here; the input's own FBO stays its own. */
    public void onStageDataRendered(StageDataContainer container) {
    }

    /** Takes the frame's framebuffer off container and gives it back to the input's cache, on the engine thread. */
    protected void recycleFrameFbo(StageDataContainer container) {
        final MTFbo fbo = container.fbo != null ? container.fbo : container.outputFbo;
        container.fbo = null;
        container.outputFbo = null;
        if (fbo == null) {
            return;
        }
        if (eglEngineProvider.isCurrentThread()) {
            fboCache.recycle(fbo);
        } else {
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    fboCache.recycle(fbo);
                }
            });
        }
    }

    public void setStreamDataId(int streamDataId) {
        this.streamDataId = streamDataId;
    }

    public void setOutputStreamDataId(int outputStreamDataId) {
        this.outputStreamDataId = outputStreamDataId;
    }

    public void setDetectEnabled(boolean detectEnabled) {
        this.detectEnabled = detectEnabled;
    }

    /** The render rate the input holds its frames to (0: as the source gives them). */
    public void setMaxFps(int maxFps) {
        this.maxFps = maxFps;
    }

    /** The producer the input's frames go to. */
    public void setProducer(RenderProducer producer) {
        this.producer = producer;
    }

    /** The camera's preview and picture sizes and the render scale, for inputs that follow a camera. */
    public void onCameraSizeChanged(PreviewSize previewSize, PictureSize pictureSize, float scale) {
    }

    /** The producer finished the input's last frame. */
    public void onProducerFrameDone() {
    }

    /** The size of the framebuffers the input draws into. */
    public MTFboSizeCacheWrap getFboSize() {
        return new MTFboSizeCacheWrap(surfaceSize.width, surfaceSize.height);
    }

    public void applyFlip(boolean flipped) {
        onMirrorChanged(flipped);
    }

    public void applySize(int width, int height) {
        onInputSizeChanged(width, height);
    }

    public abstract void onSurfaceSizeChanged(int width, int height);

    public abstract void onInputSizeChanged(int width, int height);

    public abstract void onInputReset();

    public abstract void onDrawSceneChanged(MTDrawScene drawScene);

    public abstract void onDisplayRectChanged(RectF base, Rect viewPort, AspectRatio ratio);

    public abstract void onMirrorChanged(boolean needFlip);

    /** Returns whether the input takes the new process orientation. */
    public abstract boolean onProcessOrientationChanged(int orientation);

    /** The per-frame state of an input: which input and how many frames it has sent. */
    public abstract static class BaseFrameInfoManager {
        public int inputId;
        public long frameIndex;

        /** Drops the frame state (and the input's framebuffer). */
        protected abstract void clear();
    }
}
