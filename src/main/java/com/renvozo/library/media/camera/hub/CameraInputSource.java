/*
 * Builds the camera input source for the render pipeline. The constructor creates the hub nodes,
 * the zoomer, an optional focus manager and the MTCamera from the factory's configuration, and
 * registers them on the shared nodes server. The pipeline's lifecycle and preview calls go to the
 * camera, while frame input, first-frame handling and release go through the preview binder, whose
 * engine is the pipeline input. The nested status nodes turn camera open, close, error and
 * first-frame events into source state callbacks. onPipelineBound hands the bound pipeline to both
 * the hub nodes' observer and the binder.
 */
package com.renvozo.library.media.camera.hub;

import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.MTCameraLayout;
import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.component.MTCameraZoomer;
import com.renvozo.library.media.camera.component.focusmanager.MTCameraFocusManager;
import com.renvozo.library.media.camera.confirmhelper.InputSourceEventSingleReceiverEnableProxy;
import com.renvozo.library.media.camera.confirmhelper.NormalCameraProxy;
import com.renvozo.library.media.camera.hub.camera.source.AbsBaseCameraSource;
import com.renvozo.library.media.camera.nodes.BaseNodesObject;
import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.observer.HubNodesEERenderObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesCameraLayoutObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesCameraStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesGroupObserver;
import com.renvozo.library.media.camera.util.LifecycleLogger;
import com.renvozo.library.media.camera.util.MTCameraUtils;
import com.renvozo.library.media.renderarch.arch.input.AbsInput;
import com.renvozo.library.media.renderarch.arch.source.AbsBaseSource;
import com.renvozo.library.media.renderarch.arch.source.AbsBaseSourceCtrl;
import com.renvozo.library.media.renderarch.arch.statistics.EventsStatisticsManager;
import com.renvozo.library.media.renderarch.arch.strategy.MTCameraRenderStrategyAdapter;
import com.renvozo.library.media.renderarch.common.MTCameraHubContext;
import com.renvozo.library.media.renderarch.config.MTCameraConfiguration;
import com.renvozo.library.media.renderarch.config.MTMediaConfiguration;
import com.renvozo.library.media.utils.dump.DumpCameraInfo;
import com.renvozo.library.media.utils.dump.DumpSourceInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * Camera input source that wires the MTCamera, its zoom and focus components and the render binder
 * into the node group.
 */
