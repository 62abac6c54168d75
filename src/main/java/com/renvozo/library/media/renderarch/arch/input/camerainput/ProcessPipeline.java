package com.renvozo.library.media.renderarch.arch.input.camerainput;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.renvozo.library.media.CustomTagNode;
import com.renvozo.library.media.FirstFrameTracker;
import com.renvozo.library.media.InputConfig;
import com.renvozo.library.media.RenderProducer;
import com.renvozo.library.media.SourceMipmapNode;
import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.MTCameraContainer;
import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.PictureInfo;
import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.media.camera.continuous.OnShutterFrameCapturedListener;
import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesCaptureObserver;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesFrameNotifyObserver;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesResetFirstFrameObserver;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesSizeChangedObserver;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesUiStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.MTCameraNodesSurfaceStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesActivityOrientationObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesBaseCameraStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesDeviceStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesDisplayRectObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesFrameCallbackObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesInputSourceObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesJpegPictureObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesUiStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesGroupObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.DetectData;
import com.renvozo.library.media.renderarch.arch.RenderPartnerLifecycleManager;
import com.renvozo.library.media.renderarch.arch.annotation.CameraThread;
import com.renvozo.library.media.renderarch.arch.annotation.EglEngineThread;
import com.renvozo.library.media.renderarch.arch.annotation.PrimaryThread;
import com.renvozo.library.media.renderarch.arch.annotation.RenderThread;
import com.renvozo.library.media.renderarch.arch.consumer.CameraConsumer;
import com.renvozo.library.media.renderarch.arch.consumer.ConsumerDispatcher;
import com.renvozo.library.media.renderarch.arch.consumer.RendererManager;
import com.renvozo.library.media.renderarch.arch.customlifecycle.MTCustomLifecycleEglEngine;
import com.renvozo.library.media.renderarch.arch.data.frame.MTDrawScene;
import com.renvozo.library.media.renderarch.arch.data.frame.MTRgbaData;
import com.renvozo.library.media.renderarch.arch.data.frame.innerstream.StageDataContainer;
import com.renvozo.library.media.renderarch.arch.eglengine.EglEngine;
import com.renvozo.library.media.renderarch.arch.eglengine.MTEngine;
import com.renvozo.library.media.renderarch.arch.eglengine.MTEngineProxy;
import com.renvozo.library.media.renderarch.arch.input.AbsRenderManager;
import com.renvozo.library.media.renderarch.arch.input.BaseInput;
import com.renvozo.library.media.renderarch.arch.listeners.MTErrorNotifier;
import com.renvozo.library.media.renderarch.arch.output.AbsTextureOutputReceiver;
import com.renvozo.library.media.renderarch.arch.producer.ProducerDetectDataType;
import com.renvozo.library.media.renderarch.arch.source.AbsBaseSource;
import com.renvozo.library.media.renderarch.arch.source.MediaController;
import com.renvozo.library.media.renderarch.arch.statistics.CameraReporter;
import com.renvozo.library.media.renderarch.config.MTHubType;
import com.renvozo.library.media.renderarch.gles.res.cache.MTFboSizeCacheWrap;
import com.renvozo.library.media.renderarch.util.ImageReaderUtil;
import com.renvozo.library.media.renderarch.util.MathUtils;
import com.renvozo.library.media.utils.dump.DumpArCoreCameraInfo;
import com.renvozo.library.media.utils.dump.DumpCameraInfo;
import com.renvozo.library.media.utils.dump.DumpInfoCallback;
import com.renvozo.library.media.utils.dump.DumpSourceInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Glues one camera source to the render chain: the input stage feeds the producer, which feeds the
 * consumer dispatcher, and every frame container is finally handed back to the input through W.
 * Node, lifecycle and camera callbacks arrive here and are forwarded to those stages, to the
 * active manager and to the capturer.
 */
