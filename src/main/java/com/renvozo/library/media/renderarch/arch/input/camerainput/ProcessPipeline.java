/*
 * Connects one camera source to a render chain of three stages: the source's input, a producer and
 * a consumer dispatcher, both obtained from a RenderPartnerLifecycleManager built in the
 * constructor. A frame container moves forward only when a stage reports result 0. On any other
 * result or a drop it is returned to the input through onStageDataRendered, and after the producer
 * stage it first passes through notifyFrameFinished. Several callbacks dereference activeManager,
 * so setMediaController has to run before them. bindServer hands the nodes server to every stage,
 * and onInputSourceCreated or onInputSourceChanged binds the source whose input receives frames.
 * The skip-first-frame flag, the first-frame flag and the preview sizes are shared between the
 * camera callbacks, the frame listeners and the size logic.
 */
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
import com.renvozo.library.media.FrameSource;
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
import com.renvozo.library.media.renderarch.arch.input.AbsInput;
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
 * consumer dispatcher, and every frame container is finally handed back to the input through
 * onStageDataRendered.
 * Node, lifecycle and camera callbacks arrive here and are forwarded to those stages, to the
 * active manager and to the capturer.
 */
public class ProcessPipeline extends AbsRenderManager implements InternalNodesUiStatusObserver,
        InternalNodesResetFirstFrameObserver, NodesUiStatusObserver, NodesDeviceStatusObserver,
        NodesActivityOrientationObserver, NodesDisplayRectObserver, NodesFrameCallbackObserver, InternalNodesFrameNotifyObserver, MTCameraNodesSurfaceStatusObserver, NodesInputSourceObserver, IProcessPipelineCameraProxy, NodesBaseCameraStatusObserver,
        NodesJpegPictureObserver, NodesGroupObserver {

    /**
     * Copied from the builder (default true). It decides whether onCreate activates the pipeline
     * and whether onDestroy deactivates it.
     */
    private final boolean activeOnCreate;
    /**
     * Copied from the builder (default true). It decides whether onResume activates the pipeline
     * and whether onPause deactivates it.
     */
    private final boolean activeOnResume;
    /**
     * Comes from lifecycleManager.getProducer() and stays the same for the life of the pipeline.
     * Frames reach it from the input listener, and it hands them on to consumerDispatcher.
     */
    private final RenderProducer producer;
    /**
     * Comes from lifecycleManager.getConsumer(). It renders the frames the producer sends, and its
     * results end the trip of each container.
     */
    private final CameraConsumer consumerDispatcher;
    protected PipelineActiveManager activeManager;
    /**
     * Built by createLifecycleManager while currentSource is still null, so it receives no input
     * at first. bindSource supplies the input later through setInput.
     */
    private final RenderPartnerLifecycleManager lifecycleManager;
    private final String name;
    private final String logTag;
    /**
     * Handed unchanged to PipelineActiveManager in setMediaController.
     */
    private String cameraName;
    @MTHubType
    private int hubType;
    private MTEngine engine;
    private CameraCapturer cameraCapturer;
    private MTErrorNotifierProxy errorProxy = new MTErrorNotifierProxy();
    /**
     * Either the manager given to the builder or one built from the builder's two fps listeners.
     * It is set to null in onInternalDestroy, which is why every use checks for null.
     */
    private MTRenderFpsManager fpsManager;
    private MTErrorNotifier errorNotifier;
    /**
     * The last process orientation, stored by applyOrientation. handleCameraFrame passes it with
     * every YUV frame fed to the producer.
     */
    private int orientation;
    /**
     * Written by onActivityOrientationChanged. It also serves as the capture id that
     * captureInfoProxy reports to the capturer.
     */
    private int deviceRotation;
    /**
     * While it is -1, updateProcessOrientation derives the orientation from deviceRotation instead
     * of from this field.
     */
    private int lastOrientation = -1;
    private int lastDeviceRotation;
    private PreviewSize previewSize;
    /**
     * The unscaled size reported by the source through SuperClassManager.setSourcePreviewSize.
     * updateSurfaceTextureSize scales it to get the texture size.
     */
    private PreviewSize sourcePreviewSize;
    private boolean detectPaused;
    private volatile BaseInput input;
    /**
     * Volatile because camera and capture callbacks write it while onPreviewReady reads it.
     */
    private volatile boolean skipFirstFrameDetect = true;
    /**
     * When false, every later write to skipFirstFrameDetect is skipped, so the flag keeps its
     * builder value for the whole life of the pipeline.
     */
    private final boolean skipFirstFrameEnabled;
    /**
     * Factor applied to sourcePreviewSize in updateSurfaceTextureSize. The default 1.0 keeps the
     * source size.
     */
    private float previewSizeScale = 1.0f;
    /**
     * Copied into every input that bindSource attaches. SuperClassManager.isDetectEnabled and
     * isDetectEnabled both expose it.
     */
    private boolean detectEnabled = true;
    private boolean useSharedContext;
    /**
     * The source whose input is currently bound. It stays null until onInputSourceCreated or
     * onInputSourceChanged runs, and the methods that call it directly need it to be set.
     */
    private AbsBaseSource currentSource;
    private SuperClassManager superClassManager = new SuperClassManager();
    /**
     * Atomic because onFirstFrameAvailable and resetFirstFrameState write it while the consumer
     * listener reads it on the render path.
     */
    private AtomicBoolean firstFrameReady = new AtomicBoolean();
    /**
     * Set by onAspectRatioSwitchFinish and stamped onto each incoming frame in onFrameAvailable.
     * Until the first switch finishes, frames get null.
     */
    private AspectRatio aspectRatio;
    /**
     * Holds the tag given to setCustomTag. bindServer registers it as a node.
     */
    private final CustomTagNode customTagHolder = new CustomTagNode();
    private NodesServer nodesServer;
    /**
     * Built in initFrameFlowListeners. onInputSourceCreated registers it on every cached
     * BaseInput, so an input only reports frames here after that call.
     */
    private CameraInputEngine.CameraInputFrameFlowListener frameFlowListener;
    /**
     * Exists only when the builder enabled mipmaps. In that case bindServer adds it to the nodes
     * server.
     */
    private SourceMipmapNode sourceMipmap;
    /**
     * Remembers the last flip and size given to setInputFlipped and setInputSize, so that
     * bindSource can apply them to an input that did not exist yet.
     */
    private final InputConfig sharedCache = new InputConfig();
    /**
     * Also returned by getFrameFinishLock, so outside code can hold the same monitor as
     * notifyFrameFinished.
     */
    private final Object syncLock = new Object();
    /**
     * Runs on the EGL engine thread. Code 18 sent to the proxy triggers stopOnFatalError, so an
     * EGL error both calls markPendingRestart on the producer and halts the lifecycle.
     */
    private EglEngine.EGLErrorListener eglErrorListener = new EglEngine.EGLErrorListener() {
        @EglEngineThread
        @Override
        public void onError(int code, String message) {
            producer.markPendingRestart();
            errorProxy.notifyError(18, "Share context error");
        }
    };
    private CameraRenderPenetrateHelper renderPenetrateHelper;
    /**
     * Connects the capturer to pipeline state. A finished capture clears the skip flag (when
     * skipping is enabled), the capture id is the device rotation, and status changes go out to
     * capture observers.
     */
    private CameraCapturer.CaptureInfoProxy captureInfoProxy = new CameraCapturer.CaptureInfoProxy() {
        @Override
        public void onCaptureFinished() {
            afterCaptureOpenEye();
        }

        @Override
        public int getCaptureId() {
            // Reports deviceRotation, so after onActivityOrientationChanged(90, ...) the capturer
            // reads 90.
            return deviceRotation;
        }

        @Override
        public void onCaptureStatusChanged() {
            notifyCaptureStatusChanged();
        }
    };

    protected ProcessPipeline(String name, Builder builder) {
        this.logTag = name + "_ProcessPipeline";
        this.name = name;
        this.cameraName = builder.cameraName;
        this.hubType = builder.hubType;
        // The capturer receives this pipeline as its camera proxy, together with the listener
        // proxy above and the builder's frame listener. addNodes later puts it on the node list.
        this.cameraCapturer = new CameraCapturer(captureInfoProxy, builder.frameCapturedListener, this);
        this.errorNotifier = builder.errorNotifier;
        this.skipFirstFrameDetect = builder.skipFirstFrameDetect;
        this.skipFirstFrameEnabled = builder.skipFirstFrameEnabled;
        this.previewSizeScale = builder.previewScale;
        this.detectEnabled = builder.detectEnabled;
        // A manager supplied to the builder wins. Otherwise one is built that reports through the
        // builder's fpsListener and fpsUpdateListener, and either listener may be null.
        this.fpsManager = builder.fpsManager == null ? new MTRenderFpsManager.Builder().setFpsListener(builder.fpsListener).setRenderFpsListener(builder.fpsUpdateListener).build() : builder.fpsManager;
        this.useSharedContext = builder.useSharedContext;
        this.activeOnCreate = builder.activeOnCreate;
        this.activeOnResume = builder.activeOnResume;
        // The engine has to be settled before createLifecycleManager runs, because the lifecycle
        // manager is built around it.
        if (builder.engine == null) {
            this.engine = new MTEngine.Builder().build();
        } else {
            this.engine = builder.engine;
            // A caller-supplied engine decides shared-context use itself; the value set with
            // Builder.setUseSharedContext is overwritten.
            useSharedContext = this.engine.isUseSharedContext();
        }
        // With useCameraInput true (the builder default) the producer detects in MODE_IMAGE_READER
        // mode, and otherwise in MODE_YUV. A subclass can change this mapping by overriding
        // getDetectDataType.
        lifecycleManager = createLifecycleManager(engine, getDetectDataType(builder.useCameraInput), hubType);
        producer = lifecycleManager.getProducer();
        // The initial frame output state follows the builder's skipFirstFrameDetect (default
        // true). onPreviewReady and onFirstFrameAvailable change it later.
        producer.setFrameOutputEnabled(skipFirstFrameDetect);
        producer.setMirrored(builder.enableTexture);

        consumerDispatcher = lifecycleManager.getConsumer();
        // The fence flag is applied to the consumer and producer directly; no input is
        // involved.
        setFenceEnabled(builder.fenceEnabled);
        engine.addEglErrorListener(eglErrorListener);
        producer.setErrorNotifier(new MTErrorNotifier() {
            @Override
            public void notifyError(int mediaErr, String msg) {
                // Code 16 switches the lifecycle off here, before forwarding. The proxy then runs
                // stopOnFatalError for the same code, so lifecycleManager.setAvailable(false) runs
                // twice.
                if (mediaErr == 16) {
                    lifecycleManager.setAvailable(false);
                    // Alongside the lifecycle, code 16 also turns off ImageReaderUtil through its
                    // static setter.
                    ImageReaderUtil.setEnabled(false);
                }
                errorProxy.notifyError(mediaErr, msg);
            }
        });

        // The mipmap node is created only here, so enabling mipmaps after construction has no
        // effect.
        if (builder.enableMipmap) {
            sourceMipmap = new SourceMipmapNode();
        }
        if (Logger.isEnabled()) {
            Logger.debug(logTag, "is enable source mipmap:" + builder.enableMipmap);
        }
        // Runs last, because the listeners it installs call into producer and consumerDispatcher,
        // which are assigned above.
        initFrameFlowListeners();
    }

    /**
     * Gives the active manager, which receives it in its constructor, access to private pipeline
     * state and stage calls.
     */
    public class SuperClassManager {

        public boolean isDetectEnabled() {
            return detectEnabled;
        }

        /**
         * Resetting the producer here only means suspending its detection. The producer is
         * otherwise left as it is.
         */
        public void resetProducer() {
            producer.suspendDetect();
        }

        public void inactiveRenderPartner(boolean state) {
            lifecycleManager.deactivate(state);
        }

        public void clearPreviewSize() {
            previewSize = null;
        }

        /**
         * The same stop sequence as onInputSourceChanged, without resetting the capturer or
         * binding a new source. The input is stopped only when one is bound.
         */
        public void stopPipeline() {
            if (input != null) {
                input.onStopPreview();
            }
            producer.onStopPreview();
            consumerDispatcher.onStopPreview();
        }

        /**
         * Reactivates the lifecycle and then reapplies the stored process orientation, so the
         * stages get the current orientation again after activation.
         */
        public void releaseLifecycle() {
            lifecycleManager.activate();
            getRenderPenetrateHelper().getProcessOrientation().reapply();
        }

        public void setSourcePreviewSize(PreviewSize previewSize) {
            applyPreviewSize(previewSize);
        }

        /**
         * Changes only the input's output stream id and the consumer's stream id. setStreamDataId
         * below also sets the input's own stream id. Both need a bound input.
         */
        public void setOutputStreamDataId(int streamDataId) {
            input.setOutputStreamDataId(streamDataId);
            consumerDispatcher.setStreamId(streamDataId);
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "setOutputStreamDataId:" + streamDataId);
            }
        }

        /**
         * Forwards straight to the input, so a source must be bound before the active manager
         * calls this.
         */
        public void onCameraSizeChanged(PreviewSize previewSize, PictureSize pictureSize, float flip) {
            input.onCameraSizeChanged(previewSize, pictureSize, flip);
        }

        public void setStreamDataId(int streamDataId) {
            input.setOutputStreamDataId(streamDataId);
            input.setStreamDataId(streamDataId);
            consumerDispatcher.setStreamId(streamDataId);
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "setStreamDataId:" + streamDataId);
            }
        }

        /**
         * Lets the active manager re-run the size calculation, for example after clearPreviewSize
         * or once a source size has arrived.
         */
        public void refreshSurfaceTextureSize() {
            updateSurfaceTextureSize();
        }

        public void stopCurrentDetect() {
            producer.stopCurrentDetect();
        }
    }

    private void initFrameFlowListeners() {
        // The onPrepared, onStopped and onStarted callbacks of each stage report only through their
        // own argument of activeManager.onRenderPartnerStateChange: the input engine uses the
        // first, the producer the second and the consumer the third, passing null in the others.
        frameFlowListener = new CameraInputEngine.CameraInputFrameFlowListener() {
            @Override
            public void onPrepared() {
                activeManager.onRenderPartnerStateChange(true, null, null);
            }

            @Override
            public void onStopped() {
                activeManager.onRenderPartnerStateChange(false, null, null);
            }

            @Override
            public void onStarted() {
                activeManager.onRenderPartnerStateChange(true, null, null);
            }

            @Override
            @PrimaryThread
            public void onFrameAvailable(final StageDataContainer container) {
                // Runs before the frame is sent, so every container that reaches the producer
                // carries the aspect ratio current at that moment.
                container.inputData.cameraInfo.aspectRatio = aspectRatio;
            }

            @Override
            @PrimaryThread
            public void onFrameSent(final int result, final StageDataContainer container) {
                // Result 0 sends the frame on to the producer. Any other result logs the code and
                // returns the container to the input, and in that case the producer never sees it.
                if (result == 0) {
                    producer.produceFrame(container);
                } else {
                    Logger.error(getLogTag(), "CameraInputEngine frameFlowListener onFinish resultCode:" + result);
                    input.onStageDataRendered(container);
                }
            }

            @Override
            @PrimaryThread
            public void onFrameDropped(int result, StageDataContainer container, String tag) {
                // -2 means the frame was skipped, so the source is not notified
                if (result != -2) {
                    notifyInputFrameFinished();
                }
                if (container != null) {
                    input.onStageDataRendered(container);
                }
                if (Logger.isEnabled() && !TextUtils.isEmpty(tag)) {
                    Logger.error(input.getTag(), tag);
                }
                // Hook for subclasses. It runs after the container has been returned, on the
                // primary thread.
                onInputFrameDropped(result, tag);
            }
        };
        producer.addFrameFlowListener(new RenderProducer.FrameDoneListener() {
            @Override
            public void onPrepared() {
                activeManager.onRenderPartnerStateChange(null, true, null);
            }

            @Override
            public void onStopped() {
                activeManager.onRenderPartnerStateChange(null, false, null);
            }

            @Override
            public void onStarted() {
                activeManager.onRenderPartnerStateChange(null, true, null);
            }

            @Override
            @PrimaryThread
            public void onFrameDone() {
                // The producer has finished its work on a frame. The input is told directly,
                // separate from the container hand-back.
                input.onProducerFrameDone();
            }

            @Override
            @PrimaryThread
            public void onFrameSent(int result, StageDataContainer container) {
                if (result == 0) {
                    // Stops the primary_total timer only on success, just before the asynchronous
                    // dispatch to the consumer.
                    container.timer.stop("primary_total");
                    consumerDispatcher.dispatchFrameAsync(container);
                } else {
                    Logger.error(getLogTag(), "Producer frameFlowListener onFinish resultCode:" + result);
                    // On failure the producer's image accounting and the consumer's cache clear
                    // run under syncLock before the container goes back to the input.
                    notifyFrameFinished(result, container);
                    input.onStageDataRendered(container);
                }
            }

            @Override
            @PrimaryThread
            public void onFrameDropped(int result, StageDataContainer container, String tag) {
                if (container != null) {
                    notifyFrameFinished(result, container);
                    input.onStageDataRendered(container);
                }
                if (Logger.isEnabled() && !TextUtils.isEmpty(tag)) {
                    Logger.error(producer.getName(), tag);
                }
                // Hook for subclasses, called for every producer drop, whether or not a container
                // came with it.
                onProducerFrameDropped(result, tag);
            }
        });
        consumerDispatcher.addFrameFlowListener(new ConsumerDispatcher.DetectDataListener() {
            @Override
            public void onPrepared() {
                activeManager.onRenderPartnerStateChange(null, null, true);
            }

            @Override
            public void onStopped() {
                activeManager.onRenderPartnerStateChange(null, null, false);
            }

            @Override
            public void onStarted() {
                activeManager.onRenderPartnerStateChange(null, null, true);
            }

            @Override
            public void onFrameSent(int result, StageDataContainer container) {
                if (result == 0) {
                    // The render_total and one_frame_handle timers are stopped only for frames the
                    // consumer rendered successfully.
                    container.timer.stop("render_total");
                    container.timer.stop("one_frame_handle");
                    // The field is copied into a local first, because onInternalDestroy sets
                    // fpsManager to null. The null check and the call then act on the same object.
                    MTRenderFpsManager helper = fpsManager;
                    // FPS samples are recorded only after the first frame has been reported
                    // through onFirstFrameAvailable. resetFirstFrameState clears the flag again, so
                    // frames rendered before the first frame are not counted.
                    if (helper != null && firstFrameReady.get()) {
                        helper.onFrameRendered(container.stageFrameData.frameTime);
                    }
                }
                // Runs for every result, success or not, so the producer is always told about the
                // frame and the consumer cache is always cleared before the input gets the
                // container back.
                notifyFrameFinished(result, container);
                input.onStageDataRendered(container);
            }

            @Override
            public void onFrameDropped(int result, StageDataContainer container, String tag) {
                if (container != null) {
                    notifyFrameFinished(result, container);
                    input.onStageDataRendered(container);
                }
                if (Logger.isEnabled() && !TextUtils.isEmpty(tag)) {
                    Logger.error(consumerDispatcher.getTag(), tag);
                }
                onConsumerFrameDropped(result, tag);
            }

            @Override
            public void onDetectDataRecycle(DetectData result, boolean hasConsumer) {
                // Detection data that no consumer took is handed back to the producer through
                // submitDetect. Data some consumer holds is left alone.
                if (!hasConsumer) {
                    producer.submitDetect(result);
                }
            }
        });
    }

    private void applyOrientation(int orientation) {
        // The orientation is stored here for handleCameraFrame and also pushed to the helper,
        // which passes it to the stages.
        this.orientation = orientation;
        getRenderPenetrateHelper().getProcessOrientation().update(orientation);
    }

    private void applyPreviewSize(PreviewSize size) {
        // Only records the source size. Nothing is resized until updateSurfaceTextureSize runs.
        sourcePreviewSize = size;
    }

    /**
     * producer.onImageAvailable and consumerDispatcher.clearCachedData run together under syncLock. getFrameFinishLock exposes the same lock
     * so that other code can serialise with this pair.
     */
    private void notifyFrameFinished(int result, StageDataContainer container) {
        synchronized (syncLock) {
            producer.onImageAvailable(result, container);
            consumerDispatcher.clearCachedData();
        }
    }

    @CameraThread
    private void handleCameraFrame(byte[] data, int width, int height) {
        // The byte count given to the producer is width * height * 3 / 2, which fits a 4:2:0 YUV
        // frame. For 1280x720 that is 921600 * 3 / 2 = 1382400.
        producer.feedYuvData(data, width * height * 3 / 2, orientation);
    }

    private void stopOnFatalError() {
        // Marks the lifecycle unavailable, which isPipelineStopped reports, and then tells the
        // bound source about the fatal error. With no source bound, only the lifecycle is changed.
        lifecycleManager.setAvailable(false);
        // currentSource is read once into a local, so the null check and the call see the same
        // source.
        AbsBaseSource source = currentSource;
        if (source != null) {
            source.onFatalError();
        }
    }

    private void afterCaptureOpenEye() {
        if (Logger.isEnabled()) {
            Logger.debug(getLogTag(), "afterCaptureOpenEye,reset mSkipFirstFrameDetect to false");
        }
        // Clears the flag only when skipping is enabled, so the next onPreviewReady lets the
        // producer run detection on the first frame.
        if (skipFirstFrameEnabled) {
            skipFirstFrameDetect = false;
        }
    }

    public CameraCapturer.CaptureInfoProxy getCaptureInfoProxy() {
        return captureInfoProxy;
    }

    /**
     * Recomputes the texture size from the source preview size and the current scale. The cast
     * truncates, so a 1001 wide source at scale 0.75 gives 750 before MathUtils.toEven is applied.
     * Returns true, resizes the input and notifies size observers only when the result differs
     * from the last applied size. Nothing happens while no source preview size has been set. When
     * the size changes, input must already be bound.
     */
    private boolean updateSurfaceTextureSize() {
        if (Logger.isEnabled()) {
            Logger.debug(getLogTag(), "Set preview size scale to " + previewSizeScale);
        }
        if (sourcePreviewSize != null) {
            // Each dimension is scaled, truncated to int and then made even, independently of the
            // other dimension.
            int newWidth = MathUtils.toEven((int) (sourcePreviewSize.width * previewSizeScale));
            int newHeight = MathUtils.toEven((int) (sourcePreviewSize.height * previewSizeScale));
            if (previewSize == null || previewSize.width != newWidth || previewSize.height != newHeight) {
                Logger.debug(getLogTag(), "[PreviewSizeStrategy]Set surface texture size: " + newWidth + "x" + newHeight);
                input.onSurfaceSizeChanged(newWidth, newHeight);
                // previewSize caches the last size pushed to the input.
                // SuperClassManager.clearPreviewSize clears it so that the next call pushes the size
                // again even if it is unchanged.
                previewSize = new PreviewSize(newWidth, newHeight);
                // Only observers that implement InternalNodesSizeChangedObserver are told about
                // the new size. Nothing is notified when no nodes server is bound.
                if (getNodesServer() != null) {
                    ArrayList<NodesObserver> list = getNodesServer().getNodesObservers();
                    for (int i = 0; i < list.size(); i++) {
                        if(list.get(i) instanceof InternalNodesSizeChangedObserver) {
                            ((InternalNodesSizeChangedObserver) list.get(i)).onSurfaceTextureSizeChanged(previewSize);
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when the same source is bound again. The source's getInput() must return a BaseInput,
     * otherwise the cast throws.
     */
    private void bindSource(AbsBaseSource source) {
        // The check compares by identity, so passing the same source object again skips all of the
        // input setup below.
        if (currentSource != source) {
            currentSource = source;
            // 配置更新
            BaseInput input = (BaseInput) source.getInput();
            // Values set through setInputFlipped or setInputSize before any input existed are
            // applied first, so the new input starts with the current flip and size.
            sharedCache.applyTo(input);
            // 生命周期更新
            lifecycleManager.setInput(input);
            // The render helper may have been built with an older input or with null. It is given
            // the new one here.
            getRenderPenetrateHelper().setInput(input);
            // The input's frame rate limit comes from the fps manager, which must still exist, so
            // binding after onInternalDestroy would fail.
            input.setMaxFps(fpsManager.getMaxFps());
            input.setDetectEnabled(detectEnabled);
            // The field is assigned last. As a volatile write, it makes an input visible to other
            // threads only after the calls above have configured it.
            this.input = input;
        }
    }

    public AbsBaseSource getCurrentSource() {
        return currentSource;
    }

    @RenderThread
    public Pair<MTRgbaData, Object> getCachedData() {
        // Returns the consumer's cached rgba data and its paired object. Callers on the render
        // thread can hold getFrameFinishLock so that notifyFrameFinished does not clear the cache
        // mid-read.
        return consumerDispatcher.getCachedData();
    }

    public Object getFrameFinishLock() {
        return syncLock;
    }

    public MTEngineProxy getEngineProxy() {
        return engine;
    }

    public NodesServer getNodesServer() {
        return nodesServer;
    }

    /**
     * The helper is built once from whatever input is current at the first call, which may be null
     * if orientation is applied before a source is bound. bindSource hands later inputs to it
     * through setInput.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public CameraRenderPenetrateHelper getRenderPenetrateHelper() {
        if (renderPenetrateHelper == null) {
            renderPenetrateHelper = new CameraRenderPenetrateHelper(input, producer, consumerDispatcher);
        }
        return renderPenetrateHelper;
    }

    public PipelineActiveManager getActiveManager() {
        return activeManager;
    }

    public float getPreviewSizeScale() {
        return previewSizeScale;
    }

    @ProducerDetectDataType
    protected int getDetectDataType(boolean useCameraInput) {
        if (useCameraInput)
            return FrameSource.MODE_IMAGE_READER;
        return FrameSource.MODE_YUV;
    }

    public RenderPartnerLifecycleManager getLifecycleManager() {
        return lifecycleManager;
    }

    public SuperClassManager getSuperClassManager() {
        return superClassManager;
    }

    @Override
    public void onCameraStatusChanged() {

    }

    @Override
    public void onActivityOrientationChanged(int degree, int preOrientation) {
        // Both rotation fields take the new degree. The process orientation is then recomputed
        // from deviceRotation, because lastOrientation is still -1.
        this.deviceRotation = degree;
        lastDeviceRotation = degree;
        updateProcessOrientation();
    }

    public void setInputFlipped(boolean flip) {
        // Cached first, so a source bound later still gets the flip. The volatile input is read
        // once into a local so that the null check and the call use the same input.
        sharedCache.setFlipped(flip);
        BaseInput in = this.input;
        if (in != null) {
            in.applyFlip(flip);
        }
    }

    /**
     * One flag drives both ends: when the consumer syncs with a fence, the producer skips
     * glFinish, and when fencing is off, the producer finishes with glFinish.
     */
    public void setFenceEnabled(boolean enable) {
        if (Logger.isEnabled()) {
            Logger.debug(logTag, "setEnableUseFenceInSharedContext:" + enable);
        }
        consumerDispatcher.setFenceSyncEnabled(enable);
        producer.setSkipGlFinish(enable);
    }

    public void setDetectPaused(boolean value) {
        detectPaused = value;
    }

    protected void notifyCaptureStatusChanged() {
        // Each capture observer gets the bound source's capture mode, so currentSource must be set
        // whenever such an observer is registered.
        if (getNodesServer() != null) {
            ArrayList<NodesObserver> list = getNodesServer().getNodesObservers();
            for (int i = 0; i < list.size(); i++) {
                if(list.get(i) instanceof InternalNodesCaptureObserver) {
                    ((InternalNodesCaptureObserver) list.get(i)).onCaptureStatusChanged(currentSource.getCaptureMode());
                }
            }
        }
    }

    /**
     * The new scale takes effect only once a source preview size is known. Until then,
     * SuperClassManager.refreshSurfaceTextureSize applies it later.
     */
    @MainThread
    public void setPreviewSizeScale(float scale) {
        if (Logger.isEnabled()) {
            Logger.debug(getLogTag(), "[PreviewSizeStrategy]setPreviewSizeScale scale: " + scale);
        }
        previewSizeScale = scale;
        updateSurfaceTextureSize();
    }

    /**
     * Same pattern as setInputFlipped: the size is cached for future inputs and applied to the
     * current one.
     */
    public void setInputSize(int width, int height) {
        sharedCache.setSize(width, height);
        BaseInput in = this.input;
        if (in != null) {
            in.applySize(width, height);
        }
    }

    @Override
    public void onResume(MTCameraContainer container) {
        // Activation on resume is skipped unless the builder kept activeOnResume. activeManager
        // must already exist, which setMediaController provides.
        if (activeOnResume) {
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "active on resume");
            }
            activeManager.activatePipeline(true, 0);
        }
    }

    /**
     * Renderers go straight to the consumer, which draws the frames it receives.
     */
    public void addRenderers(RendererManager.Renderer... renderers) {
        consumerDispatcher.addRenderers(renderers);
    }

    public void updateProcessOrientation() {
        // The process orientation is the reference angle plus 90, taken modulo 360. For example,
        // deviceRotation 270 gives (270 + 90) % 360 = 0, and 0 gives 90.
        final int orientation;
        if (lastOrientation == -1) {
            orientation = (deviceRotation + 90) % 360;
            if (Logger.isEnabled()) {
                Logger.debug(getLogTag(), "Update process orientationA: " + orientation);
            }
        } else {
            orientation = (lastOrientation + 90) % 360;
            if (Logger.isEnabled()) {
                Logger.debug(getLogTag(), "Update process orientationB: " + orientation);
            }
        }
        applyOrientation(orientation);
    }

    @Override
    public void beforeCameraStartPreview() {

    }

    /**
     * After the first frame the producer's skip flag is forced to false, whatever
     * skipFirstFrameDetect holds, and fps sampling starts. Detection then runs on the source's
     * preview frames, so they are asked for (the camera's own first-frame event stays off: the
     * first frame is already shown).
     */
    @Override
    public void onFirstFrameAvailable() {
        if (Logger.isEnabled()) {
            Logger.debug(getLogTag(), "onFirstFrameAvailable");
        }
        // Switches off the producer flag that the builder value and onPreviewReady set.
        producer.setFrameOutputEnabled(false);
        AbsBaseSource source = currentSource;
        if (source != null) {
            // The source is asked for preview frames only after the first frame has arrived. With
            // no source bound, only the flags change.
            source.requestPreviewFrames(true);
        }
        firstFrameReady.set(true);
        // Records the first frame in the process-wide tracker.
        FirstFrameTracker.markFirstFrame();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setFpsListener(MTRenderFpsManager.OnFpsUpdateListener listener) {
        // Once onInternalDestroy has cleared fpsManager, both listener setters do nothing.
        if (fpsManager != null) {
            fpsManager.setFpsListener(listener);
        }
    }

    protected String getLogTag() {
        return logTag;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setRenderFpsListener(MTRenderFpsManager.OnFpsUpdateListener listener) {
        if (fpsManager != null) {
            fpsManager.setRenderFpsListener(listener);
        }
    }

    @Override
    public void onPreviewFrameUpdate() {
        // Preview frame ticks are counted only while an fps manager exists.
        if (fpsManager != null) {
            fpsManager.onPreviewFrameUpdate();
        }
    }

    /**
     * The input, producer and consumer are all stopped through onStopPreview before the new source
     * is bound.
     */
    @Override
    public void onInputSourceChanged(AbsBaseSource newSource) {
        if (input != null) {
            input.onStopPreview();
        }
        producer.onStopPreview();
        consumerDispatcher.onStopPreview();
        // Capture state from the old source is dropped before the new source is bound.
        cameraCapturer.reset();
        bindSource(newSource);
    }

    @Override
    public void addShutterFrameCapturedListener(OnShutterFrameCapturedListener listener) {
        cameraCapturer.addShutterFrameCapturedListener(listener);
    }

    public void setCustomTag(String tag) {
        // The tag takes effect through the holder node that bindServer registers.
        customTagHolder.setCustomTag(tag);
    }

    public void k(int percent) {

    }

    /**
     * activeManager stays null until this runs, and the lifecycle and frame callbacks dereference
     * it. It receives nodesServer as it is at call time, which is null if bindServer has not run yet.
     */
    public void setMediaController(MediaController mediaController) {
        activeManager = new PipelineActiveManager(name, getSuperClassManager(), engine, mediaController, cameraName, hubType, useSharedContext, new PipelineActiveManager.ActiveStatusChangeListener() {
            @Override
            public void onActive() {}

            // Whenever the active manager reports onInactive, the first frame flag and the fps
            // state are reset.
            @Override
            public void onInactive() {
                resetFirstFrameState();
            }
        }, nodesServer);
    }

    /** Adds a receiver of the rendered frames. */
    public void setOutputReceiver(AbsTextureOutputReceiver receiver) {
        // Receivers are added to the consumer, so several receivers can be attached at once.
        consumerDispatcher.addOutputReceiver(receiver);
    }

    /** The pipeline's consumer (it renders, caches the fbos and hands frames to the receivers). */
    public CameraConsumer getRenderConsumer() {
        return consumerDispatcher;
    }

    public void dumpInfo(DumpInfoCallback callback) {
        AbsBaseSource source = currentSource;
        // Nothing is reported without both a bound source and a callback.
        if (source != null && callback != null) {
            DumpSourceInfo sourceInfo = source.getDumpInfo();
            // Scale and texture size are added only after a texture size has been pushed, that is,
            // once previewSize is non-null.
            if (sourceInfo != null && previewSize != null) {
                DumpCameraInfo cameraInfo = sourceInfo.cameraInfo;
                JSONObject dumpJson = null;
                if (cameraInfo != null) {
                    dumpJson = cameraInfo.json;
                }
                DumpArCoreCameraInfo arCoreCameraInfo = sourceInfo.arCoreCameraInfo;
                // When the AR camera info carries JSON, that JSON is used in place of the plain
                // camera JSON.
                if (arCoreCameraInfo != null && arCoreCameraInfo.json != null) {
                    dumpJson = arCoreCameraInfo.json;
                }
                if (dumpJson != null) {
                    try {
                        dumpJson.put("CurrentPreviewScale", previewSizeScale);
                        // The size is written as "widthxheight", for example "1080x1920".
                        dumpJson.put("CurrentTextureSize", previewSize.width + "x" + previewSize.height);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Called even when the source returned no dump info, in which case the callback
            // receives null.
            callback.onDumpInfo(sourceInfo);
        }
    }

    /**
     * True while lifecycleManager.isAvailable() is false.
     */
    @Override
    public boolean isPipelineStopped() {
        return !lifecycleManager.isAvailable();
    }

    @Override
    public void pauseInput() {
        // The next four calls go straight to the bound source and need one to be bound.
        getCurrentSource().onPause();
    }

    @Override
    public void resumeInput() {
        getCurrentSource().onResume();
    }

    @Override
    public void stopPreview() {
        getCurrentSource().stopPreview();
    }

    @Override
    public void startPreview() {
        getCurrentSource().startPreview();
    }

    @Override
    public void afterCameraStartPreview() {

    }

    /**
     * The engine is given the shared-context choice before activation on create. onCreate and
     * onDestroy form a pair gated by activeOnCreate, and onResume and onPause a pair gated by
     * activeOnResume.
     */
    @Override
    public void onCreate(MTCameraContainer container, Bundle savedInstanceState) {
        // This runs on every create, before activation, whether or not activeOnCreate is set.
        engine.setUseSharedContext(useSharedContext);
        if (activeOnCreate) {
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "active on create");
            }
            activeManager.activatePipeline(true, 0);
        }
    }

    @Override
    public void onValidRectOnTextureChange(RectF base, Rect viewPort, AspectRatio ratio) {
        // Forwards the display rect and ratio to the input, which must be bound.
        input.onDisplayRectChanged(base, viewPort, ratio);
    }

    @Override
    public void onCameraClosed() {
        if (Logger.isEnabled()) {
            Logger.debug(getLogTag(), "onCameraClosed,reset mSkipFirstFrameDetect to true");
        }
        // A closed camera makes the next preview start with frame output on again, when skipping
        // is enabled.
        if (skipFirstFrameEnabled) {
            skipFirstFrameDetect = true;
        }
    }

    @Override
    public MTFboSizeCacheWrap getInputFboSize() {
        // The FBO size comes from the bound input.
        return input.getFboSize();
    }

    @Override
    public void onCameraError(String filterId) {

    }

    @Override
    public void beforeAspectRatioChanged(@NonNull AspectRatio aspectRatio, @NonNull AspectRatio oldAspectRatio) {
        if (Logger.isEnabled()) {
            Logger.debug(getLogTag(), "beforeAspectRatioChanged,reset mSkipFirstFrameDetect to true");
        }
        // An aspect-ratio change sets the flag again, so the preview after the switch starts with
        // frame output on.
        if (skipFirstFrameEnabled) {
            skipFirstFrameDetect = true;
        }
    }

    @Override
    public void beforeTakePicture(@NonNull MTCamera camera) {

    }

    @Override
    public void onPreviewReady() {
        if (Logger.isEnabled()) {
            Logger.debug(getLogTag(), "onResetFirstFrame, skip first frame detect: " + skipFirstFrameDetect);
        }
        // Applies the flag as it stands when the preview becomes ready. It is true after a close,
        // a camera switch or an aspect-ratio change, and false after a capture, provided skipping
        // is enabled.
        producer.setFrameOutputEnabled(skipFirstFrameDetect);
    }

    @Override
    public void addNodes(@NonNull List<Nodes> list) {
        // The pipeline itself contributes only its capturer to the node list.
        list.add(cameraCapturer);
    }

    @Override
    public void onStart(MTCameraContainer container) {

    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void addFrameCapturedListener(OnFrameCapturedListener listener) {
        // Replaces the capturer's single frame listener rather than adding another one.
        cameraCapturer.setFrameCapturedListener(listener);
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public OnFrameCapturedListener getFrameCapturedListener() {
        return cameraCapturer.getFrameCapturedListener();
    }

    @Override
    public void onPreviewFrameStopped() {
        if (fpsManager != null) {
            fpsManager.onPreviewFrameStopped();
        }
    }

    @Override
    public void onInternalStart(MTCameraContainer container) {

    }

    @Override
    public void onInputSourceCreated(AbsBaseSource newSource,
                   Map<String, AbsBaseSource> cachedSources) {
        // Every cached source whose input is a BaseInput gets the shared frame listener and the
        // producer. The new source is then bound. Inputs of other types are skipped.
        for (Map.Entry<String, AbsBaseSource> entry : cachedSources.entrySet()) {
            if (entry.getValue().getInput() instanceof BaseInput) {
                BaseInput previousIn = (BaseInput) entry.getValue().getInput();
                previousIn.addFrameFlowListener(frameFlowListener);
                previousIn.setProducer(producer);
            }
        }
        bindSource(newSource);
    }

    @Override
    public void onSaveInstanceState(MTCameraContainer container, Bundle outState) {

    }

    @Override
    public void onInternalResume(MTCameraContainer container) {

    }

    /**
     * Teardown. cameraCapturer is null afterwards, so the capture listener calls and addNodes must
     * not be called after this. The EGL listener registered with engine.addEglErrorListener in the
     * constructor is removed here, and the nodes server given to the engine in bindServer is
     * replaced with null.
     */
    @Override
    public void onInternalDestroy(MTCameraContainer container) {
        // The active manager is released first, before the other stages are torn down.
        activeManager.release();
        cameraCapturer = null;
        errorNotifier = null;
        if (fpsManager != null) {
            fpsManager.release();
        }
        // The consumer is detached from the engine that onInternalCreate attached it to.
        consumerDispatcher.detachFromEngine();
        // Cleared after release has run on it. The fps callbacks check for null, so they become no-ops
        // from here on.
        fpsManager = null;
        // The producer is destroyed after the consumer has been detached.
        producer.onDestroy();
        engine.setNodesServer(null);
        engine.removeEglErrorListener(eglErrorListener);
    }

    @Override
    public void onInternalPause(MTCameraContainer container) {

    }

    @Override
    public void afterTakePicture(@NonNull MTCamera camera) {
        if (Logger.isEnabled()) {
            Logger.debug(getLogTag(), "afterTakePicture,reset mSkipFirstFrameDetect to false");
        }
        if (skipFirstFrameEnabled) {
            skipFirstFrameDetect = false;
        }
    }

    public void resetFirstFrameState() {
        // Clearing the flag stops fps samples from being recorded until onFirstFrameAvailable runs
        // again. The fps manager's counters are also reset.
        firstFrameReady.set(false);
        if (fpsManager != null) {
            fpsManager.reset();
        }
    }

    @RenderThread
    public void clearCachedData() {
        // Clears the consumer cache without taking syncLock. Callers that need ordering with
        // notifyFrameFinished can hold getFrameFinishLock.
        consumerDispatcher.clearCachedData();
    }

    @Override
    public void onDestroy(MTCameraContainer container) {
        if (activeOnCreate) {
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "inactive on destory");
            }
            // The third argument is false here and true in onPause. This is the only difference
            // from the pause path.
            activeManager.deactivatePipeline(true, 0, false);
        }
        // The engine is released on every destroy, even when activeOnCreate is false.
        engine.release();
    }

    @Override
    public void onPause(MTCameraContainer container) {
        if (activeOnResume) {
            if (Logger.isEnabled()) {
                Logger.debug(logTag, "inactive on pause");
            }
            // Pause deactivation is skipped unless the builder kept activeOnResume.
            activeManager.deactivatePipeline(true, 0, true);
        }
    }

    @Override
    public void onAspectRatioSwitchFinish(@NonNull AspectRatio aspectRatio) {
        // Affects only frames that arrive after this, since onFrameAvailable reads the field per
        // frame.
        this.aspectRatio = aspectRatio;
    }

    @Override
    public void onFlashModeApplied(String path) {

    }

    @Override
    public boolean isFrameNotifyRequired() {
        // Always true, so node frame notifications are always requested.
        return true;
    }

    /** The camera's frame data is wanted: the producer detects on it. */
    @Override
    public boolean isPreviewOpened() {
        return true;
    }

    @Override
    public void onJpegPictureTaken(@NonNull MTCamera camera, PictureInfo pictureInfo) {

    }

    @Override
    public void bindServer(NodesServer nodesServer) {
        // The same server is given to the consumer, producer, engine and lifecycle manager before
        // the nodes are added.
        this.nodesServer = nodesServer;
        consumerDispatcher.setNodesServer(nodesServer);
        producer.setNodesServer(this.nodesServer);
        engine.setNodesServer(nodesServer);
        lifecycleManager.setNodesServer(nodesServer);
        nodesServer.addNodes(customTagHolder);
        if (sourceMipmap != null) {
            nodesServer.addNodes(sourceMipmap);
        }
        // The lifecycle manager is bound and registered as a node only when its runtime type
        // implements Nodes.
        if (lifecycleManager instanceof Nodes) {
            ((Nodes) lifecycleManager).bindServer(nodesServer);
            nodesServer.addNodes((Nodes) lifecycleManager);
        }
    }

    @Override
    public void onStop(MTCameraContainer container) {

    }

    @Override
    public void afterCaptureFrame() {
        if (Logger.isEnabled()) {
            Logger.debug(getLogTag(), "afterCaptureFrame,reset mSkipFirstFrameDetect to false");
        }
        // A captured frame clears the flag, so the following preview runs detection on its first
        // frame, when skipping is enabled.
        if (skipFirstFrameEnabled) {
            skipFirstFrameDetect = false;
        }
    }

    public void resetInput() {
        // Needs a bound input.
        input.onInputReset();
    }

    @Override
    public void onPrepareSwitchCamera() {
        if (Logger.isEnabled()) {
            Logger.debug(getLogTag(), "beforeSwitchCamera,reset mSkipFirstFrameDetect to true");
        }
        // A camera switch sets the flag again, so the new camera's first frame keeps output on,
        // when skipping is enabled.
        if (skipFirstFrameEnabled) {
            skipFirstFrameDetect = true;
        }
    }

    @Override
    public void onInternalCreate(MTCameraContainer container, Bundle savedInstanceState) {
        // Needs activeManager, so setMediaController must run before the internal create callback.
        // The consumer is attached and the custom lifecycle wired after that.
        activeManager.registerPrepareListener();
        consumerDispatcher.attachToEngine();
        attachCustomLifecycle();
    }

    private void attachCustomLifecycle() {
        // Only engines of the custom-lifecycle type get the producer and the error proxy. Other
        // engines are left unchanged.
        if (engine instanceof MTCustomLifecycleEglEngine) {
            ((MTCustomLifecycleEglEngine) engine).attachLifecycleUsers(null, producer, errorProxy);
        }
    }

    @Override
    public void onViewCreated(MTCameraContainer container, Bundle savedInstanceState) {

    }

    @Override
    public void onInternalViewCreated(MTCameraContainer container, Bundle thisBundle) {

    }

    protected RenderPartnerLifecycleManager createLifecycleManager(MTEngine engine, @ProducerDetectDataType int detectDataType, @MTHubType int hubType) {
        // The input argument is null when no source is bound, which is always the case during
        // construction.
        return new RenderPartnerLifecycleManager(name, engine, detectDataType,
                currentSource == null ? null : currentSource.getInput(), hubType);
    }

    @Override
    public void onInternalSaveInstanceState(MTCameraContainer container, Bundle thisBundle) {

    }

    @Override
    public void onInternalStop(MTCameraContainer container) {

    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void setDrawScene(MTDrawScene drawScene) {
        // Forwards the scene to the bound input.
        input.onDrawSceneChanged(drawScene);
    }

    @Override
    public void beforeCameraStopPreview() {

    }

    @Override
    public void afterCameraStopPreview() {
    }

    @Override
    public void onJpegPictureFinished(@NonNull MTCamera camera) {
    }

    public void setKeepPreviewRgba(boolean recordRgba, Boolean allowDetect) {
        if (Logger.isEnabled()) {
            Logger.debug(getLogTag(), "[ColorCorrect]changeKeepPreviewRGBA:" + recordRgba + ",keepFaceDetect:" + allowDetect);
        }
        // Both flags go straight to the consumer. allowDetect is a boxed Boolean and may be null.
        consumerDispatcher.setAiDataEnabled(recordRgba, allowDetect);
    }

    @Override
    public void onValidRectChange(RectF frameRect, boolean flipEnable, Rect previewRect, boolean previewFlipEnable, Rect drawRegion) {

    }

    /**
     * The three drop hooks below do nothing here. Subclasses override them, and each runs after
     * its stage has handed the container back.
     */
    @PrimaryThread
    protected void onInputFrameDropped(int operationResult, String description) {
    }

    @PrimaryThread
    protected void onProducerFrameDropped(int operationResult, String description) {
    }

    @RenderThread
    protected void onConsumerFrameDropped(int operationResult, String description) {
    }

    protected void notifyInputFrameFinished() {
        // Called from the input drop path for every result other than -2, so a bound source is
        // required there.
        currentSource.onInputFrameFinished();
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface OrientationModeEnum {

    }

    public boolean isDetectEnabled() {
        return detectEnabled;
    }

    @RenderThread
    public void setLastFrameCallback(OnLastFrameCallback callback) {
        // The consumer stores the callback, and it is invoked on the render thread.
        consumerDispatcher.setLastFrameCallback(callback);
    }

    /** Takes a receiver off the rendered frames; it is released on the render thread, waited for. */
    public void removeOutputReceiver(AbsTextureOutputReceiver receiver) {
        consumerDispatcher.removeOutputReceiver(receiver, true);
    }

    public void removeOutputReceiverNoWait(AbsTextureOutputReceiver receiver) {
        // Same as removeOutputReceiver, except that the caller does not wait for the release to
        // finish.
        consumerDispatcher.removeOutputReceiver(receiver, false);
    }

    @Override
    @CameraThread
    public void onPreviewFrame(byte[] data, int width, int height) {
        // Camera preview bytes go straight into the YUV feed of the producer, using the current
        // process orientation.
        handleCameraFrame(data, width, height);
    }

    public interface OnLastFrameCallback {
        @RenderThread
        void onLastFrame(MTRgbaData rgbaData, Object data);
    }

    /**
     * Collects pipeline settings. Unset flags keep the defaults below, most of which are true,
     * while imageMode and enableMipmap default to false.
     */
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

        public ProcessPipeline build() {
            // imageMode picks ImageProcessPipeline. Otherwise the pipeline is named "CameraHub-",
            // which gives the log tag "CameraHub-_ProcessPipeline".
            if (imageMode) {
                return new ImageProcessPipeline(this);
            } else {
                return new ProcessPipeline("CameraHub-", this);
            }
        }

        /**
         * Ignored when setEngine supplies an engine, because the constructor then takes the
         * engine's own setting.
         */
        public Builder setUseSharedContext(boolean useSharedContext) {
            this.useSharedContext = useSharedContext;
            return this;
        }

        public Builder setDetectEnabled(boolean detectEnabled) {
            this.detectEnabled = detectEnabled;
            return this;
        }

        /**
         * Chooses between the image-reader and YUV detect modes through getDetectDataType.
         */
        public Builder setUseCameraInput(boolean use) {
            this.useCameraInput = use;
            return this;
        }

        public Builder setEnableMipmap(boolean enableMipmap) {
            this.enableMipmap = enableMipmap;
            return this;
        }

        public Builder setCameraName(String name) {
            this.cameraName = name;
            return this;
        }

        public Builder setHubType(@MTHubType int hubType) {
            this.hubType = hubType;
            return this;
        }

        public Builder setImageMode(boolean imageMode) {
            this.imageMode = imageMode;
            return this;
        }

        /**
         * When false, the camera and capture callbacks leave skipFirstFrameDetect at the value set
         * with setSkipFirstFrameDetect.
         */
        public Builder setSkipFirstFrameEnabled(boolean enable) {
            this.skipFirstFrameEnabled = enable;
            return this;
        }

        public Builder setActiveOnCreate(boolean active) {
            this.activeOnCreate = active;
            return this;
        }

        public Builder setActiveOnResume(boolean active) {
            this.activeOnResume = active;
            return this;
        }

        public Builder setEngine(MTEngine engine) {
            this.engine = engine;
            return this;
        }

        public Builder setFrameCapturedListener(OnFrameCapturedListener listener) {
            this.frameCapturedListener = listener;
            return this;
        }

        public Builder setFpsManager(MTRenderFpsManager fpsManager) {
            this.fpsManager = fpsManager;
            return this;
        }

        /**
         * Sets the producer's initial frame output state and the starting value of the skip flag.
         */
        public Builder setSkipFirstFrameDetect(boolean state) {
            this.skipFirstFrameDetect = state;
            return this;
        }
    }

    /**
     * Every error is forwarded to errorNotifier each time it occurs, but each code is sent to
     * CameraReporter only once per pipeline instance. Codes 16 and 18 also stop the pipeline
     * before anything is forwarded. Once onInternalDestroy has cleared errorNotifier, errors are
     * still reported but no longer forwarded.
     */
    private class MTErrorNotifierProxy implements MTErrorNotifier {

        /**
         * Remembers which codes have already gone to CameraReporter.
         */
        private final Set<Integer> reportedErrorCodes = new HashSet<>();

        @Override
        public void notifyError(int mediaErr, String msg) {
            if (Logger.isEnabled()) {
                Logger.error(getLogTag(), "MTErrorNotifierProxy notifyError code:" + mediaErr);
            }
            if (mediaErr == 16
                    || mediaErr == 18) {
                // Stops the lifecycle and notifies the source before the error is forwarded or
                // reported.
                stopOnFatalError();
            }
            if (errorNotifier != null) {
                errorNotifier.notifyError(mediaErr, msg);
            }
            // The first occurrence of a code is reported. Repeats of the same code are only
            // forwarded.
            if (!reportedErrorCodes.contains(mediaErr)) {
                reportedErrorCodes.add(mediaErr);
                CameraReporter.getInstance().reportError(mediaErr);
            }
        }
    }
}
