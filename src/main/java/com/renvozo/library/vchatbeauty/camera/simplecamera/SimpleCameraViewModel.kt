/*
 * Sets up, drives and reports on a camera page for subclasses that supply preview parameters and
 * state settings. startCamera stores the media configuration, then initCamera builds an
 * MTCameraFunctionOperate, the video component and the state service and registers observers on
 * the operate before the control panel opens the camera. Observer events update cached fields such
 * as cameraReady and rotation, and are forwarded to the host's SimpleCameraCallback and to every
 * ICameraStateCallback in the list. Capture and camera switching check isCameraAvailable, which
 * needs both the panel to be ready and cameraReady.
 */
package com.renvozo.library.vchatbeauty.camera.simplecamera

import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.view.MotionEvent
import androidx.annotation.UiThread
import androidx.fragment.app.Fragment
import com.renvozo.library.media.camera.common.AspectRatio
import com.renvozo.library.media.camera.component.MTCameraZoomer
import com.renvozo.library.media.renderarch.arch.data.frame.EffectFrameData
import com.renvozo.library.media.renderarch.config.MTMediaConfiguration
import com.renvozo.library.util.Debug.Debug
import com.renvozo.library.vchatbeauty.aiengine.receiver.MTAIFaceComponent
import com.renvozo.library.vchatbeauty.camera.AbsCameraControlPanel
import com.renvozo.library.vchatbeauty.camera.CameraControlPanel
import com.renvozo.library.vchatbeauty.camera.callback.ICameraStateCallback
import com.renvozo.library.vchatbeauty.camera.config.BaseCameraConfig
import com.renvozo.library.vchatbeauty.camera.config.SimpleCameraConfig
import com.renvozo.library.vchatbeauty.camera.config.SimpleCameraPreviewParamConfig
import com.renvozo.library.vchatbeauty.camera.data.VideoRecordConfig
import com.renvozo.library.vchatbeauty.camera.delegater.MTCameraFunctionOperate
import com.renvozo.library.vchatbeauty.camera.mtee.MTEEProcessor
import com.renvozo.library.vchatbeauty.camera.observer.AbstractHubNodesGLStatusObserver
import com.renvozo.library.vchatbeauty.camera.observer.MTCameraDeviceOrientationObserver
import com.renvozo.library.vchatbeauty.camera.observer.MTCameraDisplayObserver
import com.renvozo.library.vchatbeauty.camera.observer.MTCameraStatusObserver
import com.renvozo.library.vchatbeauty.camera.observer.MTEEMaterialApplyObserver
import com.renvozo.library.vchatbeauty.camera.service.CameraStateService
import com.renvozo.library.vchatbeauty.camera.service.MTCameraGestureService
import com.renvozo.library.vchatbeauty.camera.service.OnAudioRecordListener
import com.renvozo.library.vchatbeauty.camera.service.OnVideoRecordListener
import com.renvozo.library.vchatbeauty.camera.service.VideoRecorderService
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult
import com.renvozo.vchatbeauty.appconfig.ConfigHelper
import com.renvozo.vchatbeauty.library.baseapp.base.BaseActivity
import com.renvozo.vchatbeauty.lifecycle.BaseViewModel
import com.renvozo.vchatbeauty.utils.UIHelper
import com.renvozo.vchatbeauty.utils.sp.FrameworkSpManager

/**
 * 相机复用页面 ViewModel 基类
 * 负责相机初始化、预览建立、录制等核心逻辑
 */
abstract class SimpleCameraViewModel : BaseViewModel() {
    /**
     * Last rotation from the orientation observer; onVideoRecordSuccess passes it to
     * onRecordFinished instead of a value from the recorder.
     */
    private var rotation = 0
    private var faceResult: MTFaceResult? = null
    private var orientation = 0
    private var aspectRatio: AspectRatio? = null
    private var previewRect: RectF? = null

    private var cameraOperate: MTCameraFunctionOperate? = null

    private var videoComponent: SimpleVideoComponent? = null

