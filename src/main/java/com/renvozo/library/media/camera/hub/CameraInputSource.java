package com.renvozo.library.media.camera.hub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;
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

    public final InputSourceEventSingleReceiverEnableProxy<NormalCameraProxy> cameraProxy;
    public final CameraPreviewBinder renderBinder;
    public MTCamera camera;
    public CameraHubNodes inputController;
    public CameraSourceHelper sourceHelper;
    public ZoomerHolder zoomHolder;
    @Nullable
    public FocusComponentHolder focusHolder;
    public CameraSourceCtrl sourceCtrl;

    /**
     * Order matters. c is set first because setupComponents registers nodes on it and passes it to
     * the camera builder. The proxy is bound last because it needs the camera that setupComponents
     * builds.
     */
    public CameraInputSource(CameraSourceParams params) {
        super("camera");
        c = params.factory.f();
        renderBinder = new CameraPreviewBinder(params.strategyAdapter);
        setupComponents(params.factory);
        cameraProxy = new InputSourceEventSingleReceiverEnableProxy<>(new NormalCameraProxy());
        cameraProxy.d().b(camera);
    }

    /**
     * Builds the helper, the hub nodes, the zoomer and the optional focus component, then the
     * camera and the control object that shares the same zoom and focus holders.
     */
    public final void setupComponents(CameraSourceFactory factory) {
        final MTCameraHubContext hubContext = factory.hubContext;
        final MTMediaConfiguration mediaConfiguration = factory.b();
        final MTCameraConfiguration cameraConfig = mediaConfiguration.d();

        sourceHelper = new CameraSourceHelper(factory.f());
        inputController = new CameraHubNodes(hubContext, sourceHelper, mediaConfiguration,
                new CameraHubNodes.PreviewScaleCallback() {});
        zoomHolder = new ZoomerHolder(factory.listeners);
        c.c(inputController);
        c.c(zoomHolder.zoomer);
        int focusConfigPrimary = mediaConfiguration.b().c();
        int focusConfigSecondary = mediaConfiguration.b().d();
        // The focus component exists only when the primary value is non-zero and the secondary is
        // positive. Otherwise focusHolder stays null, so CameraSourceCtrl and o4 must tolerate
        // null.
        if (focusConfigPrimary != 0 && focusConfigSecondary > 0) {
            // a() may return null; the take-picture flag then falls back to false.
            boolean hasTakePictureConfig = mediaConfiguration.a() != null && mediaConfiguration.a().g();
            focusHolder = new FocusComponentHolder(factory.c().d(),
                    hasTakePictureConfig && cameraConfig.v(),
                    focusConfigPrimary,
                    focusConfigSecondary,
                    cameraConfig.u(),
                    cameraConfig.l(),
                    cameraConfig.i());
            c.c(focusHolder);
        }
        EventsStatisticsManager.a().p().C(MTCameraUtils.c());
        MTCamera.Builder builder = new MTCamera.Builder(factory.c());
        builder.i(c);
        builder.j(cameraConfig.x());
        builder.h(cameraConfig.s());
        builder.f(cameraConfig.e());
        builder.l(cameraConfig.z());
        builder.g(cameraConfig.r());
        builder.m(cameraConfig.A());
        // The camera takes the strategy owned by the hub nodes, so inputController must be built
        // before this point.
        builder.d(inputController.strategy);
        builder.e(true);
        builder.k(cameraConfig.y());
        // camera is assigned only here. sourceCtrl below captures this instance, so replacing the
        // field later would not reach the control object.
        this.camera = builder.b();
        this.sourceCtrl = new CameraSourceCtrl(camera, zoomHolder, focusHolder);
    }

    @Override
    public final void Q2(@NonNull List<Nodes> nodesList) {
        nodesList.add(new CameraStatusNodes());
        nodesList.add(new CameraStatusDispatcher());
        nodesList.add(cameraProxy);
        nodesList.add(renderBinder);

    }

    @Override
    public final void r0() {
        // Hand the process pipeline to the hub nodes before binding the renderer
        inputController.pipelineHolder.processPipeline = d;
        PipelineReceiver receiver = inputController.pipelineReceiver;
        // instanceof is also false for null, so a missing receiver is skipped.
        if (receiver instanceof PipelineReceiver) {
            receiver.processPipeline = d;
        }
        renderBinder.S(m(), d);
    }

    @Override
    public final boolean g2() {
        if (LifecycleLogger.g()) {
            LifecycleLogger.b("CameraInputSource", "camera startPreview");
        }
        this.camera.g2();
        return true;
    }

    @Override
    public final AbsBaseSourceCtrl h() {
        return sourceCtrl;
    }

    @Override
    public final AbsInput S() {
        // 映射为流程使用的 Input
        return renderBinder.j();
    }

    @Override
    public final void S0() {
        renderBinder.pauseCameraInput();
    }

    @Override
    public final void S1(boolean enabled) {
        super.S1(enabled);
        // Only enabling calls d5. Disabling still reaches the proxy and the binder.
        if (enabled) {
            camera.d5();
        }
        cameraProxy.f(enabled);
        renderBinder.u0(enabled);
    }

    @Override
    public final void d() {
        renderBinder.d();
    }

    @Override
    public final void i1() {
        if (LifecycleLogger.g()) {
            LifecycleLogger.b("CameraInputSource", "camera onResume");
        }
        camera.G4();
    }

    @Override
    public final void A0() {
        if (LifecycleLogger.g()) {
            LifecycleLogger.b("CameraInputSource", "camera onPause");
        }
        camera.t4();
    }

    @Override
    public final boolean i2() {
        if (LifecycleLogger.g()) {
            LifecycleLogger.b("CameraInputSource", "camera stopPreview");
        }
        camera.i2();
        return true;
    }

    @Override
    public final void u0() {
        super.u0();
        renderBinder.o0();
    }

    @Override
    public final boolean y0(boolean oneTimeOnly) {
        // The flag is inverted: a one-time request passes false to N2.
        camera.N2(!oneTimeOnly);
        camera.S1();
        renderBinder.j().z();
        return true;
    }

    @Override
    public final DumpSourceInfo j() {
        // Returns null when the camera has no info yet or its JSON form is null; callers must
        // handle null.
        CameraInfo cameraInfo = camera.K2();
        if (cameraInfo == null) {
            return null;
        }
        JSONObject cameraInfoJson = cameraInfo.O();
        if (cameraInfoJson == null) {
            return null;
        }
        DumpCameraInfo dumpCameraInfo = new DumpCameraInfo();
        dumpCameraInfo.b = cameraInfoJson;

        DumpSourceInfo dumpSourceInfo = new DumpSourceInfo();
        dumpSourceInfo.b = dumpCameraInfo;

        return dumpSourceInfo;
    }

    @Override
    public final void o4(boolean start) {
        FocusComponentHolder focusHolder = this.focusHolder;
        if (focusHolder != null) {
            MTCameraFocusManager focusManager = focusHolder.focusManager;
            if (focusManager != null) {
                focusManager.M3(!start);
            }
        }
        ZoomerHolder zoomHolder = this.zoomHolder;
        if (zoomHolder != null) {
            MTCameraZoomer zoomer = zoomHolder.zoomer;
            if (zoomer != null) {
                zoomer.f(!start);
            }
        }
    }

    /**
     * strategyAdapter must be set before these params reach the CameraInputSource constructor,
     * which hands it to the preview binder.
     */
    public static final class CameraSourceParams {
        public MTCameraRenderStrategyAdapter strategyAdapter;
        public final CameraSourceFactory factory;

        public CameraSourceParams(CameraSourceFactory param) {
            this.factory = param;
        }
    }

    /**
     * Maps camera status callbacks onto the source state listener: G to d, o to b, w2 to c, p1 to
     * a. All other callbacks are ignored.
     */
    public final class CameraStatusNodes extends BaseNodesObject implements NodesCameraStatusObserver {

        @Override
        public final void G() {
            // e is optional; each callback is dropped while it is unset.
            AbsBaseSource.OnSourceStateChangedListener listener = CameraInputSource.this.e;
            if (listener != null) {
                listener.d(CameraInputSource.this);
            }
        }

        @Override
        public final void F() {

        }

        @Override
        public final void r1() {

        }

        @Override
        public final void q() {

        }

        @Override
        public final void K1() {

        }

        @Override
        public final void y1() {

        }

        @Override
        public final void A() {

        }

        @Override
        public final void t() {

        }

        @Override
        public final void o() {
            AbsBaseSource.OnSourceStateChangedListener listener = CameraInputSource.this.e;
            if (listener != null) {
                listener.b(CameraInputSource.this);
            }
        }

        @Override
        public final void w2(MTCamera camera, CameraInfo cameraInfo) {
            AbsBaseSource.OnSourceStateChangedListener listener = CameraInputSource.this.e;
            if (listener != null) {
                listener.c(CameraInputSource.this);
            }
        }

        @Override
        public final void M(String errorCode) {

        }

        @Override
        public final void p1(String errorCode) {
            AbsBaseSource.OnSourceStateChangedListener listener = CameraInputSource.this.e;
            if (listener != null) {
                listener.a(CameraInputSource.this);
            }
        }

        @Override
        public final void P(@NonNull AspectRatio previewRatio, @NonNull AspectRatio pictureSize) {
            // do nothing
        }

        @Override
        public final void e2(@NonNull AspectRatio aspectRatio) {
            // do nothing
        }
    }
}
