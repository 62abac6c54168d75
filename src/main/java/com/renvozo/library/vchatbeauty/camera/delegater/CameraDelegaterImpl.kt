package com.renvozo.library.vchatbeauty.camera.delegater

import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.FloatRange
import androidx.fragment.app.Fragment
import com.renvozo.library.application.BaseApplication
import com.renvozo.library.media.camera.common.AspectRatio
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
         * Returns false below API 26. Otherwise only FULL or LEVEL_3 counts, plus the single
         * Huawei case below.
         */
        fun isLevelSupported(): Boolean {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return false
            }
            val supportLevel = MTCameraUtils.b(BaseApplication.getApplication())
            // 支持标准版本/高级版本即可，不支持 LIMITED / LEGACY
            // 对华为的特殊设备兼容
            var supported = supportLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL || supportLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3
            // Level 0 is LIMITED. It is accepted only when the manufacturer string is "HUAWEI", in
            // any letter case.
            if (supportLevel == 0 && "HUAWEI".equals(Build.MANUFACTURER, ignoreCase = true)) {
                supported = true
            }
            Debug.debug("CameraInfo", "camera supportLevel = $supportLevel")
            return supported
        }
    }

    /**
     * Every non-null controller assigned here is reset to a bias of 0 straight away. Assigning
     * null stores null and makes no call.
     */
    var exposureFilterController: MTExposureFilterController? = null
        set(value) {
            field = value
            value?.A3(0f)
        }

    var cameraHub: MTCameraHub? = null

    /**
     * Builds the hub from everything registered on cameraOperateOberver, so all registrations must
     * happen before this call. Controllers can only be fetched once builder.i has returned the
     * hub.
     */
    fun setupCamera(savedInstanceState: Bundle?, fragment: Fragment, cameraOperateOberver: MTCameraFunctionOperate) {
        val context = BaseApplication.getApplication()
        SimpleCameraConfig.initCamera(context)
        // isEnabled is a constant true in MTCameraFunctionOperate, so both guarded blocks run.
        val isEnabled = cameraOperateOberver.isEnabled
        if (isEnabled) {
            cameraOperateOberver.mediaConfiguration?.d()?.let {
                it.C(isEnabled)
            }
        }
        val aiEngineConfiguration = MTAiEngineConfiguration()
        /**
         * 开启MTEE 的GL线程
         */
        val engineGLConfiguration = SimpleCameraConfig.glEngine
        val builder = MTCameraHub.Builder(fragment, cameraOperateOberver.cameraId)
                .h(cameraOperateOberver.previewParams)
                .k(aiEngineConfiguration)
                .b(cameraOperateOberver.commonResource)
                .j(cameraOperateOberver.mediaConfiguration)
        builder.d(engineGLConfiguration)
        builder.l(cameraOperateOberver.cameraListeners)
        if (cameraOperateOberver.nodes.isNotEmpty()) {
            for (n in cameraOperateOberver.nodes) {
                builder.a(n)
            }
        }
        // extra is added only when it is a HubCameraNodes, and it goes in before the operate's own
        // camera nodes. Any other type is ignored.
        if (SimpleCameraConfig.extra is HubCameraNodes) {
            builder.g(SimpleCameraConfig.extra as HubCameraNodes)
        }
        if (cameraOperateOberver.cameraNodes.isNotEmpty()) {
            for (nodes in cameraOperateOberver.cameraNodes) {
                builder.g(nodes)
            }
        }
        if (cameraOperateOberver.asyncProviders.isNotEmpty()) {
            for (provider in cameraOperateOberver.asyncProviders) {
                builder.f(provider)
            }
        }
        // Only a non-zero focus mode registers focus handling with the dimension-based width.
        if (cameraOperateOberver.focusMode != 0) {
            builder.m(cameraOperateOberver.focusMode, context.resources.getDimensionPixelOffset(R.dimen.medical_beauty_camera_focus_width))
        }

        val eeInitializer = MTEEInitializer.create()
        eeInitializer.setDodgeBurnModelPath("selfie/medical_anatta")
        eeInitializer.setDodgeBurnEffectType(3)
        // The value depends on SimpleCameraConfig.isHighEndDevice.
        eeInitializer.setDodgeBurnDeviceType(if (SimpleCameraConfig.isHighEndDevice) 2 else 0)
        builder.e(eeInitializer)

        val cameraHub = builder.i(savedInstanceState)
        this.cameraHub = cameraHub
        // This also covers the MTCameraDefaultRender that the eeProcessor setter added.
        cameraHub.i(cameraOperateOberver.renderers, true)
        cameraOperateOberver.eeProcessor?.let {
            it.bindController(cameraHub.h(MTEEController::class.java))
        }
        // Goes through the property setter, so exposure starts at 0.
        if (isEnabled) {
            exposureFilterController = cameraHub.h(MTExposureFilterController::class.java)
        }
        // Each setup replaces the controller held by the shared MTAIEngineManager.
        MTAIEngineManager.setAiEngineController(cameraHub.h(MTAiEngineController::class.java))
    }

    fun onCreate(savedInstanceState: Bundle?) {
        if (ConfigHelper.isDebug()) Debug.verbose("CameraDelegaterImpl", "$this - onCreate cameraHub = $cameraHub")
    }

    fun onStart() {
        if (ConfigHelper.isDebug()) Debug.verbose("CameraDelegaterImpl", "$this - onStart cameraHub = $cameraHub")
    }

    fun onResume(isOnConfirmPage: Boolean) {
        if (ConfigHelper.isDebug()) Debug.verbose("CameraDelegaterImpl", "$this - onResume cameraHub = $cameraHub isOnConfirmPage = $isOnConfirmPage")
        // The hub is not resumed while the confirm page is shown.
        if (!isOnConfirmPage) {
            cameraHub?.f()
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
        // When cameraHub is null the arguments are never evaluated. Otherwise a null permissions
        // or grantResults throws.
        cameraHub?.onRequestPermissionsResult(requestCode, permissions!!, grantResults!!)
    }

    fun onStop() {
        if (ConfigHelper.isDebug()) Debug.verbose("CameraDelegaterImpl", "$this - onStop cameraHub = $cameraHub")
    }

    fun queueOnRenderThread(runnable: NamedRunnable?) {
        // The runnable is dropped without notice if the render thread is not ready.
        if (cameraHub?.k()?.s()?.m() == true) {
            cameraHub?.k()?.s()?.l(runnable)
        }
    }

    fun queueOnEngineThread(runnable: NamedRunnable?) {
        // Falls back to the render thread. If neither thread is ready, the runnable is dropped.
        if (cameraHub?.k()?.m()?.m() == true) {
            cameraHub?.k()?.m()?.l(runnable)
        } else {
            queueOnRenderThread(runnable)
        }
    }

    fun setExposure(@FloatRange exposureBias: Float) {
        exposureFilterController?.A3(exposureBias)
    }

    fun stopHub() {
        cameraHub?.c()
    }

    fun getCommonResource(): MTHubCommonResource? {
        return cameraHub?.m()
    }

    fun isHubInactive(): Boolean {
        // True before setupCamera as well as when the hub reports n().
        return cameraHub == null || cameraHub?.n() == true
    }

    fun setZoomRatio(zoomRatio: Float) {
        // Only ratios below 1 are forwarded. For example, 0.5 reaches the hub, while 1.0 and 2.0
        // are ignored.
        if (zoomRatio < 1) {
            cameraHub?.d(zoomRatio)
        }
    }

    fun getAspectRatio(): AspectRatio? {
        return cameraHub?.b()?.b()
    }

    fun getMockController(): MTMockController? {
        return cameraHub?.a()
    }

    fun isCameraProcessable(): Boolean {
        return MTCameraProcessUtil.isCameraProcessable(cameraHub)
    }

    fun isParamsFlagSet(): Boolean {
        return cameraHub?.b()?.f() == true
    }

}
