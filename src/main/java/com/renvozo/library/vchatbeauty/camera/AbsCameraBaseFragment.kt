package com.renvozo.library.vchatbeauty.camera

import android.content.Context
import android.os.Bundle
import android.view.View
import com.renvozo.library.vchatbeauty.camera.callback.ICameraStateCallback
import com.renvozo.library.vchatbeauty.camera.config.BaseCameraConfig
import com.renvozo.library.vchatbeauty.camera.delegater.CameraDelegaterImpl
import com.renvozo.library.vchatbeauty.camera.simplecamera.SimpleCameraCallback
import com.renvozo.library.vchatbeauty.camera.simplecamera.SimpleCameraViewModel
import com.renvozo.vchatbeauty.library.baseapp.base.BaseFragment
import com.renvozo.vchatbeauty.utils.UIHelper

/**
 * Base of the fragments that host a camera: it hands its lifecycle to the camera delegater, turns
 * the view model's callbacks into the screen's hooks (camera opened, first frame, effect frames,
 * touches, recording progress) and says whether the camera is running.
 */
abstract class AbsCameraBaseFragment : BaseFragment(), SimpleCameraCallback, ICameraStateCallback {

    abstract fun getSimpleCameraViewModel(): SimpleCameraViewModel

    abstract fun getCameraLayoutId(): Int

    abstract override fun getCameraConfig(): BaseCameraConfig

    open fun getControlPanel(): AbsCameraControlPanel = getSimpleCameraViewModel().getControlPanel()

    fun getCameraDelegater(): CameraDelegaterImpl? = getControlPanel().getCameraDelegater()

    /** The id of the surface view the preview is drawn on; -1 lets the camera layout make its own. */
    open fun getSurfaceViewId(): Int = -1

    /** The context the preview is rendered in. */
    open fun getRenderContext(): Context? = context

    /** Whether the screen draws the preview itself instead of the camera layout. */
    open fun needsCustomPreview(): Boolean = false

    /** Whether the camera was set up and its hub is running. */
    fun isCameraStarted(): Boolean = getCameraDelegater()?.isHubInactive() == false

    /** Stops the camera (its hub); it starts again when the screen resumes. */
    open fun releaseCamera() {
        getCameraDelegater()?.stopHub()
        onCameraReleased()
    }

    /** Asks for the camera permission when it is not held; callback runs once the answer came. */
    open fun checkCameraPermission(callback: (() -> Unit)?): Boolean = true

    /** The screen resumed for the first time. */
    open fun onPreviewFirstResume() {}

    open fun onCameraOpened(success: Boolean) {}

    open fun onFirstFrameAvailable(isFirstFrame: Boolean) {}

    open fun onCameraReleased() {}

    open fun onZoomChanged(progress: Float) {}

    open fun onRecordProgress(value: Long, message: String?) {}

    open fun onBottomPrimaryAction() {}

    open fun onBottomSecondaryAction() {}

    /** Tells the activity's view model that the preview changed. */
    open fun notifyActivityViewModel() {}

    // The camera reports from its own threads; the screen's hooks run on the UI thread.
    override fun onCameraStarted() {
        UIHelper.runOnUiThread {
            onCameraOpened(true)
            notifyActivityViewModel()
        }
    }

    override fun onCameraError() {
        UIHelper.runOnUiThread { onCameraOpened(false) }
    }

    override fun onFirstFrame() {
        UIHelper.runOnUiThread { onFirstFrameAvailable(true) }
    }

    override fun onVideoRecordProgress(progress: Long, progressText: String) {
        onRecordProgress(progress, progressText)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getCameraDelegater()?.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getCameraDelegater()?.onViewCreated(view, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        getCameraDelegater()?.onStart()
    }

    override fun onResume() {
        super.onResume()
        getCameraDelegater()?.onResume(false)
    }

    override fun onPause() {
        super.onPause()
        getCameraDelegater()?.onPause(view != null)
    }

    override fun onStop() {
        super.onStop()
        getCameraDelegater()?.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        getCameraDelegater()?.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        getCameraDelegater()?.onDestroy()
    }
}