    /**
     * Set in onRecordFinished after a successful recording; never reset in this class.
     */
    private var videoRecorded = false

    /**
     * True after onCameraResumed or 250 ms after a preview state change, and false after
     * onCameraPaused; isCameraAvailable requires it.
     */
    private var cameraReady = false

    /**
     * Kept by startCamera so that createStateService can read the camera facing from it during
     * initCamera.
     */
    private var baseMediaConfiguration: MTMediaConfiguration? = null

    /**
     * Starts as true so the first onCameraClosed reports true; it is cleared afterwards, so every
     * later close reports false.
     */
    private var cameraForceStart: Boolean = true

    /**
     * One processor is shared by the camera operate, which gets it in createCameraOperate, and by
     * the video component.
     */
    private val eeProcessor = MTEEProcessor()

    /**
     * Filled by addStateCallback; a callback added twice stays in the list twice and is notified
     * twice per event.
     */
    private val cameraStateCallbackList by lazy {
        mutableListOf<ICameraStateCallback>()
    }

    /**
     * True only for the first onPreviewStateChanged that finds a hub; it is cleared after that
     * call.
     */
    private var previewInit: Boolean = true

    /** 子类提供预览参数 */
    abstract fun getPreviewParam(): Any?

    private val enableVideoRecord: Boolean
        get() = getCameraConfig().enabled

    /**
     * The panel is built on first access and the same instance is returned by every later
     * getControlPanel call.
     */
    private val controlPanelLazy: Lazy<AbsCameraControlPanel> = lazy {
        CameraControlPanel()
    }

    /**
     * Forwards recorder events to the host callback; a successful recording goes to
     * onRecordFinished instead.
     */
    private val videoCallback: ISimpleVideoCallback = object : ISimpleVideoCallback {
        override fun onVideoRecordFail() {
            // Logs are written only when the app points at the test API host; the forwarding below
            // always runs.
            if (ConfigHelper.isTestApiHost()) {
                Debug.debug(TAG, "onVideoRecordFail")
            }
            getCallback()?.onVideoRecordFail()
        }

        override fun onVideoRecordProgress(progress: Long, progressText: String) {
            if (ConfigHelper.isTestApiHost()) {
                Debug.debug(
                    TAG,
                    "onVideoRecordProgress progress=$progress progressText=$progressText"
                )
            }
            getCallback()?.onVideoRecordProgress(progress, progressText)
        }

        override fun onVideoRecordTooShort() {
            if (ConfigHelper.isTestApiHost()) {
                Debug.debug(TAG, "onVideoRecordTooShort")
            }
            getCallback()?.onVideoRecordTooShort()
        }

        override fun onVideoRecordSuccess(
            path: String, width: Int, height: Int, duration: Long,
        ) {
            if (ConfigHelper.isTestApiHost()) {
                Debug.debug(TAG, "onVideoRecordSuccess")
            }
            // rotation is this class's field from the orientation observer at finish time.
            onRecordFinished(path, width, height, rotation, duration)
        }
    }

    /**
     * Does nothing unless preview image import is supported and a path is stored. It runs after
     * open, and its call chain on the delegater yields nothing until the delegater exists.
     */
    private fun applyMockText() {
        if (!FrameworkSpManager.VChatApp.isSupportPreviewImportPic || FrameworkSpManager.VChatApp.getPreviewImportPicPath()
                .isNullOrEmpty()
        ) {
            return
        }
        // The same stored path that was checked above is handed to the mock controller.
        getControlPanel().delegater?.getMockController()?.setMockImagePath(FrameworkSpManager.VChatApp.getPreviewImportPicPath())
    }

    /** 获取录制配置 */
    fun getVideoRecordConfig(): VideoRecordConfig? = videoComponent?.getRecordConfig()

    /**
     * Returns null until createVideoComponent has run, so the recorder service built in initCamera
     * reads it only after that call.
     */
    open fun getVideoRecordListener(): OnVideoRecordListener? =
        videoComponent?.getRecordListener()

    /** 获取相机控制面板 */
    fun getControlPanel(): AbsCameraControlPanel = controlPanelLazy.value

