/*
 * Builds and drives a camera hub for a fragment. setupCamera reads the settings gathered in an
 * MTCameraFunctionOperate, assembles the hub through its builder with nodes, a render initializer
 * and a picture node, then pulls the exposure, effect and AI-engine controllers out of the built
 * hub. Most lifecycle methods only log: onResume activates the hub and stopHub deactivates it. A
 * capture callback may be set before or after setupCamera; the captureCallbackSet and
 * captureListenerAdded flags attach the shared CaptureFrameListener to the current hub's
 * controller once. The remaining methods reach the open camera through the hub's source controller
 * and give false or null while there is none.
 */
package com.renvozo.library.vchatbeauty.camera.delegater

import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.FloatRange
import androidx.fragment.app.Fragment
import com.renvozo.library.application.BaseApplication
import com.renvozo.library.media.camera.BaseMTCamera
import com.renvozo.library.media.camera.MTCamera
import com.renvozo.library.media.camera.common.AspectRatio
import com.renvozo.library.media.camera.hub.CameraSourceCtrl
import com.renvozo.library.media.camera.hub.MTCameraHubImpl
import com.renvozo.library.media.camera.detector.core.camera.MTAiEngineController
import com.renvozo.library.media.camera.exposure.MTExposureFilterController
import com.renvozo.library.media.camera.hub.MTCameraHub
import com.renvozo.library.media.camera.hub.MTHubCommonResource
import com.renvozo.library.media.camera.hub.camera.controller.MTMockController
import com.renvozo.library.media.camera.nodes.HubCameraNodes
import com.renvozo.library.media.camera.render.ee.MTEEController
import com.renvozo.library.media.camera.render.ee.initializer.MTEEInitializer
import com.renvozo.library.media.camera.util.MTCameraUtils
import com.renvozo.library.media.camera.util.thread.NamedRunnable
import com.renvozo.library.media.renderarch.config.MTAiEngineConfiguration
import com.renvozo.library.util.Debug.Debug
import com.renvozo.library.vchatbeauty.aiengine.MTAIEngineManager
import com.renvozo.library.vchatbeauty.camera.R
import com.renvozo.library.vchatbeauty.camera.callback.CameraCaptureCallback
import com.renvozo.library.vchatbeauty.camera.observer.MTCameraPictureObserver
import com.renvozo.library.vchatbeauty.camera.config.SimpleCameraConfig
import com.renvozo.library.vchatbeauty.camera.util.MTCameraProcessUtil
import com.renvozo.vchatbeauty.appconfig.ConfigHelper

/**
 * 相机初始化
 *
 */
class CameraDelegaterImpl {

