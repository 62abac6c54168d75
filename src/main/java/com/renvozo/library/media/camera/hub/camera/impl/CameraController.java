/*
 * Assembles a camera hub instance and then serves as its control surface. The constructor creates
 * each component and registers it as nodes on the shared NodesServer. The source manager and its
 * factories, render preview, AI engine and scene recognition are built first in initComponents.
 * Recording, exposure filter, QR code, open-eye, confirm-fragment and external preview follow,
 * each gated by its configuration section. The current input source's controller is cached in
 * sourceCtrl through bindSource, and source callbacks rebind it. The preview and pause methods fan
 * out to the pipeline proxy, the optional preview managers and the optional statistics manager.
 */
package com.renvozo.library.media.camera.hub.camera.impl;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.MTCameraContainer;
import com.renvozo.library.media.camera.component.BaseExposureFilterController;
import com.renvozo.library.media.camera.component.MTDeviceOrientationUpdaterNodesProvider;
import com.renvozo.library.media.camera.component.MTPreviewLayoutTouchEventNodesProvider;
import com.renvozo.library.media.camera.component.preview.MTRenderPreviewManager;
import com.renvozo.library.media.camera.component.preview.external.MTExternalPreviewController;
import com.renvozo.library.media.camera.component.preview.external.MTExternalPreviewManager;
import com.renvozo.library.media.camera.continuous.OnShutterFrameCapturedListener;
import com.renvozo.library.media.camera.detector.core.MTAiEngineManager;
import com.renvozo.library.media.camera.detector.core.camera.InternalAiEngineController;
import com.renvozo.library.media.camera.detector.core.camera.MTAiEngineCameraComponent;
import com.renvozo.library.media.camera.detector.core.camera.MTAiEngineController;
import com.renvozo.library.media.camera.detector.core.camera.MTAiEngineCoreCameraInstance;
import com.renvozo.library.media.camera.detector.core.camera.init.MTAIEngineCameraInitConfig;
import com.renvozo.library.media.camera.detector.core.camera.init.MTAIEngineInitConfig;
import com.renvozo.library.media.camera.detector.core.camera.init.MTCameraDetectorInitManager;
import com.renvozo.library.media.camera.detector.face.openeye.OpenEyeRendererInterceptor;
import com.renvozo.library.media.camera.hub.CameraSourceFactory;
import com.renvozo.library.media.camera.hub.ComponentFactories;
import com.renvozo.library.media.camera.hub.MTModuleFactory;
import com.renvozo.library.media.camera.hub.StatisticsControllerImpl;
import com.renvozo.library.media.camera.hub.camera.controller.ConfirmFragmentHelper;
import com.renvozo.library.media.camera.hub.camera.controller.HubOptProxy;
import com.renvozo.library.media.camera.hub.camera.controller.MTStatisticsController;
import com.renvozo.library.media.camera.hub.camera.listener.MTCameraListeners;
import com.renvozo.library.media.camera.hub.camera.params.MTCameraParams;
import com.renvozo.library.media.camera.hub.camera.params.MTCameraParamsImpl;
import com.renvozo.library.media.camera.hub.camera.source.AbsBaseCameraSource;
import com.renvozo.library.media.camera.hub.detector.recognition.MTSceneRecognitionControllerFactory;
import com.renvozo.library.media.camera.hub.util.SourceTypeUtil;
import com.renvozo.library.media.camera.initializer.util.GlobalResource;
import com.renvozo.library.media.camera.nodes.AbsNodesAsyncProvider;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.NodesInputSourceObserver;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.eglengine.MTEngine;
import com.renvozo.library.media.renderarch.arch.input.AbsRenderManager;
import com.renvozo.library.media.renderarch.arch.input.camerainput.IProcessPipelineCameraProxy;
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline;
import com.renvozo.library.media.renderarch.arch.listeners.OpenEyeCaptureListener;
import com.renvozo.library.media.renderarch.arch.source.AbsBaseSource;
import com.renvozo.library.media.renderarch.arch.source.AbsSourceFactory;
import com.renvozo.library.media.renderarch.arch.source.BaseController;
import com.renvozo.library.media.renderarch.arch.source.BaseControllerFactory;
import com.renvozo.library.media.renderarch.arch.source.MediaController;
import com.renvozo.library.media.renderarch.arch.source.SourceManager;
import com.renvozo.library.media.renderarch.arch.source.camera.AbsBaseCameraSourceCtrl;
import com.renvozo.library.media.renderarch.common.MTCameraHubContext;
import com.renvozo.library.media.renderarch.config.MTAIEngineModelTypePathConfig;
import com.renvozo.library.media.renderarch.config.MTAiEngineBaseConfiguration;
import com.renvozo.library.media.renderarch.config.MTAiEngineConfiguration;
import com.renvozo.library.media.renderarch.config.MTCameraConfiguration;
import com.renvozo.library.media.renderarch.config.MTConfigPreviewParams;
import com.renvozo.library.media.renderarch.config.MTMediaConfiguration;
import com.renvozo.library.media.renderarch.config.MTQrCoderConfiguration;
import com.renvozo.library.media.renderarch.config.MTSceneRecognitionConfiguration;
import com.renvozo.library.media.utils.dump.DumpInfoCallback;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CameraController extends MediaController implements NodesInputSourceObserver {

    /**
     * The caller's map, kept by reference, so the entries put here under interface classes are
     * visible to whoever else holds it.
     */
    private Map<Class<?>, BaseController> controllers;

    private MTCameraListeners listeners;
    private NodesServer nodesServer;
    private SourceManager sourceManager;
    private AbsBaseCameraSourceCtrl sourceCtrl;
    private ComponentFactories hubFactory;
    private MTRenderPreviewManager renderPreviewManager;
    private InternalAiEngineController aiEngineController;
    private MTExternalPreviewManager externalPreviewManager;
    private MTRecordControllerImpl recordController;
    /**
     * The ProcessPipeline passed to the constructor, used through its camera-proxy interface for
     * preview, input and frame-listener calls.
     */
    private final IProcessPipelineCameraProxy pipelineProxy;
    private MTConfigPreviewParams previewParams;
    private ConfirmFragmentHelper confirmFragmentHelper;
    private final OpenEyeRendererInterceptor openEyeInterceptor;
    private StatisticsControllerImpl statisticsHelper;
    private final MTDeviceOrientationUpdaterNodesProvider orientationProvider;

    public CameraController(MTCameraContainer container,
                            int instanceId,
                            @NonNull MTMediaConfiguration configuration,
                            @NonNull MTCameraListeners listeners,
                            MTEngine engine,
                            NodesServer nodesServer,
                            Map<Class<?>, BaseController> controllers,
                            List<AbsNodesAsyncProvider> aiAsyncProviders,
                            HubOptProxy optProxy,
                            ProcessPipeline pipeline,
                            int statisticsMode,
                            MTCameraHubContext context,
                            boolean useBgCamera,
                            boolean previewNodesEnable,
                            boolean enableSecondarySource,
                            boolean enableRenderPreview) {
        // ProcessPipeline is assignable to IProcessPipelineCameraProxy, so the same pipeline
        // object serves both roles.
        pipelineProxy = pipeline;
        this.nodesServer = nodesServer;
        hubFactory = new ComponentFactories();
        MTModuleFactory moduleFactory = new MTModuleFactory();
        this.controllers = controllers;
        // statisticsHelper stays null when statistics are globally disabled. Every later use must
        // check for null. The manager joins the nodes before initComponents builds the camera,
        // so it hears of the build (the open event starts there).
        if (GlobalResource.Companion.getInstance().isStatisticsEnabled()) {
            this.statisticsHelper = new StatisticsControllerImpl(context, statisticsMode);
            this.nodesServer.addNodes(statisticsHelper.getStatisticsManager());
        }

        // initComponents calls bindSource while recordController is still null, so it only fills
        // sourceCtrl; the record controller receives it explicitly further down.
        initComponents(nodesServer, controllers, moduleFactory, container, instanceId, engine, configuration, listeners, aiAsyncProviders, pipeline, context, previewNodesEnable, enableSecondarySource, enableRenderPreview);

        //增加设备角度更新NodesProvider
        orientationProvider = new MTDeviceOrientationUpdaterNodesProvider();
        this.nodesServer.addNodes(orientationProvider);

        MTPreviewLayoutTouchEventNodesProvider touchEventNodesProvider = new MTPreviewLayoutTouchEventNodesProvider();
        this.nodesServer.addNodes(touchEventNodesProvider);

        // Stays null when the media configuration has no common section.
        this.previewParams = configuration.getCommonConfiguration() != null ? configuration.getCommonConfiguration().getPreviewParams() : null;
        this.listeners = listeners;

        // Both flags default to false when there is no camera configuration.
        boolean disableGalleryEffect = configuration.getCameraConfiguration() != null && configuration.getCameraConfiguration().isGalleryEffectDisabled();
        boolean disableDenoise = configuration.getCameraConfiguration() != null && configuration.getCameraConfiguration().isDenoiseDisabled();
        // The audio recorder is enabled exactly when an audio configuration is present.
        this.recordController = new MTRecordControllerImpl(context, listeners, hubFactory, configuration.getAudioConfiguration() != null, disableGalleryEffect,
                pipeline, configuration.getCommonConfiguration(), disableDenoise);
        // Needed because bindSource ran before this object existed; later source changes reach it
        // through bindSource itself.
        this.recordController.setSourceCtrl(sourceCtrl);
        this.nodesServer.addNodes(recordController);

        MTCameraConfiguration cameraConfiguration = configuration.getCameraConfiguration();
        if (cameraConfiguration != null && cameraConfiguration.isExposureFilterEnabled()) {
            // The factory may return null, in which case no exposure filter is added. A created
            // filter is handed the shared controllers map.
            BaseExposureFilterController controller = hubFactory.createExposureFilterController();
            if (controller != null) {
                controller.setControllers(controllers);
                this.nodesServer.addNodes(controller);
            }
        }

        if (configuration.getQrCoderConfiguration() != null) {
            MTQrCoderConfiguration qrCoderConfiguration = configuration.getQrCoderConfiguration();
            if (qrCoderConfiguration != null && qrCoderConfiguration.isEnabled()) {
                // The QR code controller factory registers its own controllers and nodes through
                // create(). Nothing is kept in a field here.
                BaseControllerFactory controllerFactory = hubFactory.createQrCodeControllerFactory(qrCoderConfiguration);
                if (controllerFactory != null) {
                    controllerFactory.setNodesServer(nodesServer);
                    controllerFactory.setControllers(controllers);
                    controllerFactory.setInstanceId(0);
                    controllerFactory.create();
                }
            }
        }

        final MTAiEngineConfiguration aiConfiguration = configuration.getAiEngineConfiguration();
        // This is the same condition that guards the AI block in initComponents, so the
        // interceptor exists exactly when aiEngineController does.
        if (aiConfiguration != null && aiConfiguration.isEnabled()) {
            //初始化接口拦截器
            openEyeInterceptor = new OpenEyeRendererInterceptor(this);
            openEyeInterceptor.setPipeline(pipeline);
            this.nodesServer.addNodes(openEyeInterceptor);
            // The interceptor is attached both as nodes and as an interceptor on the pipeline's
            // render penetrate helper.
            pipeline.getRenderPenetrateHelper().addInterceptor(openEyeInterceptor);
        } else {
            // The field is final, so the disabled branch must assign it explicitly;
            // addOpenEyeCaptureListener checks for this null.
            openEyeInterceptor = null;
        }

        confirmFragmentHelper = new ConfirmFragmentHelper(this, optProxy, listeners);
        this.nodesServer.addNodes(confirmFragmentHelper);

        if (configuration.getCommonConfiguration() != null && configuration.getCommonConfiguration().isExternalPreviewEnabled()) {
            this.externalPreviewManager = new MTExternalPreviewManager(pipeline);
            // Registered under the MTExternalPreviewController interface key, so lookups by that
            // class return this manager.
            controllers.put(MTExternalPreviewController.class, externalPreviewManager);
            this.nodesServer.addNodes(externalPreviewManager);
        }
    }

    /**
     * Builds the source manager, the optional render preview and the optional AI engine with scene
     * recognition, registering each as nodes on the given server.
     */
    private void initComponents(NodesServer nodesServer,
                                Map<Class<?>, BaseController> controllers,
                                MTModuleFactory detectorFactories,
                                MTCameraContainer container,
                                int instanceId,
                                MTEngine engine,
                                @NonNull MTMediaConfiguration configuration,
                                MTCameraListeners listeners,
                                List<AbsNodesAsyncProvider> aiAsyncProviders,
                                ProcessPipeline pipeline,
                                MTCameraHubContext context,
                                boolean previewNodesEnable,
                                boolean enableSecondarySource,
                                boolean enableRenderPreview) {
        // The source type comes from the configuration's input source type, converted by
        // SourceTypeUtil.
        SourceManager.Builder builder = new SourceManager
                .Builder()
                .setEngine(engine)
                .setPipeline(pipeline)
                .setSourceType(SourceTypeUtil.toSourceType(configuration.getInputSourceType()));
        // This returns null when there is no camera configuration; the result is still handed to
        // the builder, as the AR and secondary results are.
        final AbsSourceFactory cameraSourceFactory = createInputSourceFactory(context, container, configuration, listeners);
        builder.addSourceFactory(cameraSourceFactory);
        final AbsSourceFactory arCoreSourceFactory = createArCoreSourceFactory(container, configuration);
        builder.addSourceFactory(arCoreSourceFactory);
        if (enableSecondarySource) {
            final AbsSourceFactory extFrameSourceFactory = createSecondarySourceFactory(container, configuration);
            builder.addSourceFactory(extFrameSourceFactory);
        }
        // The current source is bound right after build so that sourceCtrl is set before any other
        // component is created.
        sourceManager = builder.build();
        // Rebinding on later source creation or change happens through the
        // NodesInputSourceObserver callbacks at the end of the class.
        bindSource(sourceManager.getCurrentSource());
        nodesServer.addNodes(sourceManager);

        if (enableRenderPreview) {
            renderPreviewManager = new MTRenderPreviewManager.Builder(container, instanceId, pipeline)
                    .setGlobalOption(GlobalResource.Companion.getInstance().getOptions().getPreviewOption())
                    .setMediaOption(configuration.getPreviewOption())
                    .setCommonOption(configuration.getCommonConfiguration() != null ? configuration.getCommonConfiguration().getPreviewOption() : null)
                    .setCameraOption(configuration.getCameraConfiguration() != null ? configuration.getCameraConfiguration().getPreviewOption() : null)
                    .setPreviewNodesEnabled(previewNodesEnable)
                    .build();
            nodesServer.addNodes(renderPreviewManager);
        }

        //如果未配置引擎则不添加引擎组件
        final MTAiEngineConfiguration aiConfiguration = configuration.getAiEngineConfiguration();
        if (aiConfiguration != null && aiConfiguration.isEnabled()) {
            // The GL engine builder is GPU-only and takes its multi-thread setting from the global
            // init config when one exists.
            final MTAiEngineManager.Builder builderEngine = new MTAiEngineManager.Builder(2)
                    .setGpuOnly(true)
                    .setName("MTCameraHub-Gl");
            final MTAIEngineInitConfig initConfig = MTCameraDetectorInitManager.Companion.getInstance().getInitConfig();
            if (initConfig != null) {
                builderEngine.setMultiThread(initConfig.isMultiThread());
            }
            // Two configurations with identical contents are built. The init one goes to the
            // engine manager, and the call one goes to the GL engine built by builderEngine.
            final Pair<MTAiEngineBaseConfiguration, MTAiEngineBaseConfiguration> configurationPair = buildAiEngineConfigs(aiConfiguration);
            final MTAiEngineBaseConfiguration engineInitConfiguration = configurationPair.first;
            final MTAiEngineBaseConfiguration engineCallConfiguration = configurationPair.second;
            builderEngine.setConfiguration(engineCallConfiguration);
            // The engine manager is not built here but obtained from MTAiEngineCoreCameraInstance;
            // setConfiguration gives it the init configuration.
            final MTAiEngineManager aiEngineManager = MTAiEngineCoreCameraInstance.Companion.getInstance().getEngineManager();
            aiEngineManager.setConfiguration(engineInitConfiguration);
            //添加引擎组件
            final MTAiEngineCameraComponent.Builder componentBuilder = new MTAiEngineCameraComponent.Builder()
                    .setEngineManager(aiEngineManager)
                    .setGlEngine(builderEngine.build())
                    .setDetectOption(aiConfiguration.getDetectOption());
            final MTAiEngineCameraComponent component = componentBuilder.build();
            //添加异步nodes到的引擎组件
            for (int i = 0, size = aiAsyncProviders.size(); i < size; i++) {
                final AbsNodesAsyncProvider item = aiAsyncProviders.get(i);
                component.addAsyncProvider(item);
                nodesServer.addNodes(item);
            }
            //添加引擎管理器组件
            aiEngineController = new InternalAiEngineController(component);
            // Registered under the MTAiEngineController interface key; registerDumpCallbacks uses
            // this field only when AI is enabled.
            controllers.put(MTAiEngineController.class, aiEngineController);
            nodesServer.addNodes(aiEngineController);
            nodesServer.addNodes(component);
            //添加场景引擎组件
            if (configuration.getSceneRecognitionConfiguration() != null) {
                final MTSceneRecognitionConfiguration sceneConfiguration = configuration.getSceneRecognitionConfiguration();
                if (sceneConfiguration != null) {
                    final MTSceneRecognitionControllerFactory factory = detectorFactories.createSceneRecognitionControllerFactory(sceneConfiguration);
                    if (factory != null) {
                        factory.setNodesServer(nodesServer);
                        factory.setControllers(controllers);
                        // At this point getNodesServer() returns the server set in the
                        // constructor, the same one passed in here.
                        factory.setInstanceId(getNodesServer().getInstanceId());
                        factory.setEngineConfiguration(engineInitConfiguration);
                        factory.create();
                    }
                }
            }
        }
    }

    /** As a node of the hub, the controller is handed the server it joined. */
    @Override
    public void bindServer(NodesServer nodesServer) {
        // The server the hub hands over replaces the one stored by the constructor.
        setNodesServer(nodesServer);
    }

    @Override
    public void setNodesServer(NodesServer nodesServer) {
        this.nodesServer = nodesServer;
    }

    /**
     * 创建相机源工厂
     *
     * @return {@link CameraSourceFactory}
     */
    private AbsSourceFactory createInputSourceFactory(MTCameraHubContext context,
                                                      MTCameraContainer container,
                                                      MTMediaConfiguration configuration,
                                                      MTCameraListeners listeners) {
        // A missing camera configuration disables the camera source factory entirely.
        if (configuration.getCameraConfiguration() == null) {
            return null;
        }
        final CameraSourceFactory factory = new CameraSourceFactory(context, nodesServer, configuration);
        factory.setNodesServer(nodesServer);
        factory.setControllers(controllers);
        factory.setContainer(container);
        // Listeners are set through a field, unlike the other dependencies, which use setters.
        factory.listeners = listeners;
        return factory;
    }

    private AbsSourceFactory createArCoreSourceFactory(MTCameraContainer container, MTMediaConfiguration configuration) {
        // AR support is enabled by the mere presence of an AR configuration.
        boolean enableArCore = configuration.getArConfiguration() != null;
        if (!enableArCore) {
            return null;
        }
        final AbsSourceFactory factory = hubFactory.createArCoreSourceFactory(configuration);
        factory.setNodesServer(nodesServer);
        factory.setControllers(controllers);
        factory.setContainer(container);
        return factory;
    }

    /**
     * Always creates a factory. The caller invokes it only when enableSecondarySource is set.
     */
    private AbsSourceFactory createSecondarySourceFactory(MTCameraContainer container, MTMediaConfiguration configuration) {
        final AbsSourceFactory factory = hubFactory.createExtFrameSourceFactory(nodesServer, configuration);
        factory.setNodesServer(nodesServer);
        factory.setControllers(controllers);
        factory.setContainer(container);
        return factory;
    }

    /**
     * Builds the engine init and call configurations from the media AI configuration, falling back
     * to the global camera init config. The model directory is taken from the media configuration
     * if non-empty, else from the init config, else it stays null.
     */
    private Pair<MTAiEngineBaseConfiguration, MTAiEngineBaseConfiguration> buildAiEngineConfigs(MTAiEngineConfiguration configuration) {
        final MTAIEngineCameraInitConfig initConfig = MTCameraDetectorInitManager.Companion.getInstance().getCameraInitConfig();
        String modelPath = null;
        if (!TextUtils.isEmpty(configuration.getModelDirectory())) {
            modelPath = configuration.getModelDirectory();
        } else if (initConfig != null && !TextUtils.isEmpty(initConfig.getModelDirectory())) {
            modelPath = initConfig.getModelDirectory();
        }
        final MTAiEngineBaseConfiguration engineInitConfiguration = new MTAiEngineBaseConfiguration();
        final MTAiEngineBaseConfiguration engineCallConfiguration = new MTAiEngineBaseConfiguration();

        engineCallConfiguration.setModelDirectory(modelPath);
        engineInitConfiguration.setModelDirectory(modelPath);

        // The fallback replaces the map rather than merging it. For example, media paths {face: a}
        // with init paths {face: b, hand: c} yield only {face: a}; init paths are used only when
        // the media map is empty.
        Iterator<Map.Entry<String, String>> iter = configuration.getModelPaths().entrySet().iterator();
        if (!iter.hasNext() && initConfig != null) {
            iter = initConfig.getModelPaths().entrySet().iterator();
        }
        while (iter.hasNext()) {
            final Map.Entry<String, String> entry = iter.next();
            engineInitConfiguration.putModelPath(entry.getKey(), entry.getValue());
            engineCallConfiguration.putModelPath(entry.getKey(), entry.getValue());
        }

        Iterator<Map.Entry<String, Set<MTAIEngineModelTypePathConfig>>> iterModelTypePath = configuration.getModelTypePaths().entrySet().iterator();
        // The init config's model type paths may be null and are then ignored; the media
        // configuration's map is read without a null check.
        if (!iterModelTypePath.hasNext() && initConfig != null && initConfig.getModelTypePaths() != null) {
            iterModelTypePath = initConfig.getModelTypePaths().entrySet().iterator();
        }
        while (iterModelTypePath.hasNext()) {
            final Map.Entry<String, Set<MTAIEngineModelTypePathConfig>> entry = iterModelTypePath.next();
            Set<MTAIEngineModelTypePathConfig> modelTypeSet = entry.getValue();
            // Null sets, and null entries inside a set, are skipped, so each remaining (key, type,
            // path) is written into both configurations.
            if (modelTypeSet == null) {
                continue;
            }
            for (MTAIEngineModelTypePathConfig modelTypePath : modelTypeSet) {
                if (modelTypePath == null) {
                    continue;
                }
                engineInitConfiguration.putModelTypePath(entry.getKey(), modelTypePath.getType(), modelTypePath.getPath());
                engineCallConfiguration.putModelTypePath(entry.getKey(), modelTypePath.getType(), modelTypePath.getPath());
            }
        }
        return new Pair<>(engineInitConfiguration, engineCallConfiguration);
    }

    /**
     * Caches the source's controller and forwards it to the record controller once that exists.
     * The cast means every bound source must be an AbsBaseCameraSource, or a ClassCastException is
     * thrown.
     */
    private void bindSource(AbsBaseSource source) {
        sourceCtrl = (AbsBaseCameraSourceCtrl) ((AbsBaseCameraSource) source).getSourceCtrl();
        if (recordController != null) {
            recordController.setSourceCtrl(sourceCtrl);
        }
    }

    /**
     * @return 统计信息接口
     */
    public MTStatisticsController getStatisticsController() {
        // Null when statistics are globally disabled.
        return statisticsHelper;
    }

    public void addShutterFrameListener(OnShutterFrameCapturedListener listener) {
        pipelineProxy.addShutterFrameCapturedListener(listener);
    }

    public void addFrameCapturedListener(AbsRenderManager.OnFrameCapturedListener listener) {
        pipelineProxy.addFrameCapturedListener(listener);
    }

    public AbsRenderManager.OnFrameCapturedListener getFrameCapturedListener() {
        return pipelineProxy.getFrameCapturedListener();
    }

    public void addOpenEyeCaptureListener(OpenEyeCaptureListener listener) {
        // Without an AI engine configuration there is no interceptor, so the listener is silently
        // dropped.
        if (openEyeInterceptor == null) {
            return;
        }
        openEyeInterceptor.setListener(listener);
    }

    public void setSourceMirror(boolean isMirror) {
        sourceCtrl.setEnableFlashlight(isMirror);
    }

    public boolean setZoomRatio(float zoomRatio) {
        return sourceCtrl.isRatioValid(zoomRatio);
    }

    /**
     * 注册dump相关回调
     */
    public void registerDumpCallbacks() {
        // Each controller dumps into a callback that forwards its info to MTMediaDumpControl; the
        // AI dump is skipped when the engine is disabled.
        DumpInfoCallback recordCallback = new RecordDumpCallback();
        if (recordController != null) {
            recordController.dump(recordCallback);
        }
        DumpInfoCallback engineCallback = new EngineDumpCallback();
        if (aiEngineController != null) {
            aiEngineController.dump(engineCallback);
        }
    }

    public boolean isSourceReady() {
        // sourceCtrl is filled during construction, so these delegations rely on a source having
        // been bound.
        return sourceCtrl.isReady();
    }

    public boolean isSourceOpened() {
        return sourceCtrl.isActive();
    }

    @Override
    public void pauseInput() {
        if (Logger.isEnabled()) {
            Logger.debug("MTCameraControllerImpl", "pauseInput");
        }

        // Only the pipeline input is paused; preview output and statistics are left to
        // pauseRenderToTarget.
        pipelineProxy.pauseInput();
    }

    /**
     * 暂停业务输出
     */
    @Override
    public void pauseRenderToTarget() {
        if (Logger.isEnabled()) {
            Logger.debug("MTCameraControllerImpl", "pauseRenderToTarget");
        }
        // Unlike pauseInput, this leaves the pipeline input running and stops only the output
        // targets and statistics timing.
        if (externalPreviewManager != null) {
            externalPreviewManager.pause();
        }
        if (renderPreviewManager != null) {
            renderPreviewManager.pauseRender();
        }
        if (statisticsHelper != null) {
            statisticsHelper.statisticsManager.onHubPause();
        }
    }

    @Override
    public void resumeInput() {
        if (Logger.isEnabled()) {
            Logger.debug("MTCameraControllerImpl", "resumeInput");
        }
        // Render preview and statistics are resumed before the pipeline input is resumed.
        if (renderPreviewManager != null) {
            renderPreviewManager.resumeRender();
        }
        if (statisticsHelper != null) {
            statisticsHelper.statisticsManager.onHubResume();
        }
        pipelineProxy.resumeInput();
    }

    @Override
    public void startPreview() {
        if (Logger.isEnabled()) {
            Logger.debug("MTCameraControllerImpl", "startPreview");
        }
        // The pipeline starts first; the external preview is started with start(), whereas the
        // resume paths call resume().
        pipelineProxy.startPreview();
        if (externalPreviewManager != null) {
            externalPreviewManager.start();
        }
        if (renderPreviewManager != null) {
            renderPreviewManager.resumeRender();
        }
        if (statisticsHelper != null) {
            statisticsHelper.statisticsManager.onHubResume();
        }
    }

    /**
     * 恢复业务输出
     */
    public void resumeRenderToTarget() {
        if (Logger.isEnabled()) {
            Logger.debug("MTCameraControllerImpl", "resumeRenderToTarget");
        }
        // This mirrors pauseRenderToTarget, but it is not declared as an override here.
        if (externalPreviewManager != null) {
            externalPreviewManager.resume();
        }
        if (renderPreviewManager != null) {
            renderPreviewManager.resumeRender();
        }
        if (statisticsHelper != null) {
            statisticsHelper.statisticsManager.onHubResume();
        }
    }

    /**
     * 停止相机预览
     */
    @Override
    public void stopPreview() {
        if (Logger.isEnabled()) {
            Logger.debug("MTCameraControllerImpl", "stopPreview");
        }
        // Only the pipeline and the external preview are affected; render preview and statistics
        // keep their state.
        pipelineProxy.stopPreview();
        if (externalPreviewManager != null) {
            externalPreviewManager.pause();
        }
    }

    public MTRecordControllerImpl getRecordController() {
        return recordController;
    }

    public AbsBaseCameraSourceCtrl getSourceCtrl() {
        return sourceCtrl;
    }

    public boolean applyExposureIndex(int index) {
        return sourceCtrl.isSupported(index);
    }

    public MTCameraParams getCameraParams(ProcessPipeline pipeline) {
        // The source controller's extra must be an MTCameraParams or the cast throws. A non-null
        // pipeline is attached only when it is the MTCameraParamsImpl implementation.
        MTCameraParams cameraParams = (MTCameraParams) sourceCtrl.getExtra();
        if (cameraParams instanceof MTCameraParamsImpl && pipeline != null) {
            ((MTCameraParamsImpl) cameraParams).setProcessPipeline(pipeline);
        }
        return cameraParams;
    }

    public NodesServer getNodesServer() {
        return nodesServer;
    }

    @Override
    public void onInputSourceCreated(AbsBaseSource source, Map<String, AbsBaseSource> allSources) {
        // The allSources map is not used; only the new source is bound.
        bindSource(source);
    }

    @Override
    public void onInputSourceChanged(AbsBaseSource source) {
        // Keeps sourceCtrl and the record controller's copy pointing at the active source after a
        // switch.
        bindSource(source);
    }
}
