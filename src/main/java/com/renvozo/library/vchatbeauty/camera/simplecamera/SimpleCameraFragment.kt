/*
 * Base fragment for a simple camera screen. onCreate starts the camera through the view model
 * before the base class is created, and onViewCreated then finds the camera layout and, when
 * exposure is enabled, the focus view. Subclasses supply the layout id, media configuration and
 * camera config. Most camera, preview, record and face callbacks are empty hooks for them to
 * override. Pinch zoom goes to the view model, exposure changes go to the focus view, and
 * permission results go to the camera delegater. With camera dump enabled, a draggable floating
 * button dumps the camera hub info and processes the saved dumps.
 */
package com.renvozo.library.vchatbeauty.camera.simplecamera

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import com.renvozo.library.media.camera.MTCameraLayout
import com.renvozo.library.media.camera.common.AspectRatio
import com.renvozo.library.media.camera.component.MTCameraZoomer
import com.renvozo.library.media.renderarch.arch.data.frame.EffectFrameData
import com.renvozo.library.media.renderarch.config.MTMediaConfiguration
import com.renvozo.library.util.ui.widgets.MTToast
import com.renvozo.library.vchatbeauty.camera.AbsCameraBaseFragment
import com.renvozo.library.vchatbeauty.camera.R
import com.renvozo.library.vchatbeauty.camera.callback.ICameraStateCallback
import com.renvozo.library.vchatbeauty.camera.config.BaseCameraConfig
import com.renvozo.library.vchatbeauty.camera.widget.CameraFocusView
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult
import com.renvozo.vchatbeauty.appconfig.ConfigHelper
import com.renvozo.vchatbeauty.utils.DeviceUtil
import com.renvozo.vchatbeauty.utils.DumpKey
import com.renvozo.vchatbeauty.utils.coroutine.appScope
import com.renvozo.vchatbeauty.widget.floatwindow.FloatWindow
import com.renvozo.vchatbeauty.widget.floatwindow.WindowLayout
import com.renvozo.vchatbeauty.widget.floatwindow.draggable.SpringDraggable
import kotlinx.coroutines.launch

abstract class SimpleCameraFragment : AbsCameraBaseFragment(), SimpleCameraCallback,
    ICameraStateCallback, CameraFocusView.OnFocusCallback, MTCameraZoomer.OnPinchZoomListener {

    /**
     * Set to true on the first onStart that finds the camera not started. Only that same check
     * reads it.
     */
    private var startedOnce = false
    private var cameraLayout: MTCameraLayout? = null
    private var focusView: CameraFocusView? = null
    private var floatWindow: FloatWindow<FloatWindow<FloatWindow<*>>>? = null

    /** 初始宽高比 */
    val aspectRatio: AspectRatio
        get() = getCameraConfig().previewParams.ratio

    /**
     * 相机ViewModel
     */
    val viewModel: SimpleCameraViewModel
        get() = getSimpleCameraViewModel()

    /**
     * 相机布局ResId
     */
    abstract override fun getCameraLayoutId(): Int

    /**
     * 需要支持曝光功能时，传入视图id。
     */
    open val focusViewId: Int = View.NO_ID

    /**
     * 自定义MediaConfiguration
     */
    abstract fun getMediaConfiguration(): MTMediaConfiguration?

    open fun enableExposure(): Boolean {
        return false
    }

    /**
     * 自定义CameraConfig
     */
    abstract override fun getCameraConfig(): BaseCameraConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        // 初始化相机控制了类
        viewModel.startCamera(
            savedInstanceState,
            this,
            getCameraLayoutId(),
            getMediaConfiguration(),
            this
        )
        // startCamera runs before the base fragment's onCreate; keep this order when moving either
        // call.
        super.onCreate(savedInstanceState)
        if (ConfigHelper.isCameraDumpEnabled()) {
            showFloatWindow()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Results are forwarded only to the camera delegater; nothing happens when
        // getCameraDelegater returns null.
        getCameraDelegater()?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    override fun onStart() {
        super.onStart()
        if (!isCameraStarted() && !startedOnce) {
            startedOnce = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The same id passed to startCamera is used to look up the layout. setCameraLayout can
        // replace the view afterwards.
        cameraLayout = view.findViewById(getCameraLayoutId())

        // The focus view is looked up only when exposure is enabled. If focusViewId stays
        // View.NO_ID, findViewById returns null and the safe calls below do nothing.
        if (enableExposure()) {
            focusView = view.findViewById(focusViewId)
            focusView?.setOnFocusCallback(this)
            focusView?.setEnableExposure(enableExposure())
        }
    }

    override fun onCameraOpened() {
    }

    override fun onCameraClosed() {
    }

    override fun onFocusZoomChanged(zoom: Float) {
    }

    private fun showFloatWindow() {
        // Once a window has been stored, later calls neither create nor show another one.
        if (floatWindow == null) {
            val layout = WindowLayout(activity)
            val child = LayoutInflater.from(activity)
                .inflate(R.layout.float_window_layout, layout, false)
            child.setOnClickListener {
                dumpDebugData()
            }
            val window = FloatWindow<FloatWindow<FloatWindow<*>>>(activity)
            window.setContentView(child)
            window.setDraggable(SpringDraggable())
            window.setGravity(Gravity.LEFT or Gravity.TOP)
            // Places the button just left of the screen's centre. For example, a width of 1080
            // gives an offset of 490.
            window.setXOffset(DeviceUtil.getScreenWidth() / 2 - 50)
            window.setYOffset(0)
            floatWindow = window
            window.show()
        }
    }

    fun dumpDebugData() {
        getControlPanel()?.getCameraDelegater()?.cameraHub?.dumpInfo()
        // Dump processing runs in a coroutine on appScope, so the toast appears without waiting
        // for it to finish.
        appScope().launch {
            DumpKey.processCameraDumps(context)
        }
        MTToast.show("！！！dump成功！！！")
    }

    override fun resetFocusView() {
        focusView?.resetFocus()
    }

    override fun onExposureChanged(exposureEV: Int) {
        // Exposure updates are ignored unless the subclass enables exposure.
        if (enableExposure()) {
            focusView?.updateExposure(exposureEV)
        }
    }

    override fun onZoomScaleChanged(zoomScale: Float) {
        // The pinch zoom scale goes straight to the view model.
        viewModel.setZoom(zoomScale)
    }

    override fun onEffectFrame(frame: EffectFrameData?) {
    }

    override fun onFaceResult(result: MTFaceResult?) {
    }

    override fun onViewTouch(e: MotionEvent?, isValidTrackingRatio: Boolean): Boolean {
        return false
    }

    override fun onPreviewStarted() {

    }

    override fun onPreviewStopped() {
    }

    override fun onRecordStart() {
    }

    override fun onRecordStop() {
    }

    /**
     * Lets a subclass supply its own layout. A later onViewCreated overwrites it with the view
     * found by getCameraLayoutId.
     */
    protected fun setCameraLayout(cameraLayout: MTCameraLayout?) {
        this.cameraLayout = cameraLayout
    }

    companion object
}
