/*
 * Wraps one shared native effect interface as a render stage and drives it from material loads,
 * parameter edits and camera frames. The constructor either reuses or creates the material, render
 * parameters, frame data, device data, applied-result holder and text layer container kept in
 * MTSharedEERenderInfo, so every hub sharing that info works on the same objects. onGlResourceInit
 * counts active users and creates the interface for the first user or borrows it for later ones.
 * onGlResourceRelease destroys the interface only when the count falls below one. Material
 * requests pass through materialLoader and come back to the render thread through applyConfig.
 * Parameter edits go into RenderParameters sync objects under renderLock and reach the interface
 * in checkUpdateParams; each frame runs updateFrameData, prepareRender and then renderToTexture.
 */
package com.renvozo.library.media.camera.render.ee;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.detector.core.camera.InternalAiEngineController;
import com.renvozo.library.media.camera.detector.core.camera.MTAIEngineRenderComponentProxy;
import com.renvozo.library.media.camera.detector.core.camera.MTAiEngineController;
import com.renvozo.library.media.camera.detector.core.camera.NevusMaskProxy;
import com.renvozo.library.media.camera.detector.core.camera.data.MTAiEngineParams;
import com.renvozo.library.media.camera.detector.core.camera.nodes.MTRenderDetectorFrameData;
import com.renvozo.library.media.camera.initializer.util.GlobalResource;
import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.HubNodesEERenderObserver;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesStatisticsNodes;
import com.renvozo.library.media.camera.nodes.observer.core.NodesGroupObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.camera.render.core.protocol.MTBaseRenderImpl;
import com.renvozo.library.media.camera.render.core.protocol.MTRenderProtocolFactory;
import com.renvozo.library.media.camera.render.core.protocol.RenderParameters;
import com.renvozo.library.media.camera.render.core.protocol.ee.MTEERenderProtocol;
import com.renvozo.library.media.camera.render.core.sharedee.MTSharedEERenderInfo;
import com.renvozo.library.media.camera.render.core.util.ARTextureData;
import com.renvozo.library.media.camera.render.core.util.MTCameraRenderUtil;
import com.renvozo.library.media.camera.render.ee.action.OnEEMaleMakeupOptionEditAction;
import com.renvozo.library.media.camera.render.ee.action.OnEEOptionEditAction;
import com.renvozo.library.media.camera.render.ee.action.OnEEParamsEditAction;
import com.renvozo.library.media.camera.render.ee.action.OnEEPublicConfigEditAction;
import com.renvozo.library.media.camera.render.ee.arcore.EEArCoreTouchEventObserver;
import com.renvozo.library.media.camera.render.ee.callback.LoadMTEEMaterialListener;
import com.renvozo.library.media.camera.render.ee.component.BaseEEComponent;
import com.renvozo.library.media.camera.render.ee.component.EEARCoreComponent;
import com.renvozo.library.media.camera.render.ee.component.EEARHuman3DComponent;
import com.renvozo.library.media.camera.render.ee.component.EEAnimalComponent;
import com.renvozo.library.media.camera.render.ee.component.EEBodyComponent;
import com.renvozo.library.media.camera.render.ee.component.EEBodyInOneComponent;
import com.renvozo.library.media.camera.render.ee.component.EECompactBeautyComponent;
import com.renvozo.library.media.camera.render.ee.component.EEEffectParamAppropriateComponent;
import com.renvozo.library.media.camera.render.ee.component.EEEyelidComponent;
import com.renvozo.library.media.camera.render.ee.component.EEFaceComponent;
import com.renvozo.library.media.camera.render.ee.component.EEFoodComponent;
import com.renvozo.library.media.camera.render.ee.component.EEHandComponent;
import com.renvozo.library.media.camera.render.ee.component.EENailComponent;
import com.renvozo.library.media.camera.render.ee.component.EENevusComponent;
import com.renvozo.library.media.camera.render.ee.component.EESegmentComponent;
import com.renvozo.library.media.camera.render.ee.component.EEShoulderComponent;
import com.renvozo.library.media.camera.render.ee.component.EESkinComponent;
import com.renvozo.library.media.camera.render.ee.component.EEWrinkleComponent;
import com.renvozo.library.media.camera.render.ee.component.IRefreshRequireProxy;
import com.renvozo.library.media.camera.render.ee.component.MTEEComponentRuntimeInfo;
import com.renvozo.library.media.camera.render.ee.data.AbsMaterialAppliedResult;
import com.renvozo.library.media.camera.render.ee.data.MTEEAiEngineParams;
import com.renvozo.library.media.camera.render.ee.data.MTEEAiEngineParamsFactory;
import com.renvozo.library.media.camera.render.ee.data.MTEEImageDataWrapper;
import com.renvozo.library.media.camera.render.ee.data.MTEEMaterial;
import com.renvozo.library.media.camera.render.ee.data.MTEEMultiFaceIdEffectParams;
import com.renvozo.library.media.camera.render.ee.data.MTEESyncEffectParams;
import com.renvozo.library.media.camera.render.ee.data.MTEESyncEffectParamsFaceId;
import com.renvozo.library.media.camera.render.ee.data.MTEESyncMaleMakeupOptionParams;
import com.renvozo.library.media.camera.render.ee.data.MTEESyncOptionParams;
import com.renvozo.library.media.camera.render.ee.data.MTEESyncPublicConfig;
import com.renvozo.library.media.camera.render.ee.data.MTNativeDataFactory;
import com.renvozo.library.media.camera.render.ee.ext.gem.EEGemControllerImpl;
import com.renvozo.library.media.camera.render.ee.init.MTEEInitJob;
import com.renvozo.library.media.camera.render.ee.initializer.MTEEInitializer;
import com.renvozo.library.media.camera.render.ee.materialloader.AbsMaterialLoader;
import com.renvozo.library.media.camera.render.ee.materialloader.MaterialAppliedResultSyncMaterial;
import com.renvozo.library.media.camera.render.ee.materialloader.MaterialAppliedResultSyncPath;
import com.renvozo.library.media.camera.render.ee.materialloader.MaterialLoaderSyncMaterial;
import com.renvozo.library.media.camera.render.ee.materialloader.MaterialLoaderSyncPath;
import com.renvozo.library.media.camera.render.ee.nodes.EETouchEventObserver;
import com.renvozo.library.media.camera.render.ee.nodes.HubNodeNativeDataObserver;
import com.renvozo.library.media.camera.render.ee.nodes.HubNodesEEMaterialChangedObserver;
import com.renvozo.library.media.camera.render.ee.nodes.HubNodesMTEELifecycleObserver;
import com.renvozo.library.media.camera.render.ee.text.EETextComponent;
import com.renvozo.library.media.camera.render.ee.text.interaction.EETextController;
import com.renvozo.library.media.camera.render.ee.text.nativeimpl.EELayerContainerNativeImpl;
import com.renvozo.library.media.camera.render.ee.util.FrameCountGLPrinter;
import com.renvozo.library.media.camera.render.ee.util.MTEEArCoreUtil;
import com.renvozo.library.media.camera.render.ee.util.MTEEDebugUtil;
import com.renvozo.library.media.camera.render.ee.util.MTEENativeDataTransformUtil;
import com.renvozo.library.media.camera.render.otherrender.UndistortRenderer;
import com.renvozo.library.media.camera.util.LabDeviceLevelUtil;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.camera.util.MTCameraUtils;
import com.renvozo.library.media.camera.util.NodesCacheUtil;
import com.renvozo.library.media.camera.util.thread.NamedRunnable;
import com.renvozo.library.media.renderarch.arch.ConstantValues;
import com.renvozo.library.media.renderarch.arch.TextureProgram;
import com.renvozo.library.media.renderarch.arch.Viewport;
import com.renvozo.library.media.renderarch.arch.annotation.RenderThread;
import com.renvozo.library.media.renderarch.arch.annotation.ResourceThread;
import com.renvozo.library.media.renderarch.arch.consumer.RendererManager;
import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.library.media.renderarch.arch.source.AbsBaseSource;
import com.renvozo.library.media.renderarch.arch.source.BaseController;
import com.renvozo.library.media.renderarch.arch.source.RenderSourceType;
import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper;
import com.renvozo.library.media.renderarch.common.DumpUtil;
import com.renvozo.library.media.renderarch.config.MTHubType;
import com.renvozo.library.media.renderarch.gles.res.MTFboFactory;
import com.renvozo.library.media.renderarch.util.MTDebugUtil;
import com.renvozo.library.media.renderarch.util.TimeUtilsDebug;
import com.renvozo.library.media.utils.dump.DumpEEInfo;
import com.renvozo.library.media.utils.dump.DumpInfoCallback;
import com.renvozo.library.media.utils.dump.MTMediaDumpControl;
import com.renvozo.library.media.utils.dump.continuous.MTContinuousConstants;
import com.renvozo.mtee.MTEEInterface;
import com.renvozo.mtee.MTEEManager;
import com.renvozo.mtee.callback.MTEECallback;
import com.renvozo.mtee.data.MTEEDeviceHardwareData;
import com.renvozo.mtee.data.MTEEFaceData;
import com.renvozo.mtee.data.MTEEFrameData;
import com.renvozo.mtee.data.MTEEImageData;
import com.renvozo.mtee.data.MTEETextureData;
import com.renvozo.mtee.option.MTEEOptionParams;
import com.renvozo.mtee.params.MTEEEffectParams;
import com.renvozo.mtee.query.MTEEDataRequire;
import com.renvozo.mtee.query.MTEEFeatureQuery;
import com.renvozo.mtee.utils.ColorThief;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 美图效果引擎(MTEE)的渲染封装：素材加载、参数编辑以及每帧渲染
 */