public final class CameraInputSource extends AbsBaseCameraSource implements NodesGroupObserver,
        HubNodesEERenderObserver {

    /**
     * Wraps a NormalCameraProxy bound to camera in the constructor; setEnabled passes each enabled
     * change to it, and addNodes puts it in the node list.
     */
    public final InputSourceEventSingleReceiverEnableProxy<NormalCameraProxy> cameraProxy;
    /**
     * Created in the constructor before setupComponents, because the preview-scale callback and
     * the camera assignment inside setupComponents both use it.
     */
    public final CameraPreviewBinder renderBinder;
    /**
     * Built by setupComponents; the lifecycle, preview and dump methods here dereference it
     * without a null check.
     */
    public MTCamera camera;
    public CameraHubNodes inputController;
    public CameraSourceHelper sourceHelper;
    public ZoomerHolder zoomHolder;
    @Nullable
    public FocusComponentHolder focusHolder;
    /**
     * Shares camera, zoomHolder and the possibly null focusHolder with this source, and is what
     * getSourceCtrl returns.
     */
    public CameraSourceCtrl sourceCtrl;

    /**
     * Order matters. nodesServer is set first because setupComponents registers nodes on it and passes it to
     * the camera builder. The proxy is bound last because it needs the camera that setupComponents
     * builds.
     */
    public CameraInputSource(CameraSourceParams params) {
        // The name given to the base class is the same name CameraSourceFactory reports for this
        // source.
        super("camera");
        nodesServer = params.factory.getNodesServer();
        renderBinder = new CameraPreviewBinder(params.strategyAdapter);
        setupComponents(params.factory);
        cameraProxy = new InputSourceEventSingleReceiverEnableProxy<>(new NormalCameraProxy());
        cameraProxy.getProxy().bindCamera(camera);
    }

    /**
     * Takes the hub context and media configuration from the factory. It creates the helper, hub
     * nodes and zoomer and registers them with nodesServer, then builds the camera from the same
     * camera configuration. It requires nodesServer and renderBinder to be set already, and each
     * call replaces camera and sourceCtrl.
     */
    public final void setupComponents(CameraSourceFactory factory) {
        final MTCameraHubContext hubContext = factory.hubContext;
        final MTMediaConfiguration mediaConfiguration = factory.getParam();
        final MTCameraConfiguration cameraConfig = mediaConfiguration.getCameraConfiguration();

        sourceHelper = new CameraSourceHelper(factory.getNodesServer());
        // The anonymous callback lets the hub nodes push a default preview scale into
        // renderBinder, which applies it only once a pipeline is bound.
        inputController = new CameraHubNodes(hubContext, sourceHelper, mediaConfiguration,
                new CameraHubNodes.PreviewScaleCallback() {
                    @Override
                    public void setDefaultPreviewSizeScaleValue(float scale) {
                        renderBinder.setRenderScale(scale);
                    }
                });
        // The zoomer's listeners come from the factory, so factory.listeners must be assigned
        // before the source is created.
        zoomHolder = new ZoomerHolder(factory.listeners);
        nodesServer.addNodes(inputController);
        nodesServer.addNodes(zoomHolder.zoomer);
        // Example: a primary value of 0 skips focus whatever the secondary is; a primary of 1 with
        // a secondary of 0 also skips it, since the secondary must be strictly above zero.
        int focusConfigPrimary = cameraConfig.getFocusMode();
        int focusConfigSecondary = cameraConfig.getFocusWidth();
        // The focus component exists only when the primary value is non-zero and the secondary is
        // positive. Otherwise focusHolder stays null, so CameraSourceCtrl and
        // onTouchListenerRequired must tolerate null.
        if (focusConfigPrimary != 0 && focusConfigSecondary > 0) {
            // Take-picture-on-touch is passed as true only when both the media-level flag and the
            // camera-level flag are set.
            boolean hasTakePictureConfig = mediaConfiguration.isTakePictureOnFocus();
            focusHolder = new FocusComponentHolder(factory.getContainer().getContext(),
                    hasTakePictureConfig && cameraConfig.isTouchTakePictureEnabled(),
                    focusConfigPrimary,
                    focusConfigSecondary,
                    cameraConfig.isTouchFocusEnabled(),
                    cameraConfig.isTouchMeteringEnabled(),
                    cameraConfig.isAutoExposureLockOnTouch());
            // The focus manager joins the node server only on this path, so no focus nodes exist
            // when the check fails.
            nodesServer.addNodes(focusHolder.focusManager);
        }
        MTCamera.Builder builder = new MTCamera.Builder(factory.getContainer());
        builder.setNodesServer(nodesServer);
        builder.setSecurityProgramsResId(cameraConfig.getSecurityProgramsResId());
        builder.setHighlightScreen(cameraConfig.isHighlightScreen());
        builder.setFlipEnabled(cameraConfig.isFlipEnabled());
        builder.setStrategyAdapter(cameraConfig.getStrategyAdapter());
        builder.setZoomEnabled(cameraConfig.isZoomSupported());
        builder.setCameraV2(cameraConfig.getCamera2Config());
        // The camera strategy comes from the hub nodes created above, so inputController must
        // exist before the builder is configured.
        builder.setCameraConfig(inputController.strategy);
        builder.setAutoStartOpen(true);
        this.camera = builder.build();
        // The binder hands the preview texture to this camera once it opens.
        renderBinder.camera = camera;
        // Built last so it receives the final camera together with focusHolder, which may be null.
        this.sourceCtrl = new CameraSourceCtrl(camera, zoomHolder, focusHolder);
    }

    /**
     * A new CameraStatusNodes and a new dispatcher are created on each call, while the proxy and
     * binder are the single instances held by this source.
     */
    @Override
    public final void addNodes(@NonNull List<Nodes> nodesList) {
        nodesList.add(new CameraStatusNodes());
        nodesList.add(new CameraStatusDispatcher());
        nodesList.add(cameraProxy);
        nodesList.add(renderBinder);

    }

    @Override
    protected final void onPipelineBound() {
        // Hand the process pipeline to the hub nodes before binding the renderer
        inputController.observer.pipeline = pipeline;
        renderBinder.bindPipeline(pipeline);
    }

    /**
     * Forces the camera into preview and always reports true; the camera's own outcome is not
     * checked.
     */
    @Override
    public final boolean startPreview() {
        if (LifecycleLogger.isEnabled()) {
            LifecycleLogger.log("CameraInputSource", "camera startPreview");
        }
        this.camera.forceStartPreview();
        return true;
    }

    @Override
    public final AbsBaseSourceCtrl getSourceCtrl() {
        return sourceCtrl;
    }

    @Override
    public final AbsInput getInput() {
        // 映射为流程使用的 Input
        return renderBinder.getEngine();
    }

    /**
     * Pauses the binder's engine input; the binder's afterCameraStartPreview resumes it on the
     * next preview start.
     */
    @Override
    public final void onInputFrameFinished() {
        renderBinder.pauseCameraInput();
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only enabling drops the preview-frame callback. Disabling still reaches the proxy.
        if (enabled) {
            camera.disableOnPreviewFrameIfPossible();
        }
        cameraProxy.setEnabled(enabled);
    }

    /**
     * The binder marks the frame in its base class and then asks the camera, if it has one, to
     * dispatch its first-frame callback.
     */
    @Override
    public final void onFirstFrameRendered() {
        renderBinder.onFirstFrameRendered();
    }

    @Override
    public final void onResume() {
        if (LifecycleLogger.isEnabled()) {
            LifecycleLogger.log("CameraInputSource", "camera onResume");
        }
        camera.onResume();
    }

    @Override
    public final void onPause() {
        if (LifecycleLogger.isEnabled()) {
            LifecycleLogger.log("CameraInputSource", "camera onPause");
        }
        camera.onPause();
    }

    /**
     * Like startPreview, forces the camera out of preview and always reports true.
     */
    @Override
    public final boolean stopPreview() {
        if (LifecycleLogger.isEnabled()) {
            LifecycleLogger.log("CameraInputSource", "camera stopPreview");
        }
        camera.forceStopPreview();
        return true;
    }

    /**
     * The base source is released before the binder. The binder then releases the camera on the UI
     * thread, or sets a pending release when it holds no camera.
     */
    @Override
    public final void release() {
        super.release();
        renderBinder.release();
    }

    @Override
    public final boolean requestPreviewFrames(boolean oneTimeOnly) {
        // A one-time request leaves the camera's own first-frame event off.
        camera.setFirstFrameEventEnabled(!oneTimeOnly);
        camera.openPreviewFrameCallback();
        // Asks the input engine to render right after the frame callback is opened.
        renderBinder.getEngine().requestRender();
        return true;
    }

    /**
     * Returns null when the camera has no info yet or its info yields no JSON, so callers must
     * accept a missing dump.
     */
    @Override
    public final DumpSourceInfo getDumpInfo() {
        CameraInfo cameraInfo = camera.getCameraInfo();
        if (cameraInfo == null) {
            return null;
        }
        JSONObject cameraInfoJson = cameraInfo.toJson();
        if (cameraInfoJson == null) {
            return null;
        }
        DumpCameraInfo dumpCameraInfo = new DumpCameraInfo();
        dumpCameraInfo.json = cameraInfoJson;

        DumpSourceInfo dumpSourceInfo = new DumpSourceInfo();
        dumpSourceInfo.cameraInfo = dumpCameraInfo;

        return dumpSourceInfo;
    }

    /**
     * While a touch listener is required (start true), focus-on-touch and pinch zoom are switched
     * off; start false turns both back on. Each holder and its component is read into a local and
     * null-checked, so a missing focus holder is simply skipped.
     */
    @Override
    public final void onTouchListenerRequired(boolean start) {
        FocusComponentHolder focusHolder = this.focusHolder;
        if (focusHolder != null) {
            MTCameraFocusManager focusManager = focusHolder.focusManager;
            if (focusManager != null) {
                focusManager.setFocusEnabled(!start);
            }
        }
        ZoomerHolder zoomHolder = this.zoomHolder;
        if (zoomHolder != null) {
            MTCameraZoomer zoomer = zoomHolder.zoomer;
            if (zoomer != null) {
                zoomer.setPinchEnabled(!start);
            }
        }
    }

    /**
     * Carries the factory and render strategy adapter into the constructor. strategyAdapter is
     * assigned after construction and read when the binder is created, so it must be set before
     * the source is built.
     */
    public static final class CameraSourceParams {
        public MTCameraRenderStrategyAdapter strategyAdapter;
        public final CameraSourceFactory factory;

        public CameraSourceParams(CameraSourceFactory factory) {
            this.factory = factory;
        }
    }

    /**
     * Maps camera status callbacks onto the source state listener: first frame, closed, opened
     * and error. All other callbacks are ignored. The camera layout's creation and rect changes go
     * to the camera, as they go to the recorder.
     */
    public final class CameraStatusNodes extends BaseNodesObject implements NodesCameraStatusObserver,
            NodesCameraLayoutObserver {

        @Override
        public final void onCameraLayoutCreated(MTCameraLayout cameraLayout) {
            camera.setCameraLayout(cameraLayout);
        }

        @Override
        public final void onCameraLayoutRectsChanged(MTCameraLayout layout, Rect previewRect, Rect pictureRect) {
            camera.onCameraLayoutChanged(layout, previewRect, pictureRect);
        }

        @Override
        public final void onFirstFrameAvailable() {
            // The state listener is optional; each callback is dropped while it is unset.
            AbsBaseSource.OnSourceStateChangedListener listener = CameraInputSource.this.stateListener;
            if (listener != null) {
                listener.onFirstFrameAvailable(CameraInputSource.this);
            }
        }

        @Override
        public final void onCameraStatusChanged() {

        }

        @Override
        public final void afterSwitchCamera() {

        }

        @Override
        public final void beforeCameraStopPreview() {

        }

        @Override
        public final void afterCameraStopPreview() {

        }

        @Override
        public final void onPrepareSwitchCamera() {

        }

        @Override
        public final void afterCameraStartPreview() {

        }

        @Override
        public final void beforeCameraStartPreview() {

        }

        @Override
        public final void onCameraClosed() {
            AbsBaseSource.OnSourceStateChangedListener listener = CameraInputSource.this.stateListener;
            if (listener != null) {
                listener.onSourceClosed(CameraInputSource.this);
            }
        }

        @Override
        public final void onCameraOpenSuccess(MTCamera camera, CameraInfo cameraInfo) {
            AbsBaseSource.OnSourceStateChangedListener listener = CameraInputSource.this.stateListener;
            if (listener != null) {
                listener.onSourceOpened(CameraInputSource.this);
            }
        }

        @Override
        public final void onFlashModeApplied(String errorCode) {

        }

        @Override
        public final void onCameraError(String errorCode) {
            AbsBaseSource.OnSourceStateChangedListener listener = CameraInputSource.this.stateListener;
            if (listener != null) {
                listener.onSourceError(CameraInputSource.this);
            }
        }

        @Override
        public final void beforeAspectRatioChanged(@NonNull AspectRatio previewRatio, @NonNull AspectRatio pictureSize) {
            // do nothing
        }

        @Override
        public final void onAspectRatioSwitchFinish(@NonNull AspectRatio aspectRatio) {
            // do nothing
        }
    }
}