    /**
     * Always returns the same non-null instance despite the nullable return type.
     */
    fun getEEProcessor(): MTEEProcessor? = eeProcessor

    fun getCallback(): SimpleCameraCallback? {
        // Looked up from the current host on every call rather than cached, so it follows host
        // changes.
        return SimpleCameraCallback.of(getHostHolder().getHost())
    }

    fun getCameraConfig(): BaseCameraConfig {
        // Falls back to the default config when there is no callback or the callback returns none.
        return getCallback()?.getCameraConfig() ?: BaseCameraConfig.getDefault()
    }

    protected fun setAspectRatio(ratio: AspectRatio?) {
        aspectRatio = ratio
    }

    protected fun setFaceResult(result: MTFaceResult?) {
        faceResult = result
    }


    protected fun setOrientation(value: Int) {
        orientation = value
    }

    protected fun setPreviewRect(rect: RectF?) {
        previewRect = rect
    }


    fun addStateCallback(cameraStateCallback: ICameraStateCallback) {
        cameraStateCallbackList.add(cameraStateCallback)
    }


    /** 获取音频录制监听 */
    open fun getAudioRecordListener(): OnAudioRecordListener? = null

    open fun isCameraProcessable(): Boolean {
        // False whenever the panel has no delegater yet.
        return getControlPanel().delegater?.isCameraProcessable() ?: false
    }

    open fun isParamsFlagSet(): Boolean {
        return getControlPanel().delegater?.isParamsFlagSet() ?: false
    }

    /**********************************相机配置***************************************/

    open fun initCamera(
        controlPanel: AbsCameraControlPanel?,
        context: Context?,
        pinchZoom: MTCameraZoomer.OnPinchZoomListener?,
    ) {
        // With no panel, nothing is created or registered.
        if (controlPanel == null) return
        // The operate must exist before the register calls below, because each adds to it through
        // a safe call and would silently do nothing otherwise.
        createCameraOperate()
        createVideoComponent()
        // createStateService calls configureCameraState, so the subclass hook runs here during
        // init.
        controlPanel.setStateService(createStateService())
        registerCameraStatusObserver()
        registerPinchZoom(pinchZoom)
        registerFaceReceiver()
        // The recorder service is bound only when the camera config enables it; it takes the
        // record config and listener from the video component created above.
        if (enableVideoRecord) {
            cameraOperate?.bindVideoRecorderService(
                VideoRecorderService(
                    getVideoRecordListener(),
                    getAudioRecordListener(),
                    controlPanel,
                    context,
                    getVideoRecordConfig()
                )
            )
        }
        registerOrientationObserver()
        registerGestureService()
        registerMaterialObserver()
        registerDisplayObserver()
        registerGlStatusObserver()
    }

    open fun startCamera(
        bundle: Bundle?,
        fragment: Fragment,
        cameraId: Int,
        mediaConfiguration: MTMediaConfiguration?,
        pinchZoom: MTCameraZoomer.OnPinchZoomListener?,
    ) {
        // Must be stored before initCamera, because createStateService reads the camera facing
        // from it.
        baseMediaConfiguration = mediaConfiguration
        initCamera(getControlPanel(), fragment.context, pinchZoom)
        // The camera is opened only after every observer is registered, so the first open and
        // preview events reach them.
        getControlPanel().open(bundle, fragment, cameraId, mediaConfiguration, getPreviewParam())
        // Applied after open so the mock image goes to the delegater of the opened camera.
        applyMockText()
    }

    protected open fun createStateService(): CameraStateService {
        // getPreviewParam must return a SimpleCameraPreviewParamConfig here; any other value, or
        // null, makes this cast throw.
        val config = getPreviewParam() as SimpleCameraPreviewParamConfig
        val ratio = SimpleCameraConfig.ratioOrDefault(config.defaultRatio)
        val stateService = CameraStateService(ratio)
        // Facing is set only when the media configuration and its camera config are present;
        // otherwise the service keeps its own default.
        baseMediaConfiguration?.getCameraConfig()?.isFrontFacing()?.let { media ->
            stateService.setCameraFacing(media)
        }
        // The subclass hook runs after the ratio and facing are set, so it can override them.
        configureCameraState(stateService)
        return stateService
    }