public class MTEERender extends MTBaseRenderImpl<com.renvozo.library.media.camera.render.core.protocol.ee.MTEEBaseController, MTEERenderProtocol<MTFaceResult>>
        implements MTEERenderProtocol<MTFaceResult>, NodesGroupObserver,
        EEEffectParamAppropriateComponent.OnConditionChange, MTAIEngineRenderComponentProxy {
    private static final String TAG = "MTEERender";
    /**
     * Components keyed by the integer type codes used in createComponent; code 3 is added
     * separately for the ArCore component. forEachComponent walks this HashMap, so components are
     * visited in map order, not in creation order.
     */
    private final Map<Integer, BaseEEComponent> components = new HashMap<>(16);
    private FrameCountGLPrinter frameCountPrinter;
    /**
     * Taken from the factory's resume-music flag; resumeMusic returns early when it is false, so
     * music is never re-enabled on this render.
     */
    private final boolean playMusicInImage;
    /**
     * Set at once by changeActive, before the render-thread task runs. The gyroscope listener
     * drops events while it is false, and isHubActive ORs it with lifecycleActive.
     */
    private final AtomicBoolean activeFlag = new AtomicBoolean();
    private final EETouchEventObserver touchEventObserver = new EETouchEventObserver();
    /**
     * Render mode from the factory. A value of 1 gives image frames frame type 0 instead of 2 in
     * updateFrameData, and it turns off the image-source parameter logging in renderToTexture.
     */
    private final int renderMode;
    /* package */ final Object renderLock = new Object();
    /**
     * The applied-result holder, taken from sharedEERenderInfo when another hub already made one.
     * Its concrete type decides which loader class is built in the constructor.
     */
    private final AbsMaterialAppliedResult appliedResult;
    private final AbsMaterialLoader materialLoader;
    /* package */ final MTEESoundServiceManager soundServiceManager = new MTEESoundServiceManager();
    /**
     * A one-element array reused by copyTexture on each call, so the draw call gets the source
     * texture id without allocating an array per frame.
     */
    private final int[] textureIdArray = new int[1];
    /**
     * Registered on the interface at GL init and removed at GL release; among its callbacks, only
     * messageCallback does work beyond logging.
     */
    private final MTEECallbackProtocolImpl callbackProtocol = new MTEECallbackProtocolImpl();
    /**
     * Copied from requireSourceGrayImage in refreshDataRequire. pushGrayImage ignores pushed
     * frames while this is false.
     */
    public boolean grayImageRequired = false;
    /**
     * Copied from requireSourceColorImage in refreshDataRequire. updateFrameData pushes RGBA data
     * only while this is true.
     */
    public boolean colorImageRequired = false;
    /**
     * The last tag read from the interface in applyConfig. When it differs from the tag kept in
     * sharedEERenderInfo, the text layers are cleared and reloaded; otherwise they are only
     * updated.
     */
    private long mteeTag = Long.MIN_VALUE;
    @NonNull
    private final MTEERenderBridge renderBridge;
    private EECompactBeautyComponent compactBeautyComponent;
    private EETextComponent textComponent;
    private EEGemControllerImpl gemController;
    /**
     * Collects the gray and RGBA images for one frame. It is reset in prepareRender, and it is
     * reset again after renderToTexture hands it to the interface, so images never carry over to
     * the next frame.
     */
    private final MTEEImageDataWrapper imageDataWrapper;
    /**
     * Receives the GPU copy of the source image from updateSourceImage in slot 1.
     */
    private final MTEETextureData textureData;
    /**
     * One runtime info object handed to every component in initComponents. It carries the
     * interface, the source type, the AI engine params and the primary detection frame size.
     */
    private final MTEEComponentRuntimeInfo componentRuntimeInfo;
    /**
     * Volatile because the loader's resource-thread callback reads it. It becomes true at the end
     * of onGlResourceInit and false on release, and most render-thread entry points return early
     * while it is false.
     */
    volatile boolean glResourceInit;
    /* package */ final List<NamedRunnable> pendingRunnables = new ArrayList<>();
    @NonNull
    /* package */ final MTSharedEERenderInfo sharedEERenderInfo;
    private final Viewport viewport = new Viewport();
    /**
     * Shared effect, option, public-config, male-makeup and multi-face parameter wrappers. Edits
     * mark them changed, and a later sync() writes them into the interface.
     */
    private final RenderParameters<MTEESyncEffectParams, MTEESyncOptionParams, MTEESyncPublicConfig, MTEESyncMaleMakeupOptionParams, MTEEMultiFaceIdEffectParams> renderParameters;
    private final MTEEFrameData frameData;
    private final MTEEDeviceHardwareData deviceHardwareData;
    /**
     * Optional interface settings applied only when this render creates the interface. Null means
     * the setting is left untouched.
     */
    Integer beautyDataRequireLevel;
    private Integer beautyMiniFaceLimitType;
    Float beautyEyeVisMinValue;
    MTEEInterface mteeInterface;
    /**
     * When true, drawColorThief creates a ColorThief lazily. When false for an image source,
     * updateFrameData sends zeros for data source type, camera mode and frame resolution.
     */
    boolean colorThiefEnabled = true;
    boolean beautyMultiFaceEnabled;
    /* package */ String colorToningModelPath = null;
    private String dodgeBurnModelPath = null;
    private Integer dodgeBurnEffectType = null;
    private Integer dodgeBurnDeviceType = null;
    /* package */ EEEffectParamAppropriateComponent effectParamAppropriate = new EEEffectParamAppropriateComponent();
    private EEArCoreTouchEventObserver arCoreTouchObserver;
    /**
     * Value 0 makes renderToTexture call applyConfig on every frame. Value 1 instead applies once,
     * from a render-thread task posted when the loader reports that the load finished.
     */
    private final int loadMaterialMode;
    private final String hubTag;
    @MTHubType
    private int hubType;
    private EESkinComponent skinComponent;
    private MTEEController controller;
    private MTEEInitializer renderInitializer;
    private InternalAiEngineController aiEngineController;
    /**
     * The last adjusted data requirement stored by refreshDataRequire. It is null until the first
     * successful refresh and again after destroyInterface; setNeedTouchCallback skips observers
     * while it is null.
     */
    private volatile MTEEDataRequire dataRequire;
    /**
     * Lifecycle state from setActiveState; volatile because isHubActive reads it from the resource
     * thread.
     */
    private volatile boolean lifecycleActive = true;
    private AtomicBoolean faceDetectEnabled = new AtomicBoolean();
    private AtomicBoolean touchRequired = new AtomicBoolean();
    private EENevusComponent nevusComponent;
    private NevusMaskProxy nevusMaskProxy;
    /**
     * Stored so initComponents can pass the same values to the nevus and skin components after
     * they are created; setNevusRequirement stores them and forwards them.
     */
    private Boolean nevusRequired;
    private boolean nevusPreferGpu;
    /**
     * Timestamp of the frame last given to updateFrameData. It is used as the dump key, and the
     * load-finish path applies config with this value plus one.
     */
    private long frameTimestamp;
    /**
     * Set in prepareRender and cleared at the end of renderToTexture. The trace helpers do nothing
     * while it is null.
     */
    private RenderFrameData renderFrameData;
    /**
     * Written by setOrientation from another thread and read in updateFrameData to compute the
     * frame resolution.
     */
    private volatile int orientation;
    private EEFaceComponent faceComponent;
    /**
     * Passed to the face component as its force-2D flag when createComponent builds it.
     */
    private boolean faceComponentFlag;
    /**
     * Set by resetRenderFlags. The next rendered frame is then marked as not continuous and the
     * flag clears, so only that single frame breaks the stream.
     */
    private volatile boolean continuousStream;
    private boolean eeRenderEnabled = true;
    /**
     * When true, camera frames that are not recording get frame type 3 in updateFrameData.
     * autoRestore clears it.
     */
    private volatile boolean frameModeFlag = false;
    /**
     * The program and FBO used to copy the camera texture when the data requirement asks for a GPU
     * source image. They are freed when that request goes away and on GL release.
     */
    private TextureProgram sourceTextureProgram;
    private MTFbo sourceFbo;
    /**
     * The user's music choice from setMusicEnable; pauseMusic and resumeMusic act on the interface
     * only while it is true.
     */
    private boolean musicEnabled = true;
    boolean musicPausedByRender = false;
    /**
     * Rendering is skipped only when both autoStopped and captureStopped are true.
     * onAutoStopPreview sets autoStopped only after captureStopped, and resetRenderFlags clears
     * both.
     */
    private volatile boolean autoStopped = false;
    private volatile boolean captureStopped = false;
    /**
     * Set when checkUpdateParams writes changed effect params. It is cleared when a frame dump is
     * taken, so a dumper that dumps on parameter changes only fires once per change.
     */
    private boolean paramsDirty;
    private ColorThief colorThief;
    /**
     * Value 2 turns on whole-body mode for the nevus component, and value 1 turns it on for the
     * skin component; any other value turns both off.
     */
    private int skinType = 0;
    private final MTNativeDataFactory nativeDataFactory = new MTNativeDataFactory();
    /**
     * The interface type passed to MTEEManager.createInterface when this render is the first
     * active user.
     */
    private final int mteeInterfaceType = 3;
    @RenderSourceType
    private String renderSourceType = "NONE";
    /**
     * Extra callbacks that onGlResourceRelease removes from the interface along with
     * callbackProtocol; null entries are skipped.
     */
    List<MTEECallback> extraCallbacks = new ArrayList<>();
    private final boolean gyroscopeSupported;
    private Sensor gyroscopeSensor;
    private SensorManager sensorManager;
    /**
     * Converts rotation-vector sensor events into a quaternion and stores it in
     * deviceHardwareData, which renderToTexture pushes to the interface on every frame.
     */
    private SensorEventListener gyroSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (!activeFlag.get()) {
                return;
            }
            if (sensorEvent.values != null) {
                // SensorManager.getQuaternionFromVector writes w, x, y, z into this four-element
                // array. If the conversion throws, the event is dropped and the last stored
                // quaternion stays.
                float[] dataRotate90 = new float[4];
                try {
                    SensorManager.getQuaternionFromVector(dataRotate90, sensorEvent.values);
                } catch (Exception e) {
                    return;
                }
                if (MTEERender.this.deviceHardwareData != null) {
                    MTEERender.this.deviceHardwareData.setGyroscopeQuaternionData(dataRotate90[0], dataRotate90[1], dataRotate90[2], dataRotate90[3]);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * ArCore support requested by the factory; initComponents still checks the device before
     * adding the ArCore component.
     */
    private boolean arCoreSupported = false;
    /**
     * True only when the factory asked for ArCore and the device supports it. It gates the ArCore
     * component, its touch observer in addNodes, and its valid-rect updates.
     */
    private boolean arCoreActive = false;
    /**
     * True when the factory did not ask for the queue controller type, which pairs it with the
     * quick controller. When true, runOnControllerQueue posts to the render thread and
     * isControllerReady reads controllerState.
     */
    private final boolean controllerQueueOpt;

    /**
     * 构造方法
     *
     * @param factory 初始化相关参数的工厂
     */
    public MTEERender(MTRenderProtocolFactory factory) {
        super(factory);
        // Runs the engine init job before any native data object is created below.
        MTEEInitJob.init();
        renderMode = factory.getRenderMode();
        gyroscopeSupported = factory.isSupportGyroscopeSensor();
        arCoreSupported = factory.isSupportArCore();
        playMusicInImage = factory.isResumePlayMusic();
        // The queue controller type builds the queue-based controller with controllerQueueOpt
        // false; otherwise the quick controller is used with controllerQueueOpt true.
        if (factory.isControllerQueueOptType()) {
            controllerQueueOpt = false;
            controller = new MTEEControllerOptQueueImpl(this);
        } else {
            controllerQueueOpt = true;
            controller = new MTEEControllerOptQuickImpl(this);
        }
        // The factory's initializer is cast to MTEEInitializer, so any initializer passed here
        // must be of that type or this cast throws.
        renderInitializer = (MTEEInitializer) factory.getRenderInitializer();
        sharedEERenderInfo = factory.getSharedEERenderInfo();
        loadMaterialMode = factory.getLoadMaterialMode();
        hubTag = factory.getHubTag();
        hubType = factory.getHubType();
        // Must run before initComponents, because the segment component adds undistortRenderer as
        // a child only when it already exists.
        initUndistortRenderer();
        imageDataWrapper = nativeDataFactory.create(MTEEImageDataWrapper.class);
        textureData = nativeDataFactory.create(MTEETextureData.class);
        componentRuntimeInfo = new MTEEComponentRuntimeInfo(hubTag, nativeDataFactory);
        // The model paths and dodge-burn settings are copied now and applied only when
        // onGlResourceInit creates a new interface.
        if (renderInitializer != null) {
            colorToningModelPath = renderInitializer.getColorToningModelPath();
            dodgeBurnModelPath = renderInitializer.getDodgeBurnModelPath();
            dodgeBurnEffectType = renderInitializer.getDodgeBurnEffectType();
            dodgeBurnDeviceType = renderInitializer.getDodgeBurnDeviceType();
        }
        // Registers the controller under MTEEController.class so code that looks controllers up by
        // class finds this render's controller.
        factory.getControllerMap().put(MTEEController.class, controller);
        // When an AI engine controller is registered, it gets this render as its component proxy,
        // which is how drawColorThief is reached.
        BaseController baseController = controllers.get(MTAiEngineController.class);
        if (baseController != null) {
            aiEngineController = (InternalAiEngineController) baseController;
            aiEngineController.setRenderComponentProxy(this);
        }
        // Each shared object below follows the same rule: reuse the one already stored in
        // sharedEERenderInfo, or create it and store it so later hubs reuse it.
        if (sharedEERenderInfo.getMaterial() == null) {
            sharedEERenderInfo.setMaterial(new MTEEMaterial());
        }
        if (sharedEERenderInfo.getRenderParameters() != null) {
            renderParameters = (RenderParameters) sharedEERenderInfo.getRenderParameters();
        } else {
            renderParameters = new RenderParameters<>();
            sharedEERenderInfo.setRenderParameters(renderParameters);
        }
        if (sharedEERenderInfo.getFrameData() != null) {
            frameData = (MTEEFrameData) sharedEERenderInfo.getFrameData();
        } else {
            frameData = new MTEEFrameData();
            sharedEERenderInfo.setFrameData(frameData);
        }
        if (sharedEERenderInfo.getAppliedResult() == null) {
            // Load material type 2 from the initializer selects the material-based result;
            // anything else, including no initializer, selects the path-based result.
            if (renderInitializer != null && renderInitializer.getLoadMaterialType() == 2) {
                appliedResult = new MaterialAppliedResultSyncMaterial();
            } else {
                appliedResult = new MaterialAppliedResultSyncPath();
            }
            sharedEERenderInfo.setAppliedResult(appliedResult);
        } else {
            appliedResult = (AbsMaterialAppliedResult) sharedEERenderInfo.getAppliedResult();
        }
        // The loader type follows the applied result, even when that result came from another hub.
        // The second argument is the inverse of the factory's queue-type flag.
        if (appliedResult instanceof MaterialAppliedResultSyncMaterial) {
            materialLoader = new MaterialLoaderSyncMaterial(hubTag, !factory.isControllerQueueOptType(), (MaterialAppliedResultSyncMaterial) appliedResult, sharedEERenderInfo, controllerState);
        } else {
            materialLoader = new MaterialLoaderSyncPath(hubTag, !factory.isControllerQueueOptType(), (MaterialAppliedResultSyncPath) appliedResult, sharedEERenderInfo, controllerState);
        }
        // initComponents also sets textComponent and gemController through initDefaultComponents,
        // so the text and gem code below depends on it having run first.
        initComponents();
        // The text layer container is shared too: a later hub binds the first hub's container, and
        // the first hub publishes its own.
        if (sharedEERenderInfo.getLayerContainer() != null) {
            EELayerContainerNativeImpl layerContainer = (EELayerContainerNativeImpl) sharedEERenderInfo.getLayerContainer();
            textComponent.bindLayerContainer(layerContainer);
        } else {
            EELayerContainerNativeImpl layerContainer = textComponent.getLayerContainer();
            textComponent.bindLayerContainer(layerContainer);
            sharedEERenderInfo.setLayerContainer(textComponent.getLayerContainer());
        }
        gemController.attachRender(this);
        if (sharedEERenderInfo.getDeviceHardwareData() != null) {
            deviceHardwareData = (MTEEDeviceHardwareData) sharedEERenderInfo.getDeviceHardwareData();
        } else {
            deviceHardwareData = new MTEEDeviceHardwareData();
            sharedEERenderInfo.setDeviceHardwareData(deviceHardwareData);
        }
        touchEventObserver.setTextController(textComponent);

        // The initializer is attached after the components and the text layer container exist.
        if (renderInitializer != null) {
            renderInitializer.attach(this, hubTag);
        }
        renderBridge = new MTEERenderBridge(this);
        effectParamAppropriate.setOnConditionChangeListener(this);
    }

    /**
     * Components supplied by the initializer replace the default compact beauty and text
     * components; if several of one type are listed, the last one wins. Defaults are created only
     * for the slots still empty.
     */
    private void initDefaultComponents(List<Object> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof EECompactBeautyComponent) {
                    compactBeautyComponent = (EECompactBeautyComponent) list.get(i);
                } else if (list.get(i) instanceof EETextComponent) {
                    textComponent = (EETextComponent) list.get(i);
                }
            }
        }
        if (compactBeautyComponent == null) {
            compactBeautyComponent = new EECompactBeautyComponent();
        }
        if (textComponent == null) {
            textComponent = new EETextComponent(this, hubTag);
        }
        if (gemController == null) {
            gemController = new EEGemControllerImpl();
        }
    }

    @RenderThread
    private void bindRuntimeInterface() {
        componentRuntimeInfo.setInterface(mteeInterface);
    }

    /**
     * 根据DataRequire中requireSourceImageGPU字段，向MTEE提供一份GPU源图像
     *
     * @param textureId
     * @param width
     * @param height
     */
    private void updateSourceImage(int textureId, int width, int height) {
        // dataRequire must already be set; renderToTexture calls refreshDataRequire first. When no
        // GPU source image is wanted, the copy FBO is freed right away instead of being kept.
        if (!dataRequire.requireSourceImageGPU) {
            if (sourceFbo != null) {
                sourceFbo.release();
                sourceFbo = null;
            }
            return;
        }
        if (sourceTextureProgram == null) {
            sourceTextureProgram = new TextureProgram(TextureProgram.TYPE_2D);
        }
        // The FBO is reused while the size matches. For example, moving from 1080x1920 to 720x1280
        // frees the old FBO and creates a new one at 720x1280.
        if (sourceFbo == null || !sourceFbo.isSize(width, height)) {
            if (sourceFbo != null) {
                sourceFbo.release();
                sourceFbo = null;
            }
            sourceFbo = MTFboFactory.create(width, height);
        }
        viewport.set(0, 0, width, height);
        viewport.apply();
        copyTexture(sourceTextureProgram, textureId, sourceFbo.getFboId());
        // Slot 1 of textureData carries the copy, not the camera texture itself, so the interface
        // keeps a stable source even if the camera texture is drawn over later.
        textureData.pushTextureData(1, sourceFbo.getTexture().getTextureId(),
                sourceFbo.getWidth(), sourceFbo.getHeight());
    }

    private void initUndistortRenderer() {
        // Undistortion is set up only for the image hub and only when the device reports that it
        // needs it; the proxy passed to it overrides nothing.
        if (isImageHub() && MTCameraUtils.needUndistort(GlobalResource.Companion.getInstance().getContext())) {
            undistortRenderer = new UndistortRenderer();
            undistortRenderer.setRefreshRequireProxy(new IRefreshRequireProxy() {
            });
        }
    }

    private UndistortRenderer undistortRenderer;

    private boolean isImageHub() {
        // Hub type 1 marks the image hub; it drives undistortion, the timer's image mode,
        // immediate parameter sync and debug texture dumps.
        return hubType == 1;
    }

    private boolean isSharedInterfaceReady() {
        // True when at least one hub holds the shared interface and an interface is stored.
        return sharedEERenderInfo.getActiveCount() != 0
                && sharedEERenderInfo.getInterface() != null;
    }

    /**
     * 是否是图片源，并且未开启ColorThief
     *
     * @return boolean
     */
    private boolean isImageWithoutColorThief() {
        return "image".equals(renderSourceType)
                && !colorThiefEnabled;
    }

    /**
     * Starts the material's timer and hands the request to the loader. A null material is allowed:
     * clearMaterial passes null with OPT_CLEAR_ALL. The timer records load type 2 for the
     * sync-material loader and 1 otherwise.
     */
    @MainThread
    private void loadMaterial(MTEEMaterial mteeMaterial, @LoadMaterialOptType int optType,
                              LoadMTEEMaterialListener listener) {
        if (mteeMaterial != null) {
            // Load type 2 matches the material-based applied result, and type 1 matches the
            // path-based one.
            int loadMode = appliedResult instanceof MaterialAppliedResultSyncMaterial ? 2 : 1;
            mteeMaterial.prepare();
            mteeMaterial.getTimeRecorder().setLoadType(loadMode);
            if (isImageHub()) {
                mteeMaterial.getTimeRecorder().setImageMode(true);
            } else {
                mteeMaterial.getTimeRecorder().setImageMode(false);
            }
            mteeMaterial.getTimeRecorder().start();
        }
        // The listener runs on the resource thread. shouldRun decides whether the loader may act
        // now, and onMaterialLoadFinish applies the result in load mode 1.
        materialLoader.load(mteeMaterial, optType, listener, new AbsMaterialLoader.ResourceThreadListener() {
            @Override
            @ResourceThread
            public boolean shouldRun(NamedRunnable action) {
                if (!glResourceInit) {
                    if (Logger.isEnabled()) {
                        logDebug("[AppMsg][ChangeMaterial]loadMaterial gl resource store, isGlResourceInit = false");
                    }
                    // GL未初始化时暂存，初始化完成后再执行
                    pendingRunnables.add(action);
                    // Returning false tells the loader not to act now; onGlResourceInit later
                    // enqueues the stored action.
                    return false;
                }
                // While the hub is inactive, the action is dropped, not stored, so no load happens
                // for that request.
                if (!isHubActive()) {
                    if (Logger.isEnabled()) {
                        logWarn("[AppMsg][ChangeMaterial]loadMaterial fail,current render is not active");
                    }
                    return false;
                }
                return true;
            }

            @ResourceThread
            @Override
            public void onMaterialLoadFinish() {
                if (Logger.isEnabled()) {
                    logWarn("[AppMsg][ChangeMaterial]onMaterialLoadFinish");
                }
                // In load mode 0 nothing is posted here, because renderToTexture calls applyConfig
                // on every frame.
                if (loadMaterialMode == 1) {
                    if (GlobalResource.Companion.getInstance().getDebugConfig().getRenderDebugMode() == 2) {
                        if (Logger.isEnabled()) {
                            logError("applyEffectOnRender cancel,the current component does not perform rendering in debug mode");
                        }
                        return;
                    }
                    runOnRenderThread(new NamedRunnable("AR-Loader-APPLY") {
                        @Override
                        public void execute() {
                            // Apply, sync and refresh run in the same order as in renderToTexture.
                            // The timestamp is one past the last frame so a dump taken here is
                            // keyed after that frame.
                            applyConfig(frameTimestamp + 1L);
                            checkUpdateParams();
                            refreshDataRequire();
                        }
                    });
                }
            }
        });
    }

    /**
     * Each log helper appends hubTag, so logs from hubs sharing one interface can be told apart.
     */
    final void logDebug(String logInfo) {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, logInfo + ",current hubTag:" + hubTag);
        }
    }

    private void logError(String logInfo) {
        if (Logger.isEnabled()) {
            Logger.error(TAG, logInfo + ",current hubTag:" + hubTag);
        }
    }

    final void logWarn(String logInfo) {
        if (Logger.isEnabled()) {
            Logger.warn(TAG, logInfo + ",current hubTag:" + hubTag);
        }
    }

    /**
     * Notifies lifecycle observers registered with the nodes server; onGlResourceInit calls it
     * after the runtime interface is bound.
     */
    private void dispatchMTEEInit() {
        ArrayList<NodesObserver> observerList = getNodesServer().getNodesObservers();
        for (int index = 0; index < observerList.size(); index++) {
            if (observerList.get(index) instanceof HubNodesMTEELifecycleObserver) {
                ((HubNodesMTEELifecycleObserver) observerList.get(index)).onMTEEInit();
            }
        }
    }

    /**
     * Tells render observers whether touch events must be delivered; refreshDataRequire passes
     * true when face detection is on or the interface asks for a touch listener.
     */
    private void dispatchTouchListenerRequired(boolean needCallback) {
        ArrayList<NodesObserver> observerList = getNodesServer().getNodesObservers();
        for (int index = 0; index < observerList.size(); index++) {
            if (observerList.get(index) instanceof HubNodesEERenderObserver) {
                ((HubNodesEERenderObserver) observerList.get(index)).onTouchListenerRequired(needCallback);
            }
        }
    }

    /**
     * Notifies lifecycle observers before the active count drops and the interface may be
     * destroyed.
     */
    private void dispatchMTEERelease() {
        ArrayList<NodesObserver> observerList = getNodesServer().getNodesObservers();
        for (int index = 0; index < observerList.size(); index++) {
            if (observerList.get(index) instanceof HubNodesMTEELifecycleObserver) {
                ((HubNodesMTEELifecycleObserver) observerList.get(index)).onMTEERelease();
            }
        }
    }

    private void initComponents() {
        // Type codes: 5 face, 0 animal, 1 body, 18 food, 7 hand, 19 shoulder, 13 segment, 20 nail,
        // 21 body-in-one, 22 eyelid, 23 wrinkle, 24 AR human 3D, 25 skin, 26 nevus. The
        // initializer may supply any of them in place of the default.
        createComponent(5);
        createComponent(0);
        createComponent(1);
        createComponent(18);
        createComponent(7);
        createComponent(19);
        createComponent(13);
        createComponent(20);
        createComponent(21);
        createComponent(22);
        createComponent(23);
        createComponent(24);
        createComponent(25);
        createComponent(26);
        // These three setters replay the stored skin type, mask proxy and nevus settings onto the
        // skin and nevus components that were just created.
        setSkinType(skinType);
        setNevusMaskProxy(nevusMaskProxy);
        setNevusRequirement(nevusRequired, nevusPreferGpu);

        initDefaultComponents(renderInitializer == null ? null : renderInitializer.getExtraComponents());

        //初始化ArCore组件
        if (arCoreSupported) {
            // The ArCore component takes key 3 only when both the factory and the device support
            // it, and the touch observer is created with it.
            arCoreActive = MTEEArCoreUtil.isSupportArCore();
            if (arCoreActive) {
                components.put(3, new EEARCoreComponent(nativeDataFactory));
                arCoreTouchObserver = new EEArCoreTouchEventObserver();
            }
        }
        // Runs after every component, including the ArCore one, is in the map, so each of them
        // shares the same runtime info.
        forEachComponent(new ComponentArrayActionIterator() {
            @Override
            public void apply(BaseEEComponent component) {
                component.setRuntimeInfo(componentRuntimeInfo);
            }
        });
    }

    @RenderThread
    private void onInactive() {
        // Music is paused when the hub goes inactive and resumed in onActive; both return early
        // before GL init.
        pauseMusic();
    }

    @RenderThread
    private void onActive() {
        resumeMusic();
    }

    @RenderThread
    private AbsMaterialAppliedResult.AppliedResult applyConfig(long frameTimestamp) {
        synchronized (renderLock) {
            if (!glResourceInit) {
                return null;
            }
            startTrace("render_apply_config");
            AbsMaterialAppliedResult.AppliedResult appliedResult = materialLoader.pollAppliedResult();
            if (appliedResult == null) {
                return null;
            }
            stopTrace("render_apply_config");
            // Re-reading the tag tells whether the interface's configuration changed. A new tag
            // clears and reloads all text layers, and an equal tag only updates the existing ones.
            mteeTag = mteeInterface.getTag();
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "mtee tag:" + mteeTag);
            }
            if (mteeTag != sharedEERenderInfo.getTag()) {
                sharedEERenderInfo.setTag(mteeTag);
                textComponent.clearData(true);
                textComponent.loadTextLayers(mteeInterface, mteeTag);
            } else {
                textComponent.updateLayers(mteeInterface, mteeTag);
            }
            // If the loader does not keep params, the effect params are rebuilt from a clone of
            // the interface's current params and multi-face params are cleared. Both are marked
            // synced so checkUpdateParams does not push them back.
            if (!materialLoader.isKeepParams(appliedResult)) {
                synchronized (renderLock) {
                    renderParameters.setEffectParams(new MTEESyncEffectParams(mteeInterface,
                            mteeInterface.getEffectParams().clone()));
                    renderParameters.getEffectParams().markSynced();
                    renderParameters.getMultiFaceParams().clear();
                    renderParameters.getMultiFaceParams().markSynced();
                }
            } else {
                // When params are kept, each existing wrapper is written back into the interface,
                // so user edits survive the new material.
                if (renderParameters.getEffectParams() != null) {
                    renderParameters.getEffectParams().sync();
                }
                if (renderParameters.getOptionParams() != null) {
                    renderParameters.getOptionParams().sync();
                }
                if (renderParameters.getPublicConfig() != null) {
                    renderParameters.getPublicConfig().sync();
                }
                if (renderParameters.getMaleMakeupOption() != null) {
                    renderParameters.getMaleMakeupOption().sync();
                }
                if (renderParameters.getMultiFaceParams() != null) {
                    renderParameters.getMultiFaceParams().sync();
                }
            }

            startTrace("dispatcher_material_apply");
            dispatchMaterialApplied(appliedResult);
            stopTrace("dispatcher_material_apply");
            // A per-hub dumper records the configuration at the apply stage, keyed by the frame
            // timestamp.
            if (MTMediaDumpControl.getInstance().getDumper(hubType).isEnabled()) {
                MTMediaDumpControl.getInstance().getDumper(hubType)
                        .dump(frameTimestamp, MTContinuousConstants.STAGE_APPLY_CONFIG,
                                getRenderer().getRendererName(), dumpConfig(-1L));
            }
            return appliedResult;
        }
    }

    @RenderThread
    private void pauseMusic() {
        // pauseMusic does nothing before GL init or while the sound service is stopped;
        // destroyInterface therefore calls it before clearing glResourceInit.
        if (!glResourceInit) {
            return;
        }
        if (soundServiceManager.isStopped()) {
            if (Logger.isEnabled()) {
                logDebug("soundService pauseMusic isStoppedSoundService:true");
            }
            return;
        }
        if (Logger.isEnabled()) {
            logDebug("soundService pauseMusic, should set:" + musicEnabled);
        }
        synchronized (sharedEERenderInfo.getMusicLock()) {
            // Music is disabled only if the user had it enabled. musicPausedByRender records that
            // this render, not the user, turned it off.
            if (musicEnabled) {
                mteeInterface.musicDisable();
                sharedEERenderInfo.setMusicEnabled(false);
                musicPausedByRender = true;
            }
        }
    }

    @RenderThread
    final void printParamsBeforeApply() {
    }

    @RenderThread
    final void printParamsAfterApply() {
    }

    @RenderThread
    final void refreshDataRequire() {
        // Returns early before GL init or without an interface, leaving the previous dataRequire
        // in place.
        MTEEDataRequire dataRequire = getDataRequireBySourceMode();
        if (dataRequire == null) {
            return;
        }
        // A CG request turns off all four masks.
        if (dataRequire.requireCG) {
            dataRequire.requireHairMask = false;
            dataRequire.requireSkyMask = false;
            dataRequire.requireBodyMask = false;
            dataRequire.requireClothMask = false;
        } else {
            // 多个mask同时开启时，只保留优先级更高的一个
            dataRequire.requireSkyMask = dataRequire.requireSkyMask
                    && !dataRequire.requireHairMask
                    && !dataRequire.requireClothMask
                    && !dataRequire.requireBodyMask;
            // With the new AI engine only sky is lowered, so hair, cloth and body masks can
            // coexist. With the old engine the priority is body, then cloth, then hair, then sky;
            // for example, hair plus body gives body only, while cloth plus sky gives cloth only.
            boolean isNewAiEngine = aiEngineController != null
                    && aiEngineController.isNewEngine();
            if (!isNewAiEngine) {
                dataRequire.requireHairMask = dataRequire.requireHairMask
                        && !dataRequire.requireClothMask
                        && !dataRequire.requireBodyMask;

                dataRequire.requireClothMask = dataRequire.requireClothMask
                        && !dataRequire.requireBodyMask;
            }
        }
        this.dataRequire = dataRequire;
        // Storing the adjusted requirement before notifying means touch dispatch, image flags and
        // components all see the same filtered masks.
        compactBeautyComponent.updateDataRequire(dataRequire);

        //只有要拦截事件或者开启人脸检测的时候，才需要事件回调
        dispatchTouchListenerRequired(faceDetectEnabled.get() || dataRequire.requireTouchListener);
        if (GlobalResource.Companion.getInstance().getDebugConfig().isDebugLogEnabled()) {
            MTEEDebugUtil.printDataRequire(dataRequire);
        }

        grayImageRequired = dataRequire.requireSourceGrayImage;
        colorImageRequired = dataRequire.requireSourceColorImage;

        final MTEEDataRequire finalDataRequire = dataRequire;
        // Every component receives the requirement so it can decide which detection data it must
        // supply on the next frame.
        forEachComponent(new ComponentArrayActionIterator() {
            @Override
            public void apply(BaseEEComponent component) {
                component.updateRequireData(finalDataRequire);
            }
        });
    }

    @RenderThread
    private void destroyInterface() {
        // Music is paused while glResourceInit is still true, because pauseMusic returns early
        // once it is false.
        pauseMusic();
        synchronized (sharedEERenderInfo.getLock()) {
            glResourceInit = false;
            sharedEERenderInfo.reset();
            // Clearing the cached material is enqueued, not run here, and it takes the shared lock
            // again when it runs.
            enqueueTask(new NamedRunnable("clear loaded material") {
                @Override
                public void execute() {
                    synchronized (sharedEERenderInfo.getLock()) {
                        ((MTEEMaterial) sharedEERenderInfo.getMaterial()).clear();
                    }
                }
            });
            if (Logger.isEnabled()) {
                logDebug("destroyInterface");
            }
            // dataRequire is cleared so setNeedTouchCallback stops notifying until a new interface
            // produces a requirement.
            dataRequire = null;
            textComponent.clear();
            OnlineLogHelper.start("pt_mtee_release", 2);
            MTEEManager.getInstance().destroyInterface(mteeInterface);
            OnlineLogHelper.stop("pt_mtee_release", 2);
            mteeInterface = null;
        }
    }

    /**
     * Sets the flag on the calling thread first, then runs the activation work on the render
     * thread. Activation clears the interface's cached data, when an interface exists, before
     * music resumes.
     */
    private void changeActive(final boolean active) {
        activeFlag.set(active);
        runOnRenderThread(new NamedRunnable("changeActive") {
            @Override
            @RenderThread
            public void execute() {
                if (active) {
                    if (mteeInterface != null) {
                        mteeInterface.cleanCacheData();
                    }
                    onActive();
                } else {
                    onInactive();
                }
            }
        });
    }

    /**
     * 渲染一帧前，若参数被修改过，将参数同步给MTEE
     */
    @RenderThread
    final void checkUpdateParams() {
        synchronized (renderLock) {
            // Only effect params track a synced state; multi-face params are synced on every call.
            // paramsDirty tells the per-frame dumper that parameters changed.
            if (renderParameters.getEffectParams() != null
                    && !renderParameters.getEffectParams().isSynced()) {
                if (Logger.isEnabled()) {
                    logDebug("[EditParams][AppMsg]render one frame,params has modify,current params:");
                    printParamsBeforeApply();
                }
                renderParameters.getEffectParams().sync();
                if (Logger.isEnabled()) {
                    logDebug("[EditParams][AppMsg]set params to mtee finish,current params:");
                    printParamsAfterApply();
                }
                paramsDirty = true;
            }
            if (renderParameters.getMultiFaceParams() != null) {
                renderParameters.getMultiFaceParams().sync();
            }
        }
    }

    @RenderThread
    private void resumeMusic() {
        // Gates are checked in order: GL init, the image music flag, then the sound service. Only
        // then, under the shared music lock, is music enabled, and only if the user enabled it and
        // an interface exists.
        if (!glResourceInit) {
            return;
        }
        if (!playMusicInImage) {
            if (Logger.isEnabled()) {
                logDebug("ImageMode don't need music");
            }
            return;
        }
        if (soundServiceManager.isStopped()) {
            if (Logger.isEnabled()) {
                logDebug("soundService resumeMusic isStoppedSoundService:true");
            }
            return;
        }
        if (Logger.isEnabled()) {
            logDebug("soundService resumeMusic should set:"
                    + musicEnabled + "&" + (mteeInterface != null));
        }
        synchronized (sharedEERenderInfo.getMusicLock()) {
            if (musicEnabled && mteeInterface != null) {
                mteeInterface.musicEnable();
                if (Logger.isEnabled()) {
                    logDebug("resumeMusic musicEnable");
                }
                sharedEERenderInfo.setMusicEnabled(true);
            }
            return;
        }
    }

    /**
     * 向需要native数据的节点分发数据对象
     */
    private void dispatchNativeData() {
        // Returns quietly without a nodes server.
        NodesServer nodesServer = getNodesServer();
        if (nodesServer == null) {
            return;
        }
        ArrayList<NodesObserver> observerList = nodesServer.getNodesObservers();
        isSharedInterfaceReady();
        for (int index = 0; index < observerList.size(); index++) {
            // Each observer that asks for MTEEImageData gets the wrapper class instead. The swap
            // is written into the observer's own class list before the factory creates the
            // objects.
            if (observerList.get(index) instanceof HubNodeNativeDataObserver) {
                HubNodeNativeDataObserver observer = (HubNodeNativeDataObserver) observerList.get(index);
                List<Class<?>> classList = observer.getNativeDataClasses();
                int length = classList == null ? 0 : classList.size();
                for (int i = 0; i < length; i++) {
                    if (classList.get(i) == MTEEImageData.class) {
                        classList.set(i, MTEEImageDataWrapper.class);
                    }
                }
                observer.onNativeData(nativeDataFactory.createAll(classList));
            }
        }
    }

    private void notifyAfterRender() {
        // Components get their after-render hook first, then the shared runtime info.
        forEachComponent(new ComponentArrayActionIterator() {
            @Override
            public void apply(BaseEEComponent component) {
                component.afterRender();
            }
        });
        componentRuntimeInfo.afterRender();
    }

    @RenderThread
    private void dispatchMaterialApplied(AbsMaterialAppliedResult.AppliedResult appliedResult) {
        List<MTEEMaterial> appliedMaterialList = appliedResult.getAppliedMaterials();
        MTEEMaterial loadedMaterial = appliedResult.getLoadedMaterial();
        if (appliedMaterialList == null || loadedMaterial == null) {
            if (Logger.isEnabled()) {
                logError("[AppMsg][ChangeMaterial]dispatcher material load fail,appliedMaterialList:" + appliedMaterialList + ",loadedMaterial:" + loadedMaterial);
            }
            return;
        }
        if (appliedResult.getListeners() != null) {
            for (int i = 0; i < appliedResult.getListeners().size(); i++) {
                ((LoadMTEEMaterialListener) appliedResult.getListeners().get(i)).onMaterialApplied(getController(), loadedMaterial, appliedMaterialList);
            }
        }
        // 取最后一个有效素材的id
        String lastMaterialId = null;
        // Scans from the end for the last entry with a non-empty id; for example, entries with ids
        // "a", "" and a null entry give "a". When no entry qualifies, null is reported.
        for (int i = appliedMaterialList.size() - 1; i >= 0; i--) {
            MTEEMaterial material = appliedMaterialList.get(i);
            if (material == null || TextUtils.isEmpty(material.getId())) {
                continue;
            }
            lastMaterialId = material.getId();
            break;
        }
        final String finalLastMaterialId = lastMaterialId;
        nodesCache.forEach(InternalNodesStatisticsNodes.class, new NodesCacheUtil.ArrayActionIterator<InternalNodesStatisticsNodes>() {
            @Override
            @RenderThread
            public void onAction(InternalNodesStatisticsNodes observer) {
                if (Logger.isEnabled()) {
                    logDebug("[AppMsg][ChangeMaterial]material load finish,last material id is:" + finalLastMaterialId);
                }
                observer.setLastMaterialId(finalLastMaterialId);
            }
        });
        final MTEEMaterial finalLoadedMaterial = loadedMaterial;
        final List<MTEEMaterial> finalAppliedMaterialList = appliedMaterialList;
        nodesCache.forEach(HubNodesEEMaterialChangedObserver.class, new NodesCacheUtil.ArrayActionIterator<HubNodesEEMaterialChangedObserver>() {
            @RenderThread
            @Override
            public void onAction(HubNodesEEMaterialChangedObserver observer) {
                if (Logger.isEnabled()) {
                    logDebug("[AppMsg][ChangeMaterial]apply config finish,loadedMaterial:" + finalLoadedMaterial.toString());
                    for (int i = 0; i < finalAppliedMaterialList.size(); i++) {
                        logDebug("[AppMsg][ChangeMaterial]applied material," +
                                i + "," +
                                (finalAppliedMaterialList.get(i) == null ? "null" : finalAppliedMaterialList.get(i).toString()));
                    }
                }
                observer.onMaterialApplied(getController(), finalLoadedMaterial, finalAppliedMaterialList);
            }
        });
    }

    @RenderThread
    private void copyTexture(TextureProgram converter, int srcTextureId, int destFboId) {
        textureIdArray[0] = srcTextureId;
        converter.draw(ConstantValues.VERTEX_BUFFER, ConstantValues.TEXTURE_COORD_BUFFER,
                textureIdArray, GLES20.GL_TEXTURE_2D,
                destFboId, ConstantValues.IDENTITY_MATRIX,
                ConstantValues.TEXTURE_MATRIX);
    }

    private void forEachComponent(ComponentArrayActionIterator iterator) {
        for (Map.Entry<Integer, BaseEEComponent> entry : components.entrySet()) {
            iterator.apply(entry.getValue());
        }
    }

    /**
     * 按类型创建组件，初始化器提供的组件优先
     */
    private void createComponent(int compType) {
        BaseEEComponent component = null;
        if (renderInitializer != null && renderInitializer.getComponents().containsKey(compType)) {
            component = (BaseEEComponent) renderInitializer.getComponents().get(compType);
        } else {
            switch (compType) {
                case 0:
                    component = new EEAnimalComponent(nativeDataFactory);
                    break;
                case 1:
                    component = new EEBodyComponent(nativeDataFactory);
                    break;
                case 5:
                    EEFaceComponent faceComponent = new EEFaceComponent(nativeDataFactory);
                    component = faceComponent;
                    this.faceComponent = faceComponent;
                    faceComponent.setForceOpenFace2D(faceComponentFlag);
                    break;
                case 7:
                    component = new EEHandComponent(nativeDataFactory);
                    break;
                case 13:
                    EESegmentComponent segmentComponent = new EESegmentComponent(nativeDataFactory);
                    component = segmentComponent;
                    // The undistortion renderer becomes a child of the segment component, which is
                    // why it must exist before this runs.
                    if (undistortRenderer != null) {
                        segmentComponent.addChild(undistortRenderer);
                    }
                    break;
                case 18:
                    component = new EEFoodComponent(nativeDataFactory);
                    break;
                case 19:
                    component = new EEShoulderComponent(nativeDataFactory);
                    break;
                case 20:
                    component = new EENailComponent(nativeDataFactory);
                    break;
                case 21:
                    component = new EEBodyInOneComponent(nativeDataFactory);
                    break;
                case 22:
                    component = new EEEyelidComponent(nativeDataFactory);
                    break;
                case 23:
                    component = new EEWrinkleComponent(nativeDataFactory);
                    break;
                case 24:
                    component = new EEARHuman3DComponent(nativeDataFactory);
                    break;
                case 25:
                    component = skinComponent = new EESkinComponent(nativeDataFactory);
                    break;
                case 26:
                    component = nevusComponent = new EENevusComponent(nativeDataFactory);
                    break;
                default:
                    component = null;
                    break;
            }
        }
        if (component != null) {
            components.put(compType, component);
        }
    }

    @RenderThread
    final void stopTrace(String tag) {
        if (renderFrameData != null) {
            renderFrameData.tracer.stop(tag);
        }
    }

    @RenderThread
    private void switchTrace(String stopTag, String startTag) {
        if (renderFrameData != null) {
            renderFrameData.tracer.stop(stopTag);
            renderFrameData.tracer.start(startTag);
        }
    }

    @RenderThread
    final void startTrace(String tag) {
        if (renderFrameData != null) {
            renderFrameData.tracer.start(tag);
        }
    }

    /**
     * 根据SourceMode获得MTEE需要的数据
     *
     * @return
     */
    @RenderThread
    private MTEEDataRequire getDataRequireBySourceMode() {
        // Returns null before GL init or without an interface. An "image" source uses the capture
        // requirement, and every other source uses the preview requirement.
        if (!glResourceInit || mteeInterface == null) {
            if (Logger.isEnabled()) {
                logDebug("[AppMsg]getDataRequireBySourceMode,glResource do not init");
            }
            return null;
        }
        if ("image".equals(renderSourceType)) {
            return mteeInterface.getCaptureDataRequire();
        } else {
            return mteeInterface.getDataRequire();
        }
    }

    private void unlockMaterialLoader() {
        // Unlocking is posted to the render thread so it is ordered with the render work already
        // queued there.
        runOnRenderThread(new NamedRunnable("unlockMaterialLoader") {
            @Override
            @RenderThread
            public void execute() {
                materialLoader.unlock();
            }
        });
    }

    private void handleSourceTypeChanged(@RenderSourceType String sourceType) {
        if (Logger.isEnabled()) {
            logDebug("handleSourceTypeChanged,renderSourceType:" + sourceType);
        }
        // A null source type keeps the current one; autoRestore uses this to re-run the check
        // without changing the type. Otherwise the new type is stored here and in the runtime
        // info.
        if (sourceType == null && renderSourceType == null) {
            if (Logger.isEnabled()) {
                logError("handleSourceTypeChanged,both renderSourceType and mSourceType are null");
            }
            return;
        }
        if (sourceType != null) {
            renderSourceType = sourceType;
            componentRuntimeInfo.setSourceType(sourceType);
        }
    }

    @RenderThread
    private void updateComponentsNativeData() {
        forEachComponent(new ComponentArrayActionIterator() {
            @Override
            public void apply(BaseEEComponent component) {
                component.updateNativeData();
            }
        });
    }

    @Override
    public void onFaceChange(final int faceId) {
        RenderParameters<MTEESyncEffectParams, MTEESyncOptionParams, MTEESyncPublicConfig, MTEESyncMaleMakeupOptionParams, MTEEMultiFaceIdEffectParams> renderParameters = this.renderParameters;
        if (renderParameters != null && renderParameters.getEffectParams() != null) {
            editParams(faceId, new OnEEParamsEditAction() {
                @Override
                public void onEditParams(@Nullable MTEEEffectParams mteeEffectParams) {
                    effectParamAppropriate.applyFaceParams(faceId, mteeEffectParams);
                }
            }, false, true);
        }
    }

    public MTEEFeatureQuery getFeatureQuery() {
        // The feature query is returned only on the render thread and with an interface; otherwise
        // the result is null.
        if (!isRenderThread()) {
            if (Logger.isEnabled()) {
                Logger.error(TAG, "getFeatureQuery. thread error, please call it on render thread");
            }
            return null;
        }
        if (mteeInterface == null) {
            return null;
        }
        return mteeInterface.getFeatureQuery();
    }

    public void updatePrimaryDetectFrameInfo(MTRenderDetectorFrameData detectorFrameData) {
        // The detection frame info is created on first use and then updated in place;
        // updateFrameData writes the same object.
        MTEEComponentRuntimeInfo.PrimaryDetectFrameInfo frameInfo = componentRuntimeInfo.getPrimaryDetectFrameInfo();
        if (frameInfo == null) {
            frameInfo = new MTEEComponentRuntimeInfo.PrimaryDetectFrameInfo();
            componentRuntimeInfo.setPrimaryDetectFrameInfo(frameInfo);
        }
        frameInfo.width = detectorFrameData.getSize().width;
        frameInfo.height = detectorFrameData.getSize().height;
        frameInfo.orientation = detectorFrameData.getOrientation();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void pushGrayImage(byte[] data, boolean enable, int width, int height, int stride, int imageOrientation) {
        // A gray image is pushed only when the caller enables it and the current requirement asks
        // for it, and it is tagged with image type 1.
        if (enable && grayImageRequired) {
            int index = imageDataWrapper.pushGrayImageByteArray(data, width, height, stride, imageOrientation);
            imageDataWrapper.setImageType(index, 1);
        }
    }

    public void setFrameType(final int frameType) {
        // Ignored before GL init. updateFrameData sets the frame type on every frame, so this
        // value lasts only until the next frame data update.
        runOnRenderThread(new NamedRunnable("EE-setFrameType") {
            @Override
            public void execute() {
                if (!glResourceInit) {
                    return;
                }
                frameData.setFrameType(frameType);
            }
        });
    }

    public boolean isActive() {
        return activeFlag.get();
    }

    public void setFrameModeFlag(final boolean enabled) {
        runOnRenderThread(new NamedRunnable("EE-setFrameType") {
            @Override
            public void execute() {
                frameModeFlag = enabled;
            }
        });
    }

    public boolean isControllerReady() {
        // With controllerQueueOpt the controller's own state decides readiness; otherwise render
        // readiness decides it.
        if (controllerQueueOpt) {
            return controllerState.isReady();
        } else {
            return isRenderReady();
        }
    }

    public boolean isHubActive() {
        // The hub counts as active when either the lifecycle state or the active flag is true.
        return lifecycleActive || activeFlag.get();
    }

    public void resetContinuousStream() {
        continuousStream = false;
    }

    public void setActiveState(boolean active) {
        // Stores the lifecycle state and runs the same change through changeActive for music and
        // cache handling.
        lifecycleActive = active;
        changeActive(active);
    }

    public void setMusicEnable(final boolean enable) {
        runOnRenderThread(new NamedRunnable("EE-music-enable") {
            @Override
            public void execute() {
                // musicEnabled is stored even before GL init, so resumeMusic applies the choice
                // once the interface exists. The interface call and the shared flag change
                // together under the music lock.
                synchronized (sharedEERenderInfo.getMusicLock()) {
                    musicEnabled = enable;
                    if (!glResourceInit) {
                        return;
                    }
                    if (soundServiceManager.isStopped()) {
                        if (Logger.isEnabled()) {
                            logDebug("soundService isStoppedSoundService:true");
                        }
                        return;
                    }
                    startTrace("music_enable");
                    if (Logger.isEnabled()) {
                        logDebug("soundService set musicEnable:" + musicEnabled);
                    }
                    if (musicEnabled) {
                        mteeInterface.musicEnable();
                        sharedEERenderInfo.setMusicEnabled(true);
                    } else {
                        mteeInterface.musicDisable();
                        sharedEERenderInfo.setMusicEnabled(false);
                    }
                    stopTrace("music_enable");
                }
            }
        });
    }

    @Override
    public void addNodes(@NonNull List<Nodes> nodesList) {
        if (arCoreActive) {
            nodesList.add(arCoreTouchObserver);
        }
        nodesList.add(compactBeautyComponent);
        nodesList.add(touchEventObserver);
        nodesList.add(gemController);
        if (undistortRenderer != null) {
            nodesList.add(undistortRenderer);
        }
        for (Map.Entry<Integer, BaseEEComponent> entry : components.entrySet()) {
            nodesList.add(entry.getValue());
        }
        nodesList.add(effectParamAppropriate);
    }

    @RenderThread
    public void prepareRender(RenderFrameData renderFrameData) {
        // Resets the image wrapper for a new frame. updateFrameData pushes RGBA data into the same
        // wrapper, so it must run after this or its push is discarded.
        imageDataWrapper.reset();
        this.renderFrameData = renderFrameData;
    }

    public void applySource(AbsBaseSource source) {
        // AI engine params for the source go first, then the source type, so components see both
        // for the same source.
        updateAiEngineParams(MTEEAiEngineParamsFactory.create(source.getSourceName()));
        updateSourceType(source);
    }

    public void updateSourceType(AbsBaseSource source) {
        handleSourceTypeChanged(source.getSourceName());
    }

    public void unlockRender() {
        // The loader unlock is posted to the render thread, while the touch observer is reset on
        // the calling thread.
        unlockMaterialLoader();
        touchEventObserver.reset();
    }

    public void registerGyroscopeSensor() {
        // The sensor manager and rotation-vector sensor are looked up once and reused.
        // Registration uses the game delay rate, and the listener ignores events while inactive.
        if (gyroscopeSupported) {
            if (sensorManager == null) {
                sensorManager = (SensorManager) GlobalResource.Companion.getInstance().
                        getContext().getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
            }
            if (gyroscopeSensor == null) {
                gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            }
            sensorManager.registerListener(gyroSensorListener, gyroscopeSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void unregisterGyroscopeSensor() {
        if (gyroscopeSupported) {
            if (sensorManager != null) {
                sensorManager.unregisterListener(gyroSensorListener, gyroscopeSensor);
            }
        }
    }

    /**
     * @param focusRect
     * @param meteringRect
     */
    public void onValidRectChanged(Rect focusRect, Rect meteringRect) {
        // Only the focus rect is used, for both the touch observer and, when ArCore is active, its
        // touch observer; the metering rect is not read.
        touchEventObserver.setValidRect(focusRect);
        if (arCoreActive) {
            arCoreTouchObserver.setValidRect(focusRect);
        }
    }

    /**
     * 切换素材
     *
     * @param mteeMaterial             要加载的素材
     * @param loadMTEEMaterialListener 素材加载结果回调
     */
    public void applyMaterial(MTEEMaterial mteeMaterial, LoadMTEEMaterialListener loadMTEEMaterialListener) {
        if (Logger.isEnabled()) {
            logDebug("apply material");
        }
        // An apply request; the loader decides how it combines with materials already applied.
        loadMaterial(mteeMaterial, AbsMaterialLoader.OPT_APPLY, loadMTEEMaterialListener);
    }

    public void arUndoAll() {
        // Called off the render thread, it re-posts itself there; on the render thread it acts
        // only if an interface exists.
        if (!isRenderThread()) {
            runOnRenderThread(new NamedRunnable("arUndoAll") {
                @Override
                public void execute() {
                    arUndoAll();
                }
            });
            return;
        }
        if (mteeInterface != null) {
            mteeInterface.arUndoAll();
        }
    }

    @Override
    @RenderThread
    protected void onGlResourceInit() {
        // Re-entry is ignored once GL init has finished. The active count is raised under the
        // shared lock, so hubs initialising together agree on who creates the interface.
        if (glResourceInit) {
            return;
        }
        LabDeviceLevelUtil.init();
        soundServiceManager.register(hubTag);
        synchronized (sharedEERenderInfo.getLock()) {
            sharedEERenderInfo.increaseActiveCount();
            if (Logger.isEnabled()) {
                logDebug("onGlInit,active count:" + sharedEERenderInfo.getActiveCount());
            }
            // Count 1 without an interface means this render is the first user and must create and
            // configure the interface. A count above 1 borrows the stored one, and count 1 with an
            // interface already held is logged as an error.
            if (sharedEERenderInfo.getActiveCount() == 1
                    && mteeInterface == null) {
                if (Logger.isEnabled()) {
                    logDebug("init ar interface");
                }
                OnlineLogHelper.start("pt_mtee_init", 2);
                mteeInterface = MTEEManager.getInstance().createInterface(mteeInterfaceType);
                mteeInterface.initial();
                OnlineLogHelper.stop("pt_mtee_init", 2);
                mteeInterface.addCallback(callbackProtocol);
                mteeInterface.setNativeData(frameData);
                // Only settings that were set before GL init are applied; null ones keep the
                // interface's defaults.
                if (beautyMiniFaceLimitType != null) {
                    mteeInterface.setBeautyMiniFaceLimitType(beautyMiniFaceLimitType);
                }
                if (beautyDataRequireLevel != null) {
                    mteeInterface.setBeautyDataRequireLevel(beautyDataRequireLevel);
                }
                if (colorToningModelPath != null) {
                    mteeInterface.setColorToningModelPath(colorToningModelPath);
                }
                if (dodgeBurnModelPath != null) {
                    mteeInterface.setDodgeBurnModelPath(dodgeBurnModelPath);
                }
                if (dodgeBurnEffectType != null) {
                    mteeInterface.setDodgeBurnEffectType(dodgeBurnEffectType);
                }
                if (dodgeBurnDeviceType != null) {
                    mteeInterface.setDodgeBurnDeviceType(dodgeBurnDeviceType);
                }
                if (beautyEyeVisMinValue != null) {
                    mteeInterface.setBeautyEyeVisMinValue(beautyEyeVisMinValue);
                }
                // Publishing the interface lets later hubs borrow it; the loader, touch observer,
                // beauty component and existing parameter wrappers all get the same instance.
                sharedEERenderInfo.setInterface(mteeInterface);
                touchEventObserver.setInterface(mteeInterface);
                materialLoader.setInterface(mteeInterface);
                compactBeautyComponent.setInterface(mteeInterface);
                if (renderParameters.getPublicConfig() != null) {
                    renderParameters.getPublicConfig().setInterface(mteeInterface);
                }
                if (renderParameters.getMaleMakeupOption() != null) {
                    renderParameters.getMaleMakeupOption().setInterface(mteeInterface);
                }
                textComponent.reloadLayerController(mteeInterface);
                // These option flags are set on the interface at creation and then wrapped as the
                // shared option params, so later option edits start from them.
                MTEEOptionParams option = mteeInterface.getOptionParams();
                option.enableComplexConfigAR = true;
                option.enableFaceliftReplace = true;
                option.enableMakeupReplace = true;
                option.enableBodyliftReplace = true;
                option.enableResetEffectWithFaceAppears = false;
                option.enableResetEffectWithFaceDisappears = false;
                option.enableResetEffectWithStartRecord = false;
                mteeInterface.setOptionParams(option);
                renderParameters.setOptionParams(new MTEESyncOptionParams(mteeInterface, option));
                renderParameters.setMultiFaceParams(new MTEEMultiFaceIdEffectParams(mteeInterface));
                // Enqueued to restore the cached material on the new interface. The material is
                // copied, so the loader works on a separate object, and it is tagged with a
                // restore source.
                enqueueTask(new NamedRunnable("onGlInit") {
                    @Override
                    public void execute() {
                        synchronized (sharedEERenderInfo.getLock()) {
                            // 恢复上次缓存的素材
                            MTEEMaterial lastAppliedMaterial = (MTEEMaterial) sharedEERenderInfo.getMaterial();
                            if (lastAppliedMaterial != null && !lastAppliedMaterial.isEmpty()) {
                                MTEEMaterial restoreMaterial = new MTEEMaterial();
                                restoreMaterial.copyFrom(lastAppliedMaterial);
                                restoreMaterial.setSource("cameraSDK_restore");
                                if (Logger.isEnabled()) {
                                    logDebug("restore cached material");
                                }
                                loadMaterial(restoreMaterial, AbsMaterialLoader.OPT_APPLY, null);
                            }
                        }
                    }
                });
            } else if (sharedEERenderInfo.getActiveCount() > 1) {
                if (Logger.isEnabled()) {
                    logDebug("get shared interface");
                }
                mteeInterface = sharedEERenderInfo.getInterface();
                // A borrowing hub adds its own callback and wires only the touch observer and
                // loader; it reuses the components and parameter wrappers set up by the creating
                // hub.
                mteeInterface.addCallback(callbackProtocol);
                touchEventObserver.setInterface(mteeInterface);
                materialLoader.setInterface(mteeInterface);
            } else {
                if (Logger.isEnabled()) {
                    logError("gl init,active count error ");
                }
            }
            if (Logger.isEnabled()) {
                logDebug("mteeInterface initial");
            }
            // glResourceInit becomes true only after the interface is ready. Loads stored in
            // pendingRunnables are enqueued afterwards, so their shouldRun check now passes.
            glResourceInit = true;
            if (renderInitializer != null) {
                renderInitializer.onGlInit();
            }
            resumeMusic();
            if (pendingRunnables.size() > 0) {
                for (int index = 0; index < pendingRunnables.size(); index++) {
                    enqueueTask(pendingRunnables.get(index));
                }
                pendingRunnables.clear();
            }
        }
        // Binding and the init notice run outside the shared lock, after setup is complete.
        bindRuntimeInterface();
        dispatchMTEEInit();
    }

    public void arUndoOnce() {
        if (!isRenderThread()) {
            runOnRenderThread(new NamedRunnable("arUndoOnce") {
                @Override
                public void execute() {
                    arUndoOnce();
                }
            });
            return;
        }
        if (mteeInterface != null) {
            mteeInterface.arUndoOnce();
        }
    }

    @Override
    @RenderThread
    protected void onGlResourceRelease() {
        if (Logger.isEnabled()) {
            logDebug("onGlRelease");
        }
        // Returns early if GL init never completed, so a second release does not decrement the
        // active count twice.
        if (!glResourceInit) {
            if (Logger.isEnabled()) {
                logDebug("gl not init");
            }
            return;
        }
        if (sourceTextureProgram != null) {
            sourceTextureProgram.release();
            sourceTextureProgram = null;
        }
        if (sourceFbo != null) {
            sourceFbo.release();
            sourceFbo = null;
        }
        // Observers are told before the count drops, while the interface still exists.
        dispatchMTEERelease();
        sharedEERenderInfo.decreaseActiveCount();
        if (Logger.isEnabled()) {
            logDebug("release gl,active count -1,count:" + sharedEERenderInfo.getActiveCount());
        }
        // This render's callbacks are removed from the interface in either case, because other
        // hubs may keep using it.
        if (mteeInterface != null) {
            mteeInterface.removeCallback(callbackProtocol);
            for (int index = 0; index < extraCallbacks.size(); index++) {
                if (extraCallbacks.get(index) != null) {
                    mteeInterface.removeCallback(extraCallbacks.get(index));
                }
            }
        }
        // 最后一个使用者释放时才销毁共享的MTEE实例
        if (sharedEERenderInfo.getActiveCount() < 1) {
            if (frameCountPrinter != null) {
                frameCountPrinter.release();
            }
            destroyInterface();
        } else {
            glResourceInit = false;
            mteeInterface = null;
        }
        // Undistortion is released through a posted render-thread task.
        soundServiceManager.unregister(hubTag);
        releaseUndistort();
    }

    @MainThread
    public void autoRestore(int direction) {
        logDebug("[SharedResourceInMultiHub]autoRestore,direction:" + direction);
        // Frame mode is turned off and the source type is left unchanged. The render-thread task
        // rebinds the runtime interface and refreshes the requirement, and skips both before GL
        // init.
        frameModeFlag = false;
        handleSourceTypeChanged(null);
        runOnRenderThread(new NamedRunnable("autoRestoreMTEE") {
            @Override
            @RenderThread
            public void execute() {
                if (!glResourceInit) {
                    if (Logger.isEnabled()) {
                        logDebug("autoRestore , gl not init");
                    }
                    return;
                }
                if (renderInitializer != null) {
                    renderInitializer.onAutoRestore();
                }
                bindRuntimeInterface();
                refreshDataRequire();
            }
        });
    }

    @Override
    protected void onRelease() {
        // Only the text component's dispatcher is released here; GL resources are freed in
        // onGlResourceRelease.
        textComponent.releaseDispatcher();
    }

    @MainThread
    public void autoStore(int hubType2ChangeTo) {
        logDebug("[SharedResourceInMultiHub]autoStore,direction:" + hubType2ChangeTo);
    }

    public void releaseUndistort() {
        runOnRenderThread(new NamedRunnable("releaseUndistort") {
            @Override
            public void execute() {
                if (undistortRenderer != null) {
                    undistortRenderer.release();
                }
            }

        });
    }

    @RenderThread
    public int renderToTexture(int width, int height,
                               int cameraBufferId, int previewBufferId,
                               int previewBufferWidth, int previewBufferHeight) {
        // Each early return gives back cameraBufferId, so the frame passes through unchanged. The
        // checks are debug mode 2, disabled rendering, inactive hub, GL not initialised, and
        // capture followed by auto stop.
        if (GlobalResource.Companion.getInstance().getDebugConfig().getRenderDebugMode() == 2) {
            if (Logger.isEnabled()) {
                logError("renderToTexture cancel,the current component does not perform rendering in debug mode");
            }
            return cameraBufferId;
        }
        if (!eeRenderEnabled) {
            if (Logger.isEnabled()) {
                logError("renderToTexture cancel,mEERenderEnable is false");
            }
            return cameraBufferId;
        }
        if (!isHubActive()) {
            if (Logger.isEnabled()) {
                logWarn("renderToTexture fail,current render is not active");
            }
            return cameraBufferId;
        }
        if (!glResourceInit) {
            if (Logger.isEnabled()) {
                logDebug("renderToTexture , gl not init");
            }
            return cameraBufferId;
        }
        if (autoStopped && captureStopped) {
            if (Logger.isEnabled()) {
                logWarn("renderToTexture , after captureframe and autoStopPreview, forbidden ee render");
            }
            return cameraBufferId;
        }
        String time = null;
        if (GlobalResource.Companion.getInstance().getDebugConfig().isDumpTextureEnabled() && hubType == 1) {
            SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
            time = format.format(new Date());
            MTDebugUtil.saveTexture(width, previewBufferWidth, previewBufferHeight, "MTCameraSDK" + time + "beforeRender");
        }
        AbsMaterialAppliedResult.AppliedResult appliedResult = null;

        OnlineLogHelper.start("pt_render_apply_effect", 2);
        startTrace("render_apply_effect");

        // In load mode 0, a pending load is applied here before the parameters, so edits made to
        // the new material in the same frame are synced after it.
        if (loadMaterialMode == 0) {
            appliedResult = applyConfig(frameTimestamp);
        }
        switchTrace("render_apply_effect", "render_check_update_params");
        OnlineLogHelper.stop("pt_render_apply_effect", 2);
        checkUpdateParams();
        switchTrace("render_check_update_params", "render_refresh_Require");
        refreshDataRequire();
        switchTrace("render_refresh_Require", "render_dispatch_native_data");
        dispatchNativeData();
        switchTrace("render_dispatch_native_data", "render_update_source_image");
        // The source copy uses the preview buffer size, not the output size, because the camera
        // texture has the preview's dimensions.
        updateSourceImage(cameraBufferId, previewBufferWidth, previewBufferHeight);
        switchTrace("render_update_source_image", "render_update_native_data");
        updateComponentsNativeData();
        // Images are handed to the interface only when something was pushed this frame, then reset
        // so they are not sent twice.
        if (imageDataWrapper.hasData()) {
            mteeInterface.setNativeData(imageDataWrapper);
            imageDataWrapper.reset();
        }
        // After resetRenderFlags, one frame is marked as not continuous and every later frame as
        // continuous again.
        if (continuousStream) {
            continuousStream = false;
            frameData.setIsContinuousInputStream(false);
        } else {
            frameData.setIsContinuousInputStream(true);
        }

        // Frame data and device data are pushed on every frame. updateCacheData runs after all
        // native data is set.
        frameData.setFrameSize(previewBufferWidth, previewBufferHeight);
        mteeInterface.setNativeData(frameData);
        mteeInterface.setNativeData(deviceHardwareData);
        mteeInterface.updateCacheData();
        stopTrace("render_update_native_data");
        if ("image".equals(renderSourceType)
                && renderMode != 1
                && Logger.isEnabled()) {
            if (renderParameters.getEffectParams() != null) {
                logDebug("[EditParams] on ee render");
                printParamsAfterApply();
            }
        }

        // A frame dump happens when parameters changed, or on every frame the dumper selects if it
        // is not limited to parameter changes; only a taken dump clears paramsDirty.
        if (paramsDirty || !MTMediaDumpControl.getInstance().getDumper(hubType).isDumpOnParamsChangeOnly()) {
            if (MTMediaDumpControl.getInstance().getDumper(hubType).shouldDumpFrame(frameTimestamp)) {
                paramsDirty = false;
                MTMediaDumpControl.getInstance().getDumper(hubType)
                        .dump(frameTimestamp, MTContinuousConstants.STAGE_DRAW_FRAME,
                                getRenderer().getRendererName(), dumpConfig(-1L));
            }
        }

        int result = -1;

        OnlineLogHelper.start("pt_mtee_draw_frame", 2);
        // Timers of the materials applied this frame are closed right before the draw, so their
        // load time covers loading through first use.
        if (appliedResult != null && appliedResult.getAppliedMaterials() != null) {
            for (int i = 0; i < appliedResult.getAppliedMaterials().size(); i++) {
                if (appliedResult.getAppliedMaterials().get(i) != null) {
                    appliedResult.getAppliedMaterials().get(i).getTimeRecorder().end();
                }
            }
        }
        // Only debug mode 0 draws. In other modes result stays -1 and falls back to the camera
        // texture below.
        if (GlobalResource.Companion.getInstance().getDebugConfig().getRenderDebugMode() == 0) {
            long startTime = TimeUtilsDebug.currentTime();

            if (appliedResult != null) {
                startTrace("render_draw_frame_first_frame_apply");
            } else {
                startTrace("render_draw_frame");
            }
            result = mteeInterface.onDrawFrameOptimize(cameraBufferId, previewBufferId,
                    previewBufferWidth, previewBufferHeight,
                    width, height);

            if (appliedResult != null) {
                stopTrace("render_draw_frame_first_frame_apply");
                if (Logger.isEnabled()) {
                    logDebug("[MaterialApply]first frame drawFrameOptimize after changeConfig,time:"
                            + TimeUtilsDebug.formatDuration(TimeUtilsDebug.currentTime() - startTime));
                }
            } else {
                stopTrace("render_draw_frame");
            }

            if (Logger.isEnabled() && isImageHub()) {
                Logger.debug(TAG, "[ImageHubTimeConsuming],ee:" +
                        TimeUtilsDebug.formatDuration(TimeUtilsDebug.currentTime() - startTime));
            }
        }
        OnlineLogHelper.stop("pt_mtee_draw_frame", 2);
        if (GlobalResource.Companion.getInstance().getDebugConfig().isDebugLogEnabled()) {
            if (frameCountPrinter == null) {
                frameCountPrinter = new FrameCountGLPrinter();
            }
            long frameCount = frameCountPrinter.nextFrameCount();
            frameCountPrinter.print(frameCount, result == cameraBufferId ? width : height);
            logDebug("[SharedResourceInMultiHub]render one frame,frameCount:" + frameCount);
        }

        startTrace("render_after_render");
        notifyAfterRender();
        stopTrace("render_after_render");

        // A result of -1, meaning no draw, falls back to the input camera texture.
        if (result == -1) {
            result = cameraBufferId;
        }

        if (GlobalResource.Companion.getInstance().getDebugConfig().isDumpTextureEnabled() && hubType == 1) {
            MTDebugUtil.saveTexture(result == cameraBufferId ? width : height,
                    previewBufferWidth,
                    previewBufferHeight,
                    "MTCameraSDK" + time
                            + "afterRender");
        }
        // Clearing the frame data ends tracing for this frame; trace calls outside renderToTexture
        // then do nothing.
        renderFrameData = null;
        return result;
    }

    /**
     * 清空素材
     *
     * @param listener 素材加载状态监听, 可为空
     */
    public void clearMaterial(LoadMTEEMaterialListener listener) {
        if (Logger.isEnabled()) {
            logDebug("clear material");
        }
        // A null material with the clear-all option; loadMaterial skips its timer setup for null.
        loadMaterial(null, AbsMaterialLoader.OPT_CLEAR_ALL, listener);
    }

    /**
     * 替换素材
     *
     * @param mteeMaterial             要替换的素材
     * @param loadMTEEMaterialListener 素材加载结果回调
     */
    public void replaceMaterial(MTEEMaterial mteeMaterial, LoadMTEEMaterialListener loadMTEEMaterialListener) {
        if (Logger.isEnabled()) {
            logDebug("replace material");
        }
        loadMaterial(mteeMaterial, AbsMaterialLoader.OPT_REPLACE, loadMTEEMaterialListener);
    }

    /**
     * 清除指定素材
     *
     * @param mteeMaterial
     * @param listener
     */
    public void clearMaterialByMaterial(MTEEMaterial mteeMaterial, LoadMTEEMaterialListener listener) {
        if (Logger.isEnabled() && mteeMaterial != null) {
            logDebug("clear material with mteeMaterial");
        }
        // Removes only the given material, unlike clearMaterial, which clears all of them.
        loadMaterial(mteeMaterial, AbsMaterialLoader.OPT_CLEAR_MATERIAL, listener);
    }

    public void runOnControllerQueue(NamedRunnable mRunnable) {
        // With controllerQueueOpt the runnable goes to the render thread; otherwise it joins the
        // task queue used for material restore and clearing.
        if (controllerQueueOpt) {
            runOnRenderThread(mRunnable);
        } else {
            enqueueTask(mRunnable);
        }
    }

    @Override
    public RendererManager.Renderer getRenderer() {
        // The renderer comes from the bridge node added in addInnerNodes.
        return renderBridge.getRenderer();
    }

    public void setBeautyMiniFaceLimitType(final int type) {
        // Stored as well, so an interface created later in onGlResourceInit gets the same limit.
        runOnRenderThread(new NamedRunnable("setABTestFaceLimit") {
            @Override
            public void execute() {
                if (Logger.isEnabled()) {
                    Logger.debug(TAG, "setABTestBeautyMiniFaceLimitType:" + type);
                }
                startTrace("set_beauty_mini_face_limit_type");
                if (mteeInterface != null) {
                    mteeInterface.setBeautyMiniFaceLimitType(type);
                }
                beautyMiniFaceLimitType = type;
                stopTrace("set_beauty_mini_face_limit_type");
            }
        });
    }

    public void setNevusRequirement(@Nullable Boolean required,
                                    boolean preferGpu) {
        this.nevusRequired = required;
        this.nevusPreferGpu = preferGpu;
        if (nevusComponent != null) {
            nevusComponent.setNevusRequirement(required, preferGpu);
        }
        if (skinComponent != null) {
            skinComponent.setNevusRequirement(required, preferGpu);
        }
    }

    public void setNevusMaskProxy(@NonNull NevusMaskProxy maskProxy) {
        this.nevusMaskProxy = maskProxy;
        if (nevusComponent != null) {
            nevusComponent.setNevusMaskProxy(maskProxy);
        }
        if (skinComponent != null) {
            skinComponent.setNevusMaskProxy(maskProxy);
        }
    }

    @Override
    public int drawColorThief(ByteBuffer renderBufferY, int renderBufferYStride,
                              int renderBufferYUVWidth, int renderBufferYUVHeight,
                              ByteBuffer renderBufferU, int renderBufferUStride,
                              int renderBufferV, int renderBufferVStride,
                              @Nullable MTFaceResult renderMTFaceResult, int renderFaceResultWidth,
                              @Nullable MTFaceResult cameraMTFaceResult, int cameraFaceResultWidth,
                              int renderYuvFormat,
                              int cameraBufferId, int cameraBufferWidth, int cameraBufferHeight,
                              int previewWidth, int previewHeight) {

        // ColorThief is created on first use when enabled. Without it the call returns
        // renderYuvFormat unchanged and draws nothing.
        if (colorThiefEnabled && colorThief == null) {
            colorThief = new ColorThief(false);
        }
        if (colorThief != null) {
            isSharedInterfaceReady();
            // Face data is built from the face result alone, with all other inputs null; a missing
            // result passes null face data.
            MTEEFaceData renderEEFaceData = renderMTFaceResult == null ? null
                    : EEFaceComponent.buildFaceData(
                    renderMTFaceResult, null, null, null, null, null, null, null);
            MTEEFaceData cameraEEFaceData = cameraMTFaceResult == null ? null
                    : EEFaceComponent.buildFaceData(
                    cameraMTFaceResult, null, null, null, null, null, null, null);
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "[ColorCorrect]drawColorThief in opt version");
            }
            return colorThief.drawColorThiefFaceOpt(
                    renderBufferY, renderBufferYStride,
                    renderBufferYUVWidth, renderBufferYUVHeight,
                    renderBufferU, renderBufferUStride,
                    renderBufferV, renderBufferVStride,
                    renderEEFaceData, renderFaceResultWidth,
                    cameraEEFaceData, cameraFaceResultWidth,
                    true,
                    true,
                    false,
                    renderYuvFormat,
                    cameraBufferId, cameraBufferWidth, cameraBufferHeight,
                    previewWidth, previewHeight
            );
        } else {
            return renderYuvFormat;
        }
    }

    /**
     * For example, skin type 2 turns whole-body on for nevus and off for skin; type 1 does the
     * reverse, and 0 turns both off.
     */
    public void setSkinType(int skinType) {
        this.skinType = skinType;
        if (nevusComponent != null) {
            if (skinType == 2) {
                nevusComponent.setWholeBodyEnabled(true);
            } else {
                nevusComponent.setWholeBodyEnabled(false);
            }
        }
        if (skinComponent != null) {
            if (skinType == 1) {
                skinComponent.setWholeBodyEnabled(true);
            } else {
                skinComponent.setWholeBodyEnabled(false);
            }
        }
    }

    public EETextController getTextController() {
        return textComponent;
    }

    public String dumpConfig(long ts) {
        // Returns null without an interface; otherwise the configuration dump for the given
        // timestamp, where -1 is used for dumps not tied to a frame.
        if (mteeInterface != null) {
            return mteeInterface.dumpConfig(ts);
        }
        return null;
    }

    public void setFaceDetectEnabled(boolean enable) {
        faceDetectEnabled.set(enable);
    }

    public void updateAiEngineParams(final MTEEAiEngineParams params) {
        // Does nothing without an AI engine controller, an engine or params. Otherwise it converts
        // the params for that engine, applies them, and records them in the runtime info.
        if (aiEngineController == null
                || aiEngineController.getAiEngine() == null
                || params == null) {
            return;
        }
        MTAiEngineParams config = params.toAiEngineParams(aiEngineController.getAiEngine());
        aiEngineController.applyAiEngineParams(config);
        componentRuntimeInfo.setAiEngineParams(params);
    }

    public void setNeedTouchCallback(boolean needCallback) {
        // Observers are told only once a requirement exists, ORing in the interface's own touch
        // request; before that, refreshDataRequire sends the same notice later.
        setFaceDetectEnabled(needCallback);
        if (dataRequire != null) {
            needCallback = dataRequire.requireTouchListener || needCallback;
            ArrayList<NodesObserver> observerList = getNodesServer().getNodesObservers();
            for (int index = 0; index < observerList.size(); index++) {
                if (observerList.get(index) instanceof HubNodesEERenderObserver) {
                    ((HubNodesEERenderObserver) observerList.get(index)).onTouchListenerRequired(needCallback);
                }
            }
        }
    }

    public void editMaleMakeupOptionParams(final OnEEMaleMakeupOptionEditAction action) {
        runOnRenderThread(new NamedRunnable("edit MaleMakeupOptionParams") {
            @RenderThread
            @Override
            public void execute() {
                if (!isHubActive()) {
                    logError("editMaleMakeupOptionParams but current hub is not active");
                    return;
                }
                // The male makeup option wrapper is created lazily from the interface's current
                // option and synced right after the edit. Without an interface the action gets
                // null.
                if (mteeInterface != null) {
                    startTrace("edit_male_makeup_option");
                    if (renderParameters.getMaleMakeupOption() == null) {
                        renderParameters.setMaleMakeupOption(new MTEESyncMaleMakeupOptionParams(
                                mteeInterface,
                                mteeInterface.getMaleMakeupOption()
                        ));
                    }
                    action.onEditMaleMakeupOption(renderParameters.getMaleMakeupOption().getParams());
                    renderParameters.getMaleMakeupOption().sync();
                    stopTrace("edit_male_makeup_option");
                } else {
                    if (Logger.isEnabled()) {
                        logError("editOptionParams but mtee is not ready,active:"
                                + isActive());
                    }
                    action.onEditMaleMakeupOption(null);
                }
            }

        });
    }

    public void setTouchRequired(boolean enable) {
        touchRequired.set(enable);
    }

    @Override
    public void addInnerNodes(List<Nodes> nodesMaps) {
        nodesMaps.add(renderBridge);
    }

    public void editOptionParams(final OnEEOptionEditAction action) {
        runOnRenderThread(new NamedRunnable("editor OptionParams") {
            @RenderThread
            @Override
            public void execute() {
                if (!isHubActive()) {
                    logError("editOptionParams but current hub is not active");
                    return;
                }
                if (mteeInterface != null) {
                    startTrace("edit_option");
                    if (renderParameters.getOptionParams() == null) {
                        renderParameters.setOptionParams(new MTEESyncOptionParams(
                                mteeInterface,
                                mteeInterface.getOptionParams()
                        ));
                    }
                    // After the sync, the requirement is refreshed at once, because options can
                    // change which data the interface needs.
                    action.onEditOption(renderParameters.getOptionParams().getParams());
                    renderParameters.getOptionParams().sync();
                    refreshDataRequire();
                    stopTrace("edit_option");
                } else {
                    if (Logger.isEnabled()) {
                        logError("editOptionParams but mtee is not ready,active:"
                                + isActive());
                    }
                    action.onEditOption(null);
                }
            }

        });
    }

    public void resetRenderFlags() {
        // Called to start a new stream: both stop flags clear and the next frame is marked as not
        // continuous.
        autoStopped = false;
        captureStopped = false;
        continuousStream = true;
    }

    @SuppressLint("WrongThread")
    @AnyThread
    public void editParams(final Integer faceId, final OnEEParamsEditAction action, final boolean clearOldParams, final boolean invokedByChildComponent) {
        // Edits are dropped while the hub is inactive. On the render thread the wrapper may be
        // created; on other threads only existing wrappers are edited.
        if (!isHubActive()) {
            logError("[EditParams][AppMsg][ChangeMaterial]editParams but current hub is not active");
            return;
        }
        if (isRenderThread()) {
            if (Logger.isEnabled()) {
                logDebug("[EditParams][ChangeMaterial]editParams in render thread," +
                        "faceId:" + faceId +
                        ",clearParam:" + clearOldParams);
            }
            synchronized (renderLock) {
                if (mteeInterface != null) {
                    MTEESyncEffectParams syncEffectParams = null;
                    // A null faceId edits the global effect params, which are created from a clone
                    // of the interface's params on first use.
                    if (faceId == null) {
                        if (renderParameters.getEffectParams() == null) {
                            renderParameters.setEffectParams(new MTEESyncEffectParams(
                                    mteeInterface,
                                    mteeInterface.getEffectParams().clone()
                            ));
                        }
                        syncEffectParams = renderParameters.getEffectParams();
                    } else {
                        if (!beautyMultiFaceEnabled && Logger.isEnabled()) {
                            Logger.error(TAG, "editParams multi face,but BeautyMultiFace is disable now");
                        }
                        // clearOldParams wipes all per-face params both locally and in the
                        // interface before this face is edited.
                        if (clearOldParams) {
                            renderParameters.getMultiFaceParams().clear();
                            renderParameters.getMultiFaceParams().clearInterfaceParams();
                            renderParameters.getMultiFaceParams().sync();
                        }
                        syncEffectParams = renderParameters.getMultiFaceParams().get(faceId);
                        // An existing per-face wrapper is reused unless a child component asks.
                        // Then a new one is cloned from the global params, or from the interface's
                        // params when the global wrapper holds none.
                        if (syncEffectParams == null || invokedByChildComponent) {
                            MTEEEffectParams params = renderParameters.getEffectParams().getParams();
                            if (params == null) {
                                params = mteeInterface.getEffectParams();
                            }
                            syncEffectParams = new MTEESyncEffectParamsFaceId(
                                    faceId,
                                    mteeInterface,
                                    params.clone()
                            );
                            renderParameters.getMultiFaceParams().put(faceId, syncEffectParams);
                        }
                    }
                    // The edit only marks the wrapper changed; checkUpdateParams writes it on the
                    // next frame.
                    action.onEditParams(syncEffectParams.getParams());
                    syncEffectParams.markChanged();
                    if (!invokedByChildComponent) {
                        effectParamAppropriate.notifyChangedFaces();
                    }
                    // The image hub syncs and refreshes at once instead of waiting for the next
                    // frame.
                    if (isImageHub()) {
                        checkUpdateParams();
                        refreshDataRequire();
                    }
                } else {
                    if (Logger.isEnabled()) {
                        logError("[EditParams][ChangeMaterial][AppMsg]gl resource or mteeInterface not init");
                    }
                    action.onEditParams(null);
                }
            }
        } else {
            if (Logger.isEnabled()) {
                logDebug("[EditParams][ChangeMaterial]editParams in other thread:"
                        + Thread.currentThread().getName() +
                        ",faceId:" + faceId +
                        ",clearParam:" + clearOldParams);
            }
            synchronized (renderLock) {
                MTEESyncEffectParams mteeSyncEffectParams = null;
                if (faceId == null) {
                    mteeSyncEffectParams = renderParameters.getEffectParams();
                } else {
                    MTEEMultiFaceIdEffectParams mteeMultiFaceIdEffectParams = renderParameters.getMultiFaceParams();
                    if (mteeMultiFaceIdEffectParams != null) {
                        mteeSyncEffectParams = mteeMultiFaceIdEffectParams.get(faceId);
                    }
                    // A child-component call builds a fresh per-face wrapper here too, cloned from
                    // the global params.
                    if (invokedByChildComponent) {
                        MTEEEffectParams params = renderParameters.getEffectParams().getParams();
                        if (params == null) {
                            params = mteeInterface.getEffectParams();
                        }
                        mteeSyncEffectParams = new MTEESyncEffectParamsFaceId(
                                faceId,
                                mteeInterface,
                                params.clone()
                        );
                        renderParameters.getMultiFaceParams().put(faceId, mteeSyncEffectParams);
                    }
                }

                // Without a wrapper the edit cannot happen on this thread, so it is re-posted to
                // the render thread, where the wrapper can be created; the hub state is checked
                // again there.
                if (mteeSyncEffectParams != null) {
                    action.onEditParams(mteeSyncEffectParams.getParams());
                    if (!invokedByChildComponent) {
                        effectParamAppropriate.notifyChangedFaces();
                    }
                    mteeSyncEffectParams.markChanged();
                } else {
                    if (Logger.isEnabled()) {
                        logError("[EditParams][ChangeMaterial]editParams in other thread,but gl resource or " +
                                "mteeInterface not init");
                    }
                    // 参数尚未创建时，转到渲染线程再编辑
                    runOnRenderThread(new NamedRunnable("EE-editParams") {
                        @Override
                        public void execute() {
                            if (!isHubActive()) {
                                logError("[EditParams][ChangeMaterial][AppMsg]editParams but current hub is not active");
                                return;
                            }
                            editParams(faceId, action, clearOldParams, invokedByChildComponent);
                        }
                    });
                }
            }
        }

    }

    public void editPublicConfig(final OnEEPublicConfigEditAction action) {
        // Debug config can turn off material loading, and then public config edits are dropped
        // before anything is posted.
        if (!GlobalResource.Companion.getInstance().getDebugConfig().isLoadMaterialEnabled()) {
            if (Logger.isEnabled()) {
                logError("loadMaterial public config cancel," +
                        "the current component does not load material in debug mode");
            }
            return;
        }
        if (Logger.isEnabled()) {
            logDebug("editPublicConfig");
        }
        runOnRenderThread(new NamedRunnable("editor public config") {
            @RenderThread
            @Override
            public void execute() {
                if (!isHubActive()) {
                    logError("editPublicConfig but current hub is not active");
                    return;
                }
                if (Logger.isEnabled()) {
                    logDebug("execute editPublicConfig");
                }
                if (mteeInterface != null) {
                    startTrace("edit_public_config");
                    // The public config wrapper is created on first use and synced after the edit.
                    // If the sync changed effect params, the effect wrapper is rebuilt from the
                    // interface so later edits start from the new values.
                    if (renderParameters.getPublicConfig() == null) {
                        renderParameters.setPublicConfig(new MTEESyncPublicConfig(mteeInterface));
                    }
                    action.onEditPublicConfig(renderParameters.getPublicConfig());
                    OnlineLogHelper.start("pt_mtee_edit_public_config", 2);
                    renderParameters.getPublicConfig().sync();
                    if (renderParameters.getPublicConfig().isEffectParamsChanged()) {
                        renderParameters.setEffectParams(new MTEESyncEffectParams(
                                mteeInterface,
                                mteeInterface.getEffectParams().clone()
                        ));
                    }
                    stopTrace("edit_public_config");
                    OnlineLogHelper.stop("pt_mtee_edit_public_config", 2);
                } else {
                    if (Logger.isEnabled()) {
                        logError("editPublicConfig but mtee is not ready,active:"
                                + isActive());
                    }
                    action.onEditPublicConfig(null);
                }
            }
        });
    }

    @Override
    public void dump(final DumpInfoCallback dumpInfoCallback) {
        // The dump runs on the render thread; without an interface the callback is never invoked.
        runOnRenderThread(new NamedRunnable("EE-dump") {
            @Override
            public void execute() {
                if (mteeInterface != null) {
                    String libInfo = mteeInterface.dumpConfig(-1L);
                    DumpEEInfo dumpEEInfo = new DumpEEInfo();
                    dumpEEInfo.config = libInfo;
                    dumpInfoCallback.onDump(dumpEEInfo);
                    if (Logger.isEnabled()) {
                        Logger.debug(TAG, DumpUtil.format("EE", libInfo));
                    }
                }
            }
        });
    }

    public MTEEAiEngineParams getAiEngineParams() {
        MTEEAiEngineParams aiEngineParams = null;
        // Returns a clone so callers cannot change the params held for the engine. It returns null
        // when no params exist or cloning fails.
        final MTEEAiEngineParams params = MTEEAiEngineParamsFactory.from(aiEngineController);
        if (params != null) {
            try {
                aiEngineParams = (MTEEAiEngineParams) params.clone();
            } catch (CloneNotSupportedException e) {
                Logger.printThrowable(TAG, e);
                return null;
            }
        }
        return aiEngineParams;
    }

    public MTEEController getController() {
        return controller;
    }

    public void onAutoStopPreview() {
        // autoStopped is set only after captureStopped, so rendering stops only when a capture was
        // followed by an automatic preview stop.
        if (captureStopped) {
            autoStopped = true;
        }
    }

    public String getLogTag() {
        return TAG;
    }

    public void updateFrameData(final ARTextureData arTextureData) {
        frameTimestamp = arTextureData.timestamp;
        int frameType;
        // For example, an image source gives type 2, or type 0 when renderMode is 1. A camera
        // source gives 1 while recording, 3 in frame mode, and 0 otherwise.
        if ("image".equals(renderSourceType)) {
            frameType = renderMode != 1 ? 2 : 0;
        } else {
            if (arTextureData.isRecording) {
                frameType = 1;
            } else if (frameModeFlag) {
                frameType = 3;
            } else {
                frameType = 0;
            }
        }
        int deviceOrientationType = MTEENativeDataTransformUtil.getDeviceOrientationType(
                arTextureData.isFrontCamera, arTextureData.deviceOrientation);
        // RGBA data is pushed only when the requirement wants a color image and the buffer has
        // positive size. The valid rect is attached only when the push returned an index other
        // than -1.
        if (arTextureData.rgbaData != null && arTextureData.rgbaData.data != null && colorImageRequired
                && arTextureData.rgbaData.width > 0 && arTextureData.rgbaData.height > 0) {
            int index = imageDataWrapper.pushRGBAImageByteBuffer(arTextureData.rgbaData.data,
                    arTextureData.rgbaData.width, arTextureData.rgbaData.height, arTextureData.rgbaData.stride, arTextureData.rgbaData.orientation);
            imageDataWrapper.setImageType(index, 2);
            if (index != -1) {
                imageDataWrapper.setImageValidRect(index, arTextureData.validRect.left
                        , arTextureData.validRect.top, arTextureData.validRect.width(), arTextureData.validRect.height());
            }
        }

        // Display rotation is shifted by 270 modulo 360; for example, 90 becomes 0 and 0 becomes
        // 270.
        textComponent.onCanvasChanged(arTextureData.textureWidth, arTextureData.textureHeight,
                deviceOrientationType,
                (arTextureData.displayRotation + 270) % 360,
                arTextureData.isRecording, hubType, arTextureData.aspectRatio);
        touchEventObserver.setTouchEnabled(touchRequired.get());

        int aspectRatioType = MTCameraRenderUtil.getAspectRatioType(arTextureData.aspectRatio);
        int dataSourceType;
        int cameraMode;
        int frameResolution;
        // An image source without ColorThief sends zeros for data source type, camera mode and
        // frame resolution. Otherwise the camera mode is 1 for front and 2 for back.
        if (isImageWithoutColorThief()) {
            dataSourceType = 0;
            cameraMode = 0;
            frameResolution = 0;
        } else {
            frameResolution = MTEENativeDataTransformUtil.getFrameResolution(aspectRatioType, orientation);
            dataSourceType = 1;
            cameraMode = arTextureData.isFrontCamera ? 1 : 2;
        }
        if (Logger.isEnabled()) {
            if (frameData.getFrameType() != frameType) {
                logDebug("[ChangeFrameData]change frame type from "
                        + frameData.getFrameType() + " to " + frameType);
            }
            if (frameData.getFrameResolution() != frameResolution) {
                logDebug("[ChangeFrameData]change frame resolution from "
                        + frameData.getFrameResolution() + " to " + frameResolution);
            }
            if (deviceHardwareData.getDeviceOrientationType() != deviceOrientationType) {
                logDebug("[ChangeFrameData]change device orientation type from "
                        + deviceHardwareData.getDeviceOrientationType() + " to " + deviceOrientationType);
            }
            if (deviceHardwareData.getDataSourceType() != dataSourceType) {
                logDebug("[ChangeFrameData]change data source type from "
                        + deviceHardwareData.getDataSourceType() + " to " + dataSourceType);
            }
            if (deviceHardwareData.getCameraMode() != cameraMode) {
                logDebug("[ChangeFrameData]change camera mode from "
                        + deviceHardwareData.getCameraMode() + " to " + cameraMode);
            }
        }
        // New values are written only after the change logs above compare them with the current
        // ones.
        frameData.setFrameType(frameType);
        frameData.setFrameResolution(frameResolution);
        deviceHardwareData.setDeviceOrientationType(deviceOrientationType);
        deviceHardwareData.setDataSourceType(dataSourceType);
        deviceHardwareData.setCameraMode(cameraMode);
        MTEEComponentRuntimeInfo.PrimaryDetectFrameInfo frameInfo = componentRuntimeInfo.getPrimaryDetectFrameInfo();
        if (frameInfo == null) {
            frameInfo = new MTEEComponentRuntimeInfo.PrimaryDetectFrameInfo();
            componentRuntimeInfo.setPrimaryDetectFrameInfo(frameInfo);
        }
        int detectOrientation;
        // The detection frame size and orientation come from the RGBA data for RGBA sources and
        // from the YUV data otherwise.
        if (arTextureData.isRgbaSource) {
            frameInfo.width = arTextureData.rgbaData.width;
            frameInfo.height = arTextureData.rgbaData.height;
            detectOrientation = arTextureData.rgbaData.orientation;
        } else {
            frameInfo.width = arTextureData.yuvData.width;
            frameInfo.height = arTextureData.yuvData.height;
            detectOrientation = arTextureData.yuvData.orientation;
        }
        frameInfo.orientation = detectOrientation;
        // The nevus and skin components are always fed the YUV size and the image orientation,
        // whatever the source kind.
        if (nevusComponent != null) {
            nevusComponent.feedNevusFrame(arTextureData.yuvData.width, arTextureData.yuvData.height, arTextureData.imageOrientation);
        }
        if (skinComponent != null) {
            skinComponent.feedNevusFrame(arTextureData.yuvData.width, arTextureData.yuvData.height, arTextureData.imageOrientation);
        }
    }

    /**
     * Receives events from the interface. Every method logs, and messageCallback also forwards
     * events with a non-empty name to the gem controller.
     */
    private class MTEECallbackProtocolImpl
            implements MTEECallback {
        @Override
        public void arIsCanUndoCallback(boolean canUndo) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "arIsCanUndoCallback:" + canUndo);
            }
        }

        @Override
        public void arIsInFreezeCallback(boolean isInFreezeCallback) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "arIsInFreezeCallback:" + isInFreezeCallback);
            }
        }

        @Override
        public void arIsInPaintingCallback(boolean isInPaintingCallback) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "arIsInPaintingCallback:" + isInPaintingCallback);
            }
        }

        @Override
        public void keysUpdateCallback(String[] strings) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "keysUpdateCallback:" + Arrays.toString(strings));
            }
        }

        @Override
        public void messageCallback(String event, String message) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "messageCallback type:" + event + " what:" + message);
            }
            if (TextUtils.isEmpty(event)) {
                return;
            }
            gemController.onMessage(event, message);
        }
    }

    /**
     * Empty marker annotation types with no members.
     */
    public @interface MTEECallbackProtocol {
    }

    public @interface LoadMaterialOptType {
    }

    /**
     * Shortens the component iterator type used by forEachComponent.
     */
    private interface ComponentArrayActionIterator extends ArrayActionIterator<BaseEEComponent> {
    }

    private interface ArrayActionIterator<T> {
        void apply(T t);
    }
}