    companion object {
        /**
         * Camera2 counts as supported from API 26 on when the reported hardware level is FULL or
         * LEVEL_3. Below API 26 the level is never queried.
         */
        fun isLevelSupported(): Boolean {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return false
            }
            val supportLevel = MTCameraUtils.getCamera2SupportLevel(BaseApplication.getApplication())
            // 支持标准版本/高级版本即可，不支持 LIMITED / LEGACY
            // 对华为的特殊设备兼容
            var supported = supportLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL || supportLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3
            // Example: a Huawei device reporting level 0 returns true here, while another maker
            // reporting 0 stays false.
            if (supportLevel == 0 && "HUAWEI".equals(Build.MANUFACTURER, ignoreCase = true)) {
                supported = true
            }
            Debug.debug("CameraInfo", "camera supportLevel = $supportLevel")
            return supported
        }
    }

    /**
     * Each non-null assignment resets the new controller's bias to 0, so exposure starts neutral
     * after every setupCamera that fetches a controller.
     */
    var exposureFilterController: MTExposureFilterController? = null
        set(value) {
            field = value
            value?.setExposureBias(0f)
        }

    /**
     * Replaced by every setupCamera call and null before the first one; while it is null, each
     * accessor below falls back to null, false or doing nothing.
     */
    var cameraHub: MTCameraHub? = null

    /** Hands the camera's captures to the app's capture callback on the UI thread, once one is set. */
    private val captureFrameListener = CaptureFrameListener()
    /**
     * Guards reads of the lateinit callback. The listener is handed out only after
     * setCaptureCallback, because reading an unset lateinit property throws.
     */
    private var captureCallbackSet = false
    /**
     * True once the listener is attached to the current hub's camera controller. setupCamera
     * resets it, since a newly built hub has its own controller.
     */
    private var captureListenerAdded = false

    /** The app's callback for the pictures and effect frames the camera captures. */
    fun setCaptureCallback(callback: CameraCaptureCallback) {
        captureFrameListener.callback = callback
        captureCallbackSet = true
        // Before setupCamera this returns early for lack of a hub, and setupCamera attaches the
        // listener later. After setupCamera it attaches now. Calling again only swaps the
        // callback, because the flag stops a second attach.
        addCaptureListener()
    }

    private fun addCaptureListener() {
        if (captureListenerAdded) {
            return
        }
        // Returns with the flag still false when the hub is missing or not an MTCameraHubImpl, so
        // a later call can still attach.
        val controller = (cameraHub as? MTCameraHubImpl)?.getCameraController() ?: return
        controller.addFrameCapturedListener(captureFrameListener)
        captureListenerAdded = true
    }

    fun setupCamera(savedInstanceState: Bundle?, fragment: Fragment, cameraOperateOberver: MTCameraFunctionOperate) {
        val context = BaseApplication.getApplication()
        // Runs ahead of the SimpleCameraConfig reads below for the engine, the extra nodes and the
        // device class.
        SimpleCameraConfig.initCamera(context)
        val isEnabled = cameraOperateOberver.isEnabled
        // The exposure filter is enabled in the media configuration before the builder sees it.
        // The matching controller is fetched after build under the same flag.
        if (isEnabled) {
            cameraOperateOberver.mediaConfiguration?.getCameraConfig()?.let {
                it.setExposureFilterEnabled(isEnabled)
            }
        }
        val aiEngineConfiguration = MTAiEngineConfiguration()
        /**
         * 开启MTEE 的GL线程
         */
        val engineGLConfiguration = SimpleCameraConfig.sMTCustomLifecycleEglEngine
        val builder = MTCameraHub.Builder(fragment, cameraOperateOberver.cameraId)
                .setPreviewParams(cameraOperateOberver.previewParams)
                .setAiEngineConfiguration(aiEngineConfiguration)
                .setCommonResource(cameraOperateOberver.commonResource)
                .setMediaConfiguration(cameraOperateOberver.mediaConfiguration)
        builder.setEngine(engineGLConfiguration)
        builder.setCameraListeners(cameraOperateOberver.cameraListeners)
        // Nodes reach the builder in this order: the caller's plain nodes, SimpleCameraConfig's
        // extra when it is HubCameraNodes, the caller's camera nodes, and last the picture
        // observer.
        if (cameraOperateOberver.nodes.isNotEmpty()) {
            for (n in cameraOperateOberver.nodes) {
                builder.addNodes(n)
            }
        }
        if (SimpleCameraConfig.getExtra() is HubCameraNodes) {
            builder.addNodes(SimpleCameraConfig.getExtra() as HubCameraNodes)
        }
        if (cameraOperateOberver.cameraNodes.isNotEmpty()) {
            for (nodes in cameraOperateOberver.cameraNodes) {
                builder.addNodes(nodes)
            }
        }
        if (cameraOperateOberver.asyncProviders.isNotEmpty()) {
            for (provider in cameraOperateOberver.asyncProviders) {
                builder.addAsyncProvider(provider)
            }
        }
        // A focus mode of 0 leaves the builder's focus setup untouched. Any other mode is passed
        // along with a focus width read in pixels from a dimension resource.
        if (cameraOperateOberver.focusMode != 0) {
            builder.setFocusConfig(cameraOperateOberver.focusMode, context.resources.getDimensionPixelOffset(R.dimen.medical_beauty_camera_focus_width))
        }

        val eeInitializer = MTEEInitializer.create()
        eeInitializer.setDodgeBurnModelPath("selfie/medical_anatta")
        eeInitializer.setDodgeBurnEffectType(3)
        eeInitializer.setDodgeBurnDeviceType(if (SimpleCameraConfig.isHighEndDevice()) 2 else 0)
        builder.setRenderInitializer(eeInitializer)

        // The lambda yields the listener only once a callback is set and null before that, so the
        // observer never reaches the unset lateinit callback.
        builder.addNodes(MTCameraPictureObserver { if (captureCallbackSet) captureFrameListener else null })
        val cameraHub = builder.build(savedInstanceState)
        this.cameraHub = cameraHub
        // The new hub's controller has no listener yet, so a callback set earlier gets attached
        // again here.
        captureListenerAdded = false
        if (captureCallbackSet) {
            addCaptureListener()
        }
        cameraHub.setRenderers(cameraOperateOberver.renderers, true)
        cameraOperateOberver.eeProcessor?.let {
            // The effect processor is bound to the new hub's effect controller only after build,
            // because the controller comes from the built hub.
            it.initController(cameraHub.getController(MTEEController::class.java))
        }
        if (isEnabled) {
            exposureFilterController = cameraHub.getController(MTExposureFilterController::class.java)
        }
        // Each setup hands the newly built hub's AI engine controller to MTAIEngineManager.
        MTAIEngineManager.setAiEngineController(cameraHub.getController(MTAiEngineController::class.java))
    }

    fun onCreate(savedInstanceState: Bundle?) {
        if (ConfigHelper.isDebug()) Debug.verbose("CameraDelegaterImpl", "$this - onCreate cameraHub = $cameraHub")
    }

    fun onStart() {
        if (ConfigHelper.isDebug()) Debug.verbose("CameraDelegaterImpl", "$this - onStart cameraHub = $cameraHub")
    }

    fun onResume(isOnConfirmPage: Boolean) {
        if (ConfigHelper.isDebug()) Debug.verbose("CameraDelegaterImpl", "$this - onResume cameraHub = $cameraHub isOnConfirmPage = $isOnConfirmPage")
        // On the confirm page the hub is left as it is; anywhere else, resuming activates it. No
        // lifecycle method here deactivates the hub, since that happens only in stopHub.
        if (!isOnConfirmPage) {
            cameraHub?.active()
        }
    }

    fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        if (ConfigHelper.isDebug()) Debug.verbose("CameraDelegaterImpl", "$this - onViewCreated cameraHub = $cameraHub")
    }

    fun onPause(isViewCreated: Boolean) {
        if (ConfigHelper.isDebug()) Debug.verbose("CameraDelegaterImpl", "$this - onPause cameraHub = $cameraHub")
    }

    fun onSaveInstanceState(outState: Bundle?) {
        if (ConfigHelper.isDebug()) Debug.verbose("CameraDelegaterImpl", "$this - onSaveInstanceState cameraHub = $cameraHub")
    }

    fun onDestroy() {
        if (ConfigHelper.isDebug()) Debug.verbose("CameraDelegaterImpl", "$this - onDestory cameraHub = $cameraHub")
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        cameraHub?.onRequestPermissionsResult(requestCode, permissions!!, grantResults!!)
    }

    fun onStop() {
        if (ConfigHelper.isDebug()) Debug.verbose("CameraDelegaterImpl", "$this - onStop cameraHub = $cameraHub")
    }

    fun queueOnRenderThread(runnable: NamedRunnable?) {
        // If the render engine is missing or not ready, the runnable is dropped, not kept for
        // later.
        if (cameraHub?.getEngine()?.getRenderEngine()?.isReady() == true) {
            cameraHub?.getEngine()?.getRenderEngine()?.post(runnable)
        }
    }

    fun queueOnEngineThread(runnable: NamedRunnable?) {
        // Prefers the primary engine. When it is absent or not ready, the runnable goes to the
        // render thread, where it may still be dropped.
        if (cameraHub?.getEngine()?.getPrimaryEngine()?.isReady() == true) {
            cameraHub?.getEngine()?.getPrimaryEngine()?.post(runnable)
        } else {
            queueOnRenderThread(runnable)
        }
    }

    fun setExposure(@FloatRange exposureBias: Float) {
        exposureFilterController?.setExposureBias(exposureBias)
    }

    fun stopHub() {
        cameraHub?.deactivate()
    }

    fun getCommonResource(): MTHubCommonResource? {
        return cameraHub?.getHubCommonResource()
    }

    fun isHubInactive(): Boolean {
        // True before setupCamera as well as when the hub is not active.
        return cameraHub == null || (cameraHub as? MTCameraHubImpl)?.isActive() != true
    }

    fun setZoomRatio(zoomRatio: Float) {
        // Only ratios below 1 are forwarded as a zoom level. For example, 0.5 reaches the hub
        // while 1.0 or 2.0 do nothing.
        if (zoomRatio < 1) {
            cameraHub?.setZoomLevel(zoomRatio)
        }
    }

    fun getAspectRatio(): AspectRatio? {
        return getCamera()?.getCameraInfo()?.getAspectRatio()
    }

    /** The hub's camera, once its source was made. */
    private fun getCamera(): MTCamera? {
        val sourceCtrl = (cameraHub as? MTCameraHubImpl)?.getCameraController()?.getSourceCtrl()
        return (sourceCtrl as? CameraSourceCtrl)?.camera
    }

    /** The facing of the open camera ("FRONT_FACING" or "BACK_FACING"), or of the last one opened. */
    fun getCameraFacing(): String? {
        return getCamera()?.getCameraInfo()?.getFacing() ?: cameraHub?.getCameraParams()?.getFacing()
    }

    fun isFlashSupported(): Boolean {
        return getCamera()?.getCameraInfo()?.isFlashSupported() == true
    }

    /** Turns to the other camera; false when there is no open camera or it could not switch. */
    fun switchCamera(): Boolean {
        return getCamera()?.switchCamera() == true
    }

    /**
     * Takes a still picture; its JPEG comes back through the picture node to the capture
     * listener. False when there is no open camera to take it.
     */
    fun takePicture(): Boolean {
        // Only a BaseMTCamera that is open can take the picture. True means the request was
        // issued, not that a JPEG has arrived.
        val camera = getCamera() as? BaseMTCamera ?: return false
        if (!camera.isCameraOpened()) {
            return false
        }
        camera.takeJpegPicture()
        return true
    }

    fun getMockController(): MTMockController? {
        return cameraHub?.getMockController()
    }

    fun isCameraProcessable(): Boolean {
        // Passes the hub to MTCameraProcessUtil even when it is still null before setupCamera.
        return MTCameraProcessUtil.isCameraProcessable(cameraHub)
    }

    fun isParamsFlagSet(): Boolean {
        // Reads hasOpenAtLastOnce from the hub's camera parameters; false when there is no hub or
        // no parameters.
        return cameraHub?.getCameraParams()?.hasOpenAtLastOnce() == true
    }

}