    abstract fun configureCameraState(stateService: CameraStateService)

    protected open fun createVideoComponent() {
        val component = SimpleVideoComponent(
            VideoModeEnum.SHORT_VIDEO,
            getControlPanel(),
            eeProcessor,
            videoCallback
        )
        videoComponent = component
        // The temp directory comes from the host's camera config, or from the default config when
        // there is no host callback.
        component.setTempDir(getCameraConfig().getTempDir())
    }

    private fun createCameraOperate() {
        cameraOperate = MTCameraFunctionOperate()
        // The flag is reset before the processor is attached to the new operate.
        eeProcessor.setCameraFlag(false);
        cameraOperate?.eeProcessor = eeProcessor
        // The panel and this class keep the same operate instance.
        getControlPanel().setCameraOperate(cameraOperate)
    }

    private fun registerCameraStatusObserver() {
        cameraOperate?.addCameraStatusListener(object :
            MTCameraStatusObserver.OnCameraStatusCallback {

            override fun onCameraOpened() {
                // The host is told before the state callbacks.
                getCallback()?.onCameraStarted();
                cameraStateCallbackList.forEach {
                    it.onCameraOpened()
                }
            }

            override fun onCameraClosed() {
                cameraStateCallbackList.forEach {
                    // Example: the first close passes true and a close after reopening passes
                    // false.
                    it.onCameraClosed(cameraForceStart)
                }
                cameraForceStart = false
            }

            override fun onCameraError() {
                cameraStateCallbackList.forEach {
                    it.onCameraError()
                }
            }

            override fun onCameraResumed() {
                cameraReady = true
                cameraStateCallbackList.forEach {
                    it.onCameraResumed()
                }
            }

            override fun onCameraPaused() {
                cameraReady = false
                cameraStateCallbackList.forEach {
                    it.onCameraPaused()
                }
            }

            override fun onFirstFrame() {
                cameraStateCallbackList.forEach {
                    it.onFirstFrame()
                }
            }

            override fun onAspectRatioChanged() {
                // The cached aspect ratio is refreshed from the delegater before listeners run, so
                // they see the new value.
                setAspectRatio(getControlPanel().delegater?.getAspectRatio())
                if (cameraStateCallbackList.size > 0) {
                    cameraStateCallbackList.forEach {
                        it.onAspectRatioChanged()
                    }
                }
            }

            override fun onPreviewStateChanged() {
                // Without a hub, no callback is notified, cameraReady is left alone and
                // previewInit stays true.
                if (getControlPanel().hub == null) return
                cameraStateCallbackList.forEach {
                    it.onPreviewStateChanged(previewInit)
                }
                // the camera counts as ready only after a short delay
                UIHelper.runOnUiThreadDelayed(TIME_ONE) {
                    cameraReady = true
                }
                previewInit = false
            }
        })
    }

    private fun registerPinchZoom(pinchZoom: MTCameraZoomer.OnPinchZoomListener?) {
        pinchZoom?.let {
            cameraOperate?.addPinchZoomListener(it)
        }
    }

    private fun registerFaceReceiver() {
        // Each face result is cached before it is forwarded to the host.
        cameraOperate?.addFaceComponent(MTAIFaceComponent(object : MTAIFaceComponent.MTAIFaceReceiver {
            override fun onFaceResult(face: MTFaceResult?) {
                setFaceResult(face)
                getCallback()?.onFaceResult(face)
            }
        }))
    }

    private fun registerOrientationObserver() {
        cameraOperate?.addOrientationObserver(MTCameraDeviceOrientationObserver(object :
            MTCameraDeviceOrientationObserver.MTCameraDeviceOrientationCallback {
            override fun onOrientationChanged(rot: Int) {
                setOrientation(rot)
                // The rotation is also kept for the video success path.
                rotation = rot
                getCallback()?.onOrientationChanged(rot)
            }
        }))
    }