public class ProcessPipeline extends AbsRenderManager implements InternalNodesUiStatusObserver,
        InternalNodesResetFirstFrameObserver, NodesUiStatusObserver, NodesDeviceStatusObserver,
        NodesActivityOrientationObserver, NodesDisplayRectObserver, NodesFrameCallbackObserver, InternalNodesFrameNotifyObserver, MTCameraNodesSurfaceStatusObserver, NodesInputSourceObserver, IProcessPipelineCameraProxy, NodesBaseCameraStatusObserver,
        NodesJpegPictureObserver, NodesGroupObserver {

    private final boolean activeOnCreate;
    private final boolean activeOnResume;
    private final RenderProducer producer;
    private final CameraConsumer consumerDispatcher;
    protected PipelineActiveManager activeManager;
    private final RenderPartnerLifecycleManager lifecycleManager;
    private final String name;
    private final String logTag;
    private String cameraName;
    @MTHubType
    private int hubType;
    private MTEngine engine;
    private CameraCapturer cameraCapturer;
    private MTErrorNotifierProxy errorProxy = new MTErrorNotifierProxy();
    private MTRenderFpsManager fpsManager;
    private MTErrorNotifier errorNotifier;
    private int orientation;
    private int deviceRotation;
    private int lastOrientation = -1;
    private int lastDeviceRotation;
    private PreviewSize previewSize;
    private PreviewSize sourcePreviewSize;
    private boolean detectPaused;
    private volatile BaseInput input;
    /**
     * Volatile because camera and capture callbacks write it while Q0 reads it.
     */
    private volatile boolean skipFirstFrameDetect = true;
    private final boolean skipFirstFrameEnabled;
    private float previewSizeScale = 1.0f;
    private boolean detectEnabled = true;
    private boolean useSharedContext;
    private AbsBaseSource currentSource;
    private SuperClassManager superClassManager = new SuperClassManager();
    private AtomicBoolean firstFrameReady = new AtomicBoolean();
    private AspectRatio aspectRatio;
    private final CustomTagNode customTagHolder = new CustomTagNode();
    private NodesServer nodesServer;
    private CameraInputEngine.CameraInputFrameFlowListener frameFlowListener;
    private SourceMipmapNode sourceMipmap;
    private final InputConfig sharedCache = new InputConfig();
    private final Object syncLock = new Object();
    /**
     * Runs on the EGL engine thread. Code 18 sent to the proxy triggers stopOnFatalError, so an
     * EGL error both calls j0 on the producer and halts the lifecycle.
     */
    private EglEngine.EGLErrorListener eglErrorListener = new EglEngine.EGLErrorListener() {
        @EglEngineThread
        @Override
        public void onError(int code, String message) {
            producer.j0();
            errorProxy.notifyError(18, "Share context error");
        }
    };
    private CameraRenderPenetrateHelper renderPenetrateHelper;
    private CameraCapturer.CaptureInfoProxy captureInfoProxy = new CameraCapturer.CaptureInfoProxy() {
        @Override
        public void a() {
            afterCaptureOpenEye();
        }

        @Override
        public int b() {
            return deviceRotation;
        }

        @Override
        public void c() {
            D3();
        }
    };

    protected ProcessPipeline(String name, Builder builder) {
        this.logTag = name + "_ProcessPipeline";
        this.name = name;
        this.cameraName = builder.cameraName;
        this.hubType = builder.hubType;
        this.cameraCapturer = new CameraCapturer(captureInfoProxy, builder.frameCapturedListener, this);
        this.errorNotifier = builder.errorNotifier;
        this.skipFirstFrameDetect = builder.skipFirstFrameDetect;
        this.skipFirstFrameEnabled = builder.skipFirstFrameEnabled;
        this.previewSizeScale = builder.previewScale;
        this.detectEnabled = builder.detectEnabled;
        // A default fps manager is built from the builder's listeners only when none was supplied.
        this.fpsManager = builder.fpsManager == null ? new MTRenderFpsManager.Builder().g(builder.fpsListener).h(builder.fpsUpdateListener).c() : builder.fpsManager;
        this.useSharedContext = builder.useSharedContext;
        this.activeOnCreate = builder.activeOnCreate;
        this.activeOnResume = builder.activeOnResume;
        if (builder.engine == null) {
            this.engine = new MTEngine.Builder().b();
        } else {
            this.engine = builder.engine;
            // A caller-supplied engine decides shared-context use itself; the value set with
            // Builder.r is overwritten.
            useSharedContext = this.engine.h();
        }
        // This is called from the constructor while currentSource is still null, so the lifecycle
        // manager always starts without an input. An override runs before subclass field
        // initialisers and must not depend on them.
        lifecycleManager = createLifecycleManager(engine, d5(builder.useCameraInput), hubType);
        producer = lifecycleManager.e();
        producer.e0(skipFirstFrameDetect);
        producer.c0(builder.enableTexture);

        consumerDispatcher = lifecycleManager.c();
        // The flag is stored in sharedCache, so a source bound later still receives it through
        // bindSource.
        A5(builder.fenceEnabled);
        engine.i(eglErrorListener);
        producer.setErrorNotifier(new MTErrorNotifier() {
            @Override
            public void notifyError(int mediaErr, String msg) {
                // Code 16 switches the lifecycle off here, before forwarding. The proxy then runs
                // stopOnFatalError for the same code, so lifecycleManager.j(false) runs twice.
                if (mediaErr == 16) {
                    lifecycleManager.j(false);
                    ImageReaderUtil.c(false);
                }
                errorProxy.notifyError(mediaErr, msg);
            }
        });

        if (builder.enableMipmap) {
            sourceMipmap = new SourceMipmapNode();
        }
        if (Logger.isEnabled()) {
            Logger.debug(logTag, "is enable source mipmap:" + builder.enableMipmap);
        }
        initFrameFlowListeners();
    }

    /**
     * Gives the active manager, which receives it in k5, access to private pipeline state and
     * stage calls.
     */
    public class SuperClassManager {

        public boolean a() {
            return detectEnabled;
        }

        public void b() {
            producer.k0();
        }

        public void c(boolean state) {
            lifecycleManager.k(state);
        }

        public void d() {
            previewSize = null;
        }

        public void e() {
            if (input != null) {
                input.C();
            }
            producer.C();
            consumerDispatcher.C();
        }

        public void f() {
            lifecycleManager.g();
            a5().d().a();
        }

        public void g(PreviewSize previewSize) {
            applyPreviewSize(previewSize);
        }

        public void h(int streamDataId) {
            input.e0(streamDataId);
            consumerDispatcher.M(streamDataId);
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "setOutputStreamDataId:" + streamDataId);
            }
        }

        public void i(PreviewSize previewSize, PictureSize pictureSize, float flip) {
            input.f0(previewSize, pictureSize, flip);
        }

        public void j(int streamDataId) {
            input.e0(streamDataId);
            input.j0(streamDataId);
            consumerDispatcher.M(streamDataId);
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "setStreamDataId:" + streamDataId);
            }
        }

        public void k() {
            updateSurfaceTextureSize();
        }

        public void l() {
            producer.q0();
        }
    }

    private void initFrameFlowListeners() {
        // The a, e and g callbacks of each stage report only through their own argument of
        // activeManager.v: the input engine uses the first, the producer the second and the
        // consumer the third, passing null in the others.
        frameFlowListener = new CameraInputEngine.CameraInputFrameFlowListener() {
            @Override
            public void a() {
                activeManager.v(true, null, null);
            }

            @Override
            public void e() {
                activeManager.v(false, null, null);
            }

            @Override
            public void g() {
                activeManager.v(true, null, null);
            }

            @Override
            @PrimaryThread
            public void b(final StageDataContainer container) {
            }

            @Override
            @PrimaryThread
            public void h(final int result, final StageDataContainer container) {
                // On success the container moves on to the producer. On any other result it goes
                // straight back to the input, so each container returns to the input exactly once.
                if (result == 0) {
                    producer.R(container);
                } else {
                    Logger.error(g5(), "CameraInputEngine frameFlowListener onFinish resultCode:" + result);
                    input.onStageDataRendered(container);
                }
            }

            @Override
            @PrimaryThread
            public void f(int result, StageDataContainer container, String tag) {
                // -2 means the frame was skipped, so the source is not notified
                if (result != -2) {
                    w5();
                }
                if (container != null) {
                    input.onStageDataRendered(container);
                }
                if (Logger.isEnabled() && !TextUtils.isEmpty(tag)) {
                    Logger.error(input.getTag(), tag);
                }
                s5(result, tag);
            }
        };
        producer.n(new RenderProducer.FrameDoneListener() {
            @Override
            public void a() {
                activeManager.v(null, true, null);
            }

            @Override
            public void e() {
                activeManager.v(null, false, null);
            }

            @Override
            public void g() {
                activeManager.v(null, true, null);
            }

            @Override
            @PrimaryThread
            public void d() {
                input.Q();
            }

            @Override
            @PrimaryThread
            public void h(int result, StageDataContainer container) {
                // On success the container is handed to the consumer, which finishes it later.
                // Otherwise the frame is finished here and the container is returned.
                if (result == 0) {
                    container.timer.stop("primary_total");
                    consumerDispatcher.r0(container);
                } else {
                    Logger.error(g5(), "Producer frameFlowListener onFinish resultCode:" + result);
                    notifyFrameFinished(result, container);
                    input.onStageDataRendered(container);
                }
            }

            @Override
            @PrimaryThread
            public void f(int result, StageDataContainer container, String tag) {
                if (container != null) {
                    notifyFrameFinished(result, container);
                    input.onStageDataRendered(container);
                }
                if (Logger.isEnabled() && !TextUtils.isEmpty(tag)) {
                    Logger.error(producer.getName(), tag);
                }
                t5(result, tag);
            }
        });
        consumerDispatcher.addFrameFlowListener(new ConsumerDispatcher.DetectDataListener() {
            @Override
            public void a() {
                activeManager.v(null, null, true);
            }

            @Override
            public void e() {
                activeManager.v(null, null, false);
            }

            @Override
            public void g() {
                activeManager.v(null, null, true);
            }

            @Override
            public void h(int result, StageDataContainer container) {
                if (result == 0) {
                    container.timer.stop("render_total");
                    container.timer.stop("one_frame_handle");
                    MTRenderFpsManager helper = fpsManager;
                    // FPS samples are recorded only after the first frame has been reported
                    // through G. x5 clears the flag again, so frames rendered before the first
                    // frame are not counted.
                    if (helper != null && firstFrameReady.get()) {
                        helper.o(container.f.d());
                    }
                }
                // Every consumer result, success or not, finishes the frame and returns the
                // container. This is the end of the chain.
                notifyFrameFinished(result, container);
                input.onStageDataRendered(container);
            }

            @Override
            public void f(int result, StageDataContainer container, String tag) {
                if (container != null) {
                    notifyFrameFinished(result, container);
                    input.onStageDataRendered(container);
                }
                if (Logger.isEnabled() && !TextUtils.isEmpty(tag)) {
                    Logger.error(consumerDispatcher.w(), tag);
                }
                r5(result, tag);
            }

            @Override
            public void c(DetectData result, boolean hasConsumer) {
                // Detect data that no consumer took is passed back to the producer.
                if (!hasConsumer) {
                    producer.P(result);
                }
            }
        });
    }

    private void applyOrientation(int orientation) {
        this.orientation = orientation;
        a5().d().b(orientation);
    }

    private void applyPreviewSize(PreviewSize size) {
        sourcePreviewSize = size;
    }

    /**
     * producer.N and consumerDispatcher.q0 run together under syncLock. X4 exposes the same lock
     * so that other code can serialise with this pair.
     */
    private void notifyFrameFinished(int result, StageDataContainer container) {
        synchronized (syncLock) {
            producer.onImageAvailable(result, container);
            consumerDispatcher.q0();
        }
    }

    @CameraThread
    private void handleCameraFrame(byte[] data, int width, int height) {
        producer.Y(data, width, height);
    }

    private void stopOnFatalError() {
        lifecycleManager.j(false);
        AbsBaseSource source = currentSource;
        if (source != null) {
            source.u0();
        }
    }

    private void afterCaptureOpenEye() {
        if (Logger.isEnabled()) {
            Logger.debug(g5(), "afterCaptureOpenEye,reset mSkipFirstFrameDetect to false");
        }
        if (skipFirstFrameEnabled) {
            skipFirstFrameDetect = false;
        }
    }

    public CameraCapturer.CaptureInfoProxy G4() {
        return captureInfoProxy;
    }

    /**
     * Recomputes the texture size from the source preview size and the current scale. The cast
     * truncates, so a 1001 wide source at scale 0.75 gives 750 before MathUtils.a is applied.
     * Returns true, resizes the input and notifies size observers only when the result differs
     * from the last applied size. Nothing happens while no source preview size has been set. When
     * the size changes, input must already be bound.
     */
    private boolean updateSurfaceTextureSize() {
        if (Logger.isEnabled()) {
            Logger.debug(g5(), "Set preview size scale to " + previewSizeScale);
        }
        if (sourcePreviewSize != null) {
            int newWidth = MathUtils.a((int) (sourcePreviewSize.width * previewSizeScale));
            int newHeight = MathUtils.a((int) (sourcePreviewSize.height * previewSizeScale));
            if (previewSize == null || previewSize.width != newWidth || previewSize.height != newHeight) {
                Logger.debug(g5(), "[PreviewSizeStrategy]Set surface texture size: " + newWidth + "x" + newHeight);
                input.onSurfaceSizeChanged(newWidth, newHeight);
                // previewSize caches the last size pushed to the input. SuperClassManager.d clears
                // it so that the next call pushes the size again even if it is unchanged.
                previewSize = new PreviewSize(newWidth, newHeight);
                if (Z4() != null) {
                    ArrayList<NodesObserver> list = Z4().n();
                    for (int i = 0; i < list.size(); i++) {
                        if(list.get(i) instanceof InternalNodesSizeChangedObserver) {
                            ((InternalNodesSizeChangedObserver) list.get(i)).b2(previewSize);
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when the same source is bound again. The source's S() must return a BaseInput,
     * otherwise the cast throws.
     */
    private void bindSource(AbsBaseSource source) {
        if (currentSource != source) {
            currentSource = source;
            // 配置更新
            BaseInput input = (BaseInput) source.S();
            // Values set through A5 or E before any input existed are applied first, so the new
            // input starts with the current flip and size.
            sharedCache.applyTo(input);
            // 生命周期更新
            lifecycleManager.h(input);
            a5().f(input);
            input.i0(fpsManager.a());
            input.c0(detectEnabled);
            // The volatile field is assigned last, so a thread that reads it sees an input that is
            // already configured.
            this.input = input;
        }
    }

    public AbsBaseSource P4() {
        return currentSource;
    }

    @RenderThread
    public Pair<MTRgbaData, Object> S4() {
        return consumerDispatcher.u0();
    }

    /**
     * The lock guarding notifyFrameFinished. Hold it to avoid interleaving with frame completion.
     */
    public Object X4() {
        return syncLock;
    }

    public MTEngineProxy Y4() {
        return engine;
    }

    public NodesServer Z4() {
        return nodesServer;
    }

    /**
     * The helper is built once from whatever input is current at the first call, which may be null
     * if orientation is applied before a source is bound. bindSource hands later inputs to it
     * through f.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public CameraRenderPenetrateHelper a5() {
        if (renderPenetrateHelper == null) {
            renderPenetrateHelper = new CameraRenderPenetrateHelper(input, producer, consumerDispatcher);
        }
        return renderPenetrateHelper;
    }

    public PipelineActiveManager b5() {
        return activeManager;
    }

    public float c5() {
        return previewSizeScale;
    }

    /**
     * 0 when camera input is used, 1 otherwise.
     */
    @ProducerDetectDataType
    protected int d5(boolean useCameraInput) {
        if (useCameraInput)
            return 0;
        return 1;
    }

    public RenderPartnerLifecycleManager e5() {
        return lifecycleManager;
    }

    public SuperClassManager f5() {
        return superClassManager;
    }

    @Override
    public void A() {

    }

    /**
     * The last device rotation is stored and the process orientation recomputed from it.
     */
    @Override
    public void C(int degree) {
        this.deviceRotation = degree;
        lastDeviceRotation = degree;
        F5();
    }

    /**
     * The value is kept in sharedCache for inputs bound later and pushed to the current input if
     * one exists. The volatile field is read once, so the null check and the call use the same
     * input.
     */
    public void A5(boolean flip) {
        sharedCache.setFlipped(flip);
        BaseInput in = this.input;
        if (in != null) {
            in.d0(flip);
        }
    }

    public void B5(boolean enable) {
        if (Logger.isEnabled()) {
            Logger.debug(logTag, "setEnableUseFenceInSharedContext:" + enable);
        }
        consumerDispatcher.p0(enable);
        producer.W(enable);
    }

    public void C5(boolean value) {
        detectPaused = value;
    }

    /**
     * Requires a bound source, because currentSource is dereferenced for every matching observer.
     */
    protected void D3() {
        if (Z4() != null) {
            ArrayList<NodesObserver> list = Z4().n();
            for (int i = 0; i < list.size(); i++) {
                if(list.get(i) instanceof InternalNodesCaptureObserver) {
                    ((InternalNodesCaptureObserver) list.get(i)).x0(currentSource.X());
                }
            }
        }
    }

    /**
     * The new scale takes effect only once a source preview size is known. Until then,
     * SuperClassManager.k applies it later.
     */
    @MainThread
    public void D5(float scale) {
        if (Logger.isEnabled()) {
            Logger.debug(g5(), "[PreviewSizeStrategy]setPreviewSizeScale scale: " + scale);
        }
        previewSizeScale = scale;
        updateSurfaceTextureSize();
    }

    /**
     * Same pattern as A5: the size is cached for future inputs and applied to the current one.
     */
    @Override
    public void E(int width, int height) {
        sharedCache.setSize(width, height);
        BaseInput in = this.input;
        if (in != null) {
            in.Z(width, height);
        }
    }

    @Override
    public void E2(MTCameraContainer container) {
        if (activeOnResume) {
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "active on resume");
            }
            activeManager.g(true, 0);
        }
    }

    public void E5(RendererManager.Renderer... renderers) {
        consumerDispatcher.e0(renderers);
    }

    /**
     * While lastOrientation is -1, the process orientation is the device rotation plus 90, wrapped
     * to 0..359. For example, a rotation of 270 gives 0 and a rotation of 90 gives 180.
     */
    public void F5() {
        final int orientation;
        if (lastOrientation == -1) {
            orientation = (deviceRotation + 90) % 360;
            if (Logger.isEnabled()) {
                Logger.debug(g5(), "Update process orientationA: " + orientation);
            }
        } else {
            orientation = (lastOrientation + 90) % 360;
            if (Logger.isEnabled()) {
                Logger.debug(g5(), "Update process orientationB: " + orientation);
            }
        }
        applyOrientation(orientation);
    }

    @Override
    public void F() {

    }

    /**
     * After the first frame the producer's skip flag is forced to false, whatever
     * skipFirstFrameDetect holds, and fps sampling starts.
     */
    @Override
    public void G() {
        if (Logger.isEnabled()) {
            Logger.debug(g5(), "onFirstFrameAvailable");
        }
        producer.e0(false);
        firstFrameReady.set(true);
        FirstFrameTracker.a();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void g2(MTRenderFpsManager.OnFpsUpdateListener listener) {
        if (fpsManager != null) {
            fpsManager.c(listener);
        }
    }

    protected String g5() {
        return logTag;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void i2(MTRenderFpsManager.OnFpsUpdateListener listener) {
        if (fpsManager != null) {
            fpsManager.d(listener);
        }
    }

    @Override
    public void i3() {
        if (fpsManager != null) {
            fpsManager.k();
        }
    }

    /**
     * The input, producer and consumer are all deactivated through o(false) before the new source
     * is bound.
     */
    @Override
    public void i4(AbsBaseSource newSource) {
        if (input != null) {
            input.o(false);
        }
        producer.o(false);
        consumerDispatcher.o(false);
        cameraCapturer.f5();
        bindSource(newSource);
    }

    @Override
    public void j(OnShutterFrameCapturedListener listener) {
        cameraCapturer.a5(listener);
    }

    public void j5(String ext) {
        customTagHolder.Y4(ext);
    }

    @Override
    public void k(int percent) {

    }

    /**
     * activeManager stays null until this runs, and the lifecycle and frame callbacks dereference
     * it. It receives nodesServer as it is at call time, which is null if e3 has not run yet.
     */
    public void k5(MediaController mediaController) {
        activeManager = new PipelineActiveManager(name, f5(), engine, mediaController, cameraName, hubType, useSharedContext, new PipelineActiveManager.ActiveStatusChangeListener() {
            @Override
            public void a() {}

            // Whenever the active manager reports b, the first frame flag and the fps state are
            // reset.
            @Override
            public void b() {
                x5();
            }
        }, nodesServer);
    }

    public void l2(AbsTextureOutputReceiver receiver) {
        consumerDispatcher.b0(receiver);
    }

    /**
     * The callback runs whenever a source exists, even if sourceInfo or previewSize is null, in
     * which case the scale and texture size are not added. If both camera and ARCore JSON exist,
     * the ARCore one receives the fields. JSON errors are printed and ignored.
     */
    public void L3(DumpInfoCallback callback) {
        AbsBaseSource source = currentSource;
        if (source != null && callback != null) {
            DumpSourceInfo sourceInfo = source.j();
            if (sourceInfo != null && previewSize != null) {
                DumpCameraInfo cameraInfo = sourceInfo.cameraInfo;
                JSONObject dumpJson = null;
                if (cameraInfo != null) {
                    dumpJson = cameraInfo.json;
                }
                DumpArCoreCameraInfo arCoreCameraInfo = sourceInfo.arCoreCameraInfo;
                if (arCoreCameraInfo != null && arCoreCameraInfo.json != null) {
                    dumpJson = arCoreCameraInfo.json;
                }
                if (dumpJson != null) {
                    try {
                        dumpJson.put("CurrentPreviewScale", previewSizeScale);
                        dumpJson.put("CurrentTextureSize", previewSize.width + "x" + previewSize.height);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            callback.onDumpInfo(sourceInfo);
        }
    }

    /**
     * True while lifecycleManager.f() is false.
     */
    @Override
    public boolean r3() {
        return !lifecycleManager.f();
    }

    @Override
    public void d() {
        P4().A0();
    }

    @Override
    public void f() {
        P4().i1();
    }

    @Override
    public void h() {
        P4().i2();
    }

    @Override
    public void m() {
        P4().g2();
    }

    @Override
    public void t() {

    }

    /**
     * The engine is given the shared-context choice before activation on create. m3 and N3 form a
     * pair gated by activeOnCreate, and E2 and M0 a pair gated by activeOnResume.
     */
    @Override
    public void m3(MTCameraContainer container, Bundle savedInstanceState) {
        engine.g(useSharedContext);
        if (activeOnCreate) {
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "active on create");
            }
            activeManager.g(true, 0);
        }
    }

    @Override
    public void n(RectF base, Rect viewPort, AspectRatio ratio) {
        input.onDisplayRectChanged(base, viewPort, ratio);
    }

    @Override
    public void o() {
        if (Logger.isEnabled()) {
            Logger.debug(g5(), "onCameraClosed,reset mSkipFirstFrameDetect to true");
        }
        if (skipFirstFrameEnabled) {
            skipFirstFrameDetect = true;
        }
    }

    @Override
    public MTFboSizeCacheWrap o0() {
        return input.N();
    }

    @Override
    public void p1(String filterId) {

    }

    @Override
    public void P(@NonNull AspectRatio aspectRatio, @NonNull AspectRatio oldAspectRatio) {
        if (Logger.isEnabled()) {
            Logger.debug(g5(), "beforeAspectRatioChanged,reset mSkipFirstFrameDetect to true");
        }
        if (skipFirstFrameEnabled) {
            skipFirstFrameDetect = true;
        }
    }

    @Override
    public void P3(@NonNull MTCamera camera) {

    }

    /**
     * Pushes the current skip flag to the producer. The flag is set to true on camera close,
     * before an aspect ratio change and before a camera switch, and set to false after a capture,
     * a picture or the open eye step, but only when skipFirstFrameEnabled.
     */
    @Override
    public void Q0() {
        if (Logger.isEnabled()) {
            Logger.debug(g5(), "onResetFirstFrame, skip first frame detect: " + skipFirstFrameDetect);
        }
        producer.e0(skipFirstFrameDetect);
    }

    @Override
    public void Q2(@NonNull List<Nodes> list) {
        list.add(cameraCapturer);
    }

    @Override
    public void R2(MTCameraContainer container) {

    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void X(OnFrameCapturedListener listener) {
        cameraCapturer.b5(listener);
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public OnFrameCapturedListener S() {
        return cameraCapturer.Y4();
    }

    @Override
    public void S2() {
        if (fpsManager != null) {
            fpsManager.l();
        }
    }

    @Override
    public void T4(MTCameraContainer container) {

    }

    /**
     * Every cached input that is a BaseInput is given this pipeline's frame flow listener and
     * producer again before the new source is bound. Inputs of other types are skipped.
     */
    @Override
    public void X2(AbsBaseSource newSource,
                   Map<String, AbsBaseSource> cachedSources) {
        for (Map.Entry<String, AbsBaseSource> entry : cachedSources.entrySet()) {
            if (entry.getValue().S() instanceof BaseInput) {
                BaseInput previousIn = (BaseInput) entry.getValue().S();
                previousIn.n(frameFlowListener);
                previousIn.h0(producer);
            }
        }
        bindSource(newSource);
    }

    @Override
    public void Z0(MTCameraContainer container, Bundle outState) {

    }

    @Override
    public void a1(MTCameraContainer container) {

    }

    /**
     * Teardown. cameraCapturer is null afterwards, so j, X, S and Q2 must not be called after
     * this. The EGL listener registered with engine.i in the constructor is passed back to
     * engine.k here, and the nodes server given to the engine in e3 is replaced with null.
     */
    @Override
    public void a2(MTCameraContainer container) {
        activeManager.u();
        cameraCapturer = null;
        errorNotifier = null;
        if (fpsManager != null) {
            fpsManager.j();
        }
        consumerDispatcher.z0();
        // Cleared after j has run on it. The fps callbacks check for null, so they become no-ops
        // from here on.
        fpsManager = null;
        producer.f0();
        engine.d(null);
        engine.k(eglErrorListener);
    }

    @Override
    public void a4(MTCameraContainer container) {

    }

    @Override
    public void x3(@NonNull MTCamera camera) {
        if (Logger.isEnabled()) {
            Logger.debug(g5(), "afterTakePicture,reset mSkipFirstFrameDetect to false");
        }
        if (skipFirstFrameEnabled) {
            skipFirstFrameDetect = false;
        }
    }

    public void x5() {
        firstFrameReady.set(false);
        if (fpsManager != null) {
            fpsManager.n();
        }
    }

    @RenderThread
    public void N2() {
        consumerDispatcher.q0();
    }

    @Override
    public void N3(MTCameraContainer container) {
        if (activeOnCreate) {
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "inactive on destory");
            }
            // The third argument is false here and true in M0. This is the only difference from
            // the pause path.
            activeManager.q(true, 0, false);
        }
        engine.p();
    }

    @Override
    public void M0(MTCameraContainer container) {
        if (activeOnResume) {
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "inactive on pause");
            }
            activeManager.q(true, 0, true);
        }
    }

    @Override
    public void e2(@NonNull AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    @Override
    public void M(String path) {

    }

    @Override
    public boolean J3() {
        return true;
    }

    @Override
    public void r2(@NonNull MTCamera camera, PictureInfo pictureInfo) {

    }

    /**
     * The same server is handed to the consumer, producer, engine and lifecycle manager, and the
     * custom tag node, the optional mipmap node and, if it is a Nodes, the lifecycle manager are
     * registered with it.
     */
    @Override
    public void bindServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
        consumerDispatcher.O(nodesServer);
        producer.setNodesServer(this.nodesServer);
        engine.d(nodesServer);
        lifecycleManager.i(nodesServer);
        nodesServer.addNodes(customTagHolder);
        if (sourceMipmap != null) {
            nodesServer.addNodes(sourceMipmap);
        }
        if (lifecycleManager instanceof Nodes) {
            ((Nodes) lifecycleManager).bindServer(nodesServer);
            nodesServer.addNodes((Nodes) lifecycleManager);
        }
    }

    @Override
    public void x2(MTCameraContainer container) {

    }

    @Override
    public void y1() {
        if (Logger.isEnabled()) {
            Logger.debug(g5(), "afterCaptureFrame,reset mSkipFirstFrameDetect to false");
        }
        if (skipFirstFrameEnabled) {
            skipFirstFrameDetect = false;
        }
    }

    public void y5() {
        input.onInputReset();
    }

    @Override
    public void q() {
        if (Logger.isEnabled()) {
            Logger.debug(g5(), "beforeSwitchCamera,reset mSkipFirstFrameDetect to true");
        }
        if (skipFirstFrameEnabled) {
            skipFirstFrameDetect = true;
        }
    }

    @Override
    public void e4(MTCameraContainer container, Bundle savedInstanceState) {
        activeManager.t();
        consumerDispatcher.x0();
        attachCustomLifecycle();
    }

    private void attachCustomLifecycle() {
        if (engine instanceof MTCustomLifecycleEglEngine) {
            ((MTCustomLifecycleEglEngine) engine).r(null, producer, errorProxy);
        }
    }

    @Override
    public void l3(MTCameraContainer container, Bundle savedInstanceState) {

    }

    @Override
    public void J1(MTCameraContainer container, Bundle thisBundle) {

    }

    protected RenderPartnerLifecycleManager createLifecycleManager(MTEngine engine, @ProducerDetectDataType int detectDataType, @MTHubType int hubType) {
        return new RenderPartnerLifecycleManager(name, engine, detectDataType,
                currentSource == null ? null : currentSource.S(), hubType);
    }

    @Override
    public void t0(MTCameraContainer container, Bundle thisBundle) {

    }

    @Override
    public void t2(MTCameraContainer container) {

    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void z5(MTDrawScene drawScene) {
        input.onDrawSceneChanged(drawScene);
    }

    @Override
    public void r1() {

    }

    @Override
    public void K1() {
    }

    @Override
    public void l4(@NonNull MTCamera camera) {
    }

    public void K2(boolean recordRgba, Boolean allowDetect) {
        if (Logger.isEnabled()) {
            Logger.debug(g5(), "[ColorCorrect]changeKeepPreviewRGBA:" + recordRgba + ",keepFaceDetect:" + allowDetect);
        }
        consumerDispatcher.d0(recordRgba, allowDetect);
    }

    @Override
    public void q3(RectF frameRect, boolean flipEnable, Rect previewRect, boolean previewFlipEnable, Rect drawRegion) {

    }

    @PrimaryThread
    protected void s5(int operationResult, String description) {
    }

    @PrimaryThread
    protected void t5(int operationResult, String description) {
    }

    @RenderThread
    protected void r5(int operationResult, String description) {
    }

    /**
     * Requires a bound source. Called for every input stage finish except a result of -2.
     */
    protected void w5() {
        currentSource.S0();
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface OrientationModeEnum {

    }

    public boolean K4() {
        return detectEnabled;
    }

    @RenderThread
    public void p5(OnLastFrameCallback callback) {
        consumerDispatcher.a0(callback);
    }

    public void u5(AbsTextureOutputReceiver receiver) {
        consumerDispatcher.c0(receiver, true);
    }

    public void v5(AbsTextureOutputReceiver receiver) {
        consumerDispatcher.c0(receiver, false);
    }

    /**
     * Raw camera frames arrive on the camera thread and go straight to the producer.
     */
    @Override
    @CameraThread
    public void w(byte[] data, int width, int height) {
        handleCameraFrame(data, width, height);
    }

    public interface OnLastFrameCallback {
        @RenderThread
        void a(MTRgbaData rgbaData, Object data);
    }

    public static class Builder {
        private MTEngine engine;
        private MTRenderFpsManager fpsManager;
        private OnFrameCapturedListener frameCapturedListener;
        private MTRenderFpsManager.OnFpsUpdateListener fpsUpdateListener;
        private MTRenderFpsManager.OnFpsUpdateListener fpsListener;
        private String cameraName;
        @MTHubType
        private int hubType;
        private MTErrorNotifier errorNotifier;
        private boolean imageMode;
        private float previewScale = 1.0f;
        private boolean detectEnabled = true;
        private boolean useCameraInput = true;
        private boolean useSharedContext = true;
        private boolean fenceEnabled = true;
        private boolean skipFirstFrameEnabled = true;
        private boolean skipFirstFrameDetect = true;
        protected boolean activeOnCreate = true;
        protected boolean activeOnResume = true;
        protected boolean enableMipmap = false;
        private boolean enableTexture = true;

        /**
         * Image mode builds an ImageProcessPipeline. Otherwise the name gives the log tag
         * "CameraHub-_ProcessPipeline".
         */
        public ProcessPipeline c() {
            if (imageMode) {
                return new ImageProcessPipeline(this);
            } else {
                return new ProcessPipeline("CameraHub-", this);
            }
        }

        public Builder r(boolean useSharedContext) {
            this.useSharedContext = useSharedContext;
            return this;
        }

        public Builder s(boolean detectEnabled) {
            this.detectEnabled = detectEnabled;
            return this;
        }

        public Builder t(boolean use) {
            this.useCameraInput = use;
            return this;
        }

        public Builder u(boolean enableMipmap) {
            this.enableMipmap = enableMipmap;
            return this;
        }

        public Builder v(String name) {
            this.cameraName = name;
            return this;
        }

        public Builder w(@MTHubType int hubType) {
            this.hubType = hubType;
            return this;
        }

        public Builder x(boolean imageMode) {
            this.imageMode = imageMode;
            return this;
        }

        public Builder y(boolean enable) {
            this.skipFirstFrameEnabled = enable;
            return this;
        }

        public Builder z(boolean active) {
            this.activeOnCreate = active;
            return this;
        }

        public Builder A(boolean active) {
            this.activeOnResume = active;
            return this;
        }

        public Builder B(MTEngine engine) {
            this.engine = engine;
            return this;
        }

        public Builder C(OnFrameCapturedListener listener) {
            this.frameCapturedListener = listener;
            return this;
        }

        public Builder D(MTRenderFpsManager fpsManager) {
            this.fpsManager = fpsManager;
            return this;
        }

        public Builder E(boolean state) {
            this.skipFirstFrameDetect = state;
            return this;
        }
    }

    /**
     * Every error is forwarded to errorNotifier each time it occurs, but each code is sent to
     * CameraReporter only once per pipeline instance. Codes 16 and 18 also stop the pipeline
     * before anything is forwarded. Once a2 has cleared errorNotifier, errors are still reported
     * but no longer forwarded.
     */
    private class MTErrorNotifierProxy implements MTErrorNotifier {

        private final Set<Integer> reportedErrorCodes = new HashSet<>();

        @Override
        public void notifyError(int mediaErr, String msg) {
            if (Logger.isEnabled()) {
                Logger.error(g5(), "MTErrorNotifierProxy notifyError code:" + mediaErr);
            }
            if (mediaErr == 16
                    || mediaErr == 18) {
                stopOnFatalError();
            }
            if (errorNotifier != null) {
                errorNotifier.notifyError(mediaErr, msg);
            }
            // Repeated errors with a code already in the set are not reported again, so the report
            // counts distinct codes, not occurrences.
            if (!reportedErrorCodes.contains(mediaErr)) {
                reportedErrorCodes.add(mediaErr);
                CameraReporter.d().f(mediaErr);
            }
        }
    }
}