    private fun registerGestureService() {
        cameraOperate?.addNodes(MTCameraGestureService(object :
            MTCameraGestureService.CameraGestureCallback {
            override fun onScroll(
                downEvent: MotionEvent?,
                moveEvent: MotionEvent?,
            ): Boolean {
                // A scroll blocks clicks for 500 ms, and returning false leaves the event
                // unconsumed.
                BaseActivity.startNoClickDuration(500L)
                return false
            }

            override fun onSingleTap(event: MotionEvent?): Boolean {
                // Returns false when no host callback exists; otherwise the host decides, and
                // false is passed as its second argument.
                return getCallback()?.onViewTouch(event, false) ?: false
            }
        }))
    }

    private fun registerDisplayObserver() {
        cameraOperate?.addDisplayRectObserver(MTCameraDisplayObserver(object : MTCameraDisplayObserver.MTCameraDisplayCallback {
            override fun onDisplayRectChanged(rect: Rect?, displayRect: RectF?) {
                // Only the display rect is kept; the other rect is dropped.
                setPreviewRect(displayRect)
            }
        }))
    }

    /**
     * Public, unlike the other register methods; calling it again adds a second observer node.
     */
    fun registerMaterialObserver() {
        cameraOperate?.addNodes(MTEEMaterialApplyObserver(object :
            MTEEMaterialApplyObserver.MTEEMaterialApplyCallback {
            override fun onMaterialApplied() {
                getCallback()?.onMaterialApplied()
            }
        }))
    }

    private fun registerGlStatusObserver() {
        cameraOperate?.addGLStatusObserver(object : AbstractHubNodesGLStatusObserver() {
            override fun onEffectFrame(data: EffectFrameData?) {
                getCallback()?.onEffectFrame(data)
            }
        })
    }

    open fun setZoom(progress: Float) {
        // The progress is scaled by 100 before it reaches the delegater, for example 0.5 becomes
        // 50.
        getControlPanel().delegater?.setExposure(progress * 100f)
    }

    /********************************相机拍照和录制**************************************/
    @UiThread
    open fun requestCapture(): Boolean {
        // Refused while the panel is not ready or cameraReady is false.
        if (!isCameraAvailable()) {
            return false
        }
        // Returns true only when a hub exists and a picture has been requested; without a hub it
        // returns false.
        getControlPanel().hub?.let {
            getControlPanel().delegater?.takePicture()
            return true
        }
        return false
    }

    /** The facing of the open camera ("FRONT_FACING" or "BACK_FACING"), null before it opened. */
    fun getCameraFacing(): String? = getControlPanel().getDelegater()?.getCameraFacing()

    /**
     * Compared against the exact string the delegater reports; a null facing gives false.
     */
    fun isFrontCamera(): Boolean = getCameraFacing() == "FRONT_FACING"

    /** Whether the open camera has a flash. */
    fun isFlashSupported(): Boolean = getControlPanel().getDelegater()?.isFlashSupported() ?: false

    /** Turns to the other camera; false when the camera is not ready for it. */
    @UiThread
    open fun switchCamera(): Boolean {
        // Same readiness gate as capture.
        if (!isCameraAvailable()) {
            return false
        }
        // False also when the panel has no delegater.
        return getControlPanel().getDelegater()?.switchCamera() ?: false
    }

    open fun isCameraAvailable(): Boolean {
        // Both must hold: cameraReady alone, for example after onCameraResumed, is not enough if
        // the panel is not ready.
        return getControlPanel().isPanelReady && cameraReady
    }

    /**
     * Subclasses override this to use the result; the base only sets the recorded flag.
     */
    open fun onRecordFinished(path: String, width: Int, height: Int, rotation: Int, duration: Long) {
        videoRecorded = true
    }

    companion object {
        private const val TAG = "SimpleCameraViewModel"
        /**
         * Delay in milliseconds before cameraReady is set after a preview state change.
         */
        private const val TIME_ONE = 250L
        private const val RETRY_COUNT = 2
    }

}
