/*
 * Runs the camera preview by extending SimpleCameraFragment and passing its camera events on to
 * host callbacks through one fragment-scoped and two activity-scoped view models. onAttach binds
 * both binders to the activity. onViewCreated then registers the activity view model and this
 * fragment as camera state callbacks, binds the views and calls the onPreviewViewReady hook. A
 * successful camera open shares the effect environment, may show a one-time preview toast and
 * turns off loading. The first available frame publishes the camera facing and queues a single
 * effect apply on the engine thread. Face results reach the host at most once per 200 ms.
 */
package com.renvozo.vchatbeauty.basecamera.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.renvozo.library.media.camera.util.thread.NamedRunnable
import com.renvozo.library.media.renderarch.arch.data.frame.EffectFrameData
import com.renvozo.library.media.renderarch.config.MTMediaConfiguration
import com.renvozo.library.vchatbeauty.NativeEffectEnvShareManager
import com.renvozo.library.vchatbeauty.camera.AbsCameraControlPanel
import com.renvozo.library.vchatbeauty.camera.config.BaseCameraConfig
import com.renvozo.library.vchatbeauty.camera.simplecamera.SimpleCameraFragment
import com.renvozo.library.vchatbeauty.camera.simplecamera.SimpleCameraViewModel
import com.renvozo.library.vchatbeauty.camera.util.MTCameraProcessUtil
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult
import com.renvozo.vchatbeauty.basecamera.R
import com.renvozo.vchatbeauty.basecamera.callback.BaseCameraBottomCallback
import com.renvozo.vchatbeauty.basecamera.callback.BaseCameraPreviewCallback
import com.renvozo.vchatbeauty.basecamera.callback.BaseVChatCameraCallback
import com.renvozo.vchatbeauty.basecamera.config.VChatCameraConfig
import com.renvozo.vchatbeauty.basecamera.config.VChatCameraConfigManager
import com.renvozo.vchatbeauty.basecamera.helper.VChatEffectHelper
import com.renvozo.vchatbeauty.basecamera.viewmodel.BaseCameraActivityViewModel
import com.renvozo.vchatbeauty.basecamera.viewmodel.BaseCameraViewModel
import com.renvozo.vchatbeauty.basecamera.viewmodel.BasePreviewViewModel
import com.renvozo.vchatbeauty.basecamera.widget.beautypanel.callback.VChatBottomPanelCallBack
import com.renvozo.vchatbeauty.callback.PermissionCallback
import com.renvozo.vchatbeauty.utils.ExtraViewHelper
import com.renvozo.vchatbeauty.utils.sp.FrameworkSpManager
import com.renvozo.vchatbeauty.widget.GrilleView

open class BasePreviewFragment : SimpleCameraFragment(), BaseCameraPreviewCallback {

    companion object

    /**
     * previewViewModel is scoped to this fragment by viewModels(); activityViewModel and
     * cameraViewModel are shared at activity scope.
     */
    private val previewViewModel by viewModels<BasePreviewViewModel>()
    private val activityViewModel by activityViewModels<BaseCameraActivityViewModel>()
    protected val cameraViewModel by activityViewModels<BaseCameraViewModel>()

    private var grilleView: GrilleView? = null
    private var previewArea: FrameLayout? = null
    private var progressView: ImageView? = null

    /**
     * Set true right after the first scheduleEffectApply call, so later onFirstFrameAvailable
     * calls do not queue the effect again; no line here sets it back to false.
     */
    private var effectApplied = false
    /**
     * Set by onStop and not cleared here, so every resume after the first stop recomputes grille
     * visibility.
     */
    private var grilleUpdatePending = false
    private var previewStarted = false
    /**
     * Makes onPreviewFirstResume run only on the first onResume of this fragment instance.
     */
    private var firstResume = true
    /**
     * A value of 0 means no face result has been forwarded yet, which lets the first result
     * through the throttle.
     */
    private var lastFaceResultTime: Long = 0
    /**
     * Emptied in onDestroyView so cached views do not outlive the view hierarchy they came from.
     */
    var viewCache = mutableMapOf<Int, View?>()

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Read from the manager on each access, and getCameraConfig returns this same object to the
     * camera base class.
     */
    protected val vChatCameraConfig: VChatCameraConfig
        get() = VChatCameraConfigManager.obtainConfig()


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both binders get the activity as both of their arguments; nothing is bound if the
        // fragment has no activity yet.
        activity?.let {
            activityViewModel.getActivityBinder().bind(it, it)
            previewViewModel.getActivityBinder().bind(it, it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The layout comes from the config, so whatever layout it names must contain camera_layout
        // and the ids that bindViews looks up.
        return inflater.inflate(vChatCameraConfig.getLayoutConfig().getPreviewLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setCameraLayout(view.findViewById(R.id.camera_layout))
        // The activity view model is registered before this fragment, so it is added to the
        // callback list first.
        previewViewModel.addCameraStateCallback(activityViewModel)
        previewViewModel.addCameraStateCallback(this)
        bindViews(view)
        // Runs after bindViews so that subclasses overriding the hook see the view fields already
        // set.
        onPreviewViewReady()
    }

    open fun bindViews(view: View) {
        // Any id missing from the layout leaves its field null; updateGrilleVisibility then
        // returns early, and showPreviewToast passes a null preview area.
        grilleView = view.findViewById(R.id.camera_grille_view)
        previewArea = view.findViewById(R.id.fl_preview_area)
        progressView = view.findViewById(R.id.iv_preview_progress)
    }

    protected open fun onPreviewViewReady() = Unit

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the shareEffectEnv call in onCameraOpened.
        NativeEffectEnvShareManager.getInstance().release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onResume() {
        super.onResume()
        if (firstResume) {
            firstResume = false
            onPreviewFirstResume()
        }
        // Passes false, so visibility is only recomputed once onStop has set grilleUpdatePending.
        updateGrilleVisibility(false)
    }

    override fun onStop() {
        super.onStop()
        grilleUpdatePending = true
    }

    open fun scheduleEffectApply() {
        // Does nothing if the control panel has no camera delegater. The runnable checks the
        // activity only when it runs, because the engine thread may reach it after the activity
        // has started finishing.
        getControlPanel().getCameraDelegater()?.queueOnEngineThread(object : NamedRunnable("applyEffect") {
            override fun execute() {
                if (activity?.isFinishing == true || activity?.isDestroyed == true) return
                VChatEffectHelper.applyEffect(previewViewModel.getMteeProcessor())
            }
        })
    }

    protected fun updateGrilleVisibility(force: Boolean) {
        // Unless forced, this does nothing while grilleUpdatePending is false, so the call from
        // onResume changes nothing until onStop has set that flag.
        if (!force && !grilleUpdatePending) {
            return
        }
        // The preference is read before the null check on grilleView.
        val shouldShow = shouldShowGrille()
        val view = grilleView ?: return
        view.visibility = if (shouldShow) View.VISIBLE else View.INVISIBLE
    }

    open fun shouldShowGrille(): Boolean {
        return FrameworkSpManager.VChatCamera.isShowGrilleView()
    }

    override fun onFaceResult(result: MTFaceResult?) {
        // 人脸结果最多每 200ms 转发一次
        val currentTime = System.currentTimeMillis()
        // Example: a result at 1000 ms is forwarded, one at 1150 ms is dropped, and one at 1200 ms
        // is forwarded because 1200 minus 1000 is not less than 200. Dropped results do not move
        // the timestamp.
        if (currentTime - lastFaceResultTime < 200 && lastFaceResultTime > 0) {
            return
        }
        lastFaceResultTime = currentTime

        val callback = BaseVChatCameraCallback.from(activity)
        callback?.onFaceResult(result)
    }

    protected open fun showPreviewToast() {
        // Shows nothing when the shop material or its toast text is null. The text is set only if
        // the inflated root view is a TextView.
        vChatCameraConfig.getShopMaterial()?.previewToast?.let { toast ->
            ExtraViewHelper.showExtraView(
                activity,
                previewArea,
                R.layout.base_preview_toast_layout,
                "PREVIEW_TOAST",
                3000L
            )?.let { view ->
                (view as? TextView)?.text = toast
            }
        }
        // Cleared whether or not a toast was shown, so onCameraOpened will not try again.
        cameraViewModel.setShowPreviewToast(false)
    }


    override fun onBottomSecondaryAction() {
        val callback = BaseCameraBottomCallback.from(activity)
        callback?.handleBottomSecondaryAction()
    }

    override fun onBottomPrimaryAction() {
        val callback = BaseCameraBottomCallback.from(activity)
        callback?.handleBottomPrimaryAction()
    }

    override fun needsCustomPreview(): Boolean {
        return false
    }

    override fun onRecordProgress(value: Long, message: String?) {
    }

    override fun getMediaConfiguration(): MTMediaConfiguration {
        // Builds the media configuration from the effect and capture parts of the camera config
        // plus the render context, with the final flag set to true.
        return MTCameraProcessUtil.createMediaConfiguration(
            getCameraConfig().getEffectConfig(),
            getRenderContext(),
            getCameraConfig().getCaptureConfig(),
            true
        )
    }

    override fun getSurfaceViewId(): Int {
        return -1
    }

    override fun getCameraLayoutId(): Int {
        return R.id.camera_layout
    }

    override fun onEffectFrame(data: EffectFrameData?) {
        vChatCameraConfig.getEffectFrameCallback().onEffectFrameReady(data)
    }

    override fun onCameraOpened(success: Boolean) {
        super.onCameraOpened(success)
        if (success) {
            // Effect sharing, the toast and clearing the loading state happen only when the open
            // succeeds.
            previewStarted = true

            NativeEffectEnvShareManager.getInstance().shareEffectEnv(
                getControlPanel().getCameraDelegater()?.getCommonResource(),
                previewViewModel.getMteeProcessor()?.getEffectEnv()
            )

            // 需要时显示预览提示
            if (cameraViewModel.shouldShowPreviewToast()) {
                showPreviewToast()
            }
            getControlPanel().setLoading(false)
        }


        // Runs whether or not the open succeeded, collapsing the bottom panel of the parent
        // fragment if it is expanded.
        VChatBottomPanelCallBack.from(parentFragment)?.let {
            if (it.isPanelExpanded()) {
                VChatBottomPanelCallBack.from(parentFragment)?.collapsePanel(true)
            }
        }

    }

    override fun onFirstFrameAvailable(isFirstFrame: Boolean) {
        // Frame callbacks can arrive after the fragment has lost its activity, so they are ignored
        // then.
        if (activity == null || isDetached) {
            return
        }

        cameraViewModel.getCameraFacingData()
            .postValue(getSimpleCameraViewModel().getCameraFacing())

        // The processor's extra info is given the same facing as the one just posted to the shared
        // view model.
        previewViewModel.getMteeProcessor()?.getExtraInfo()
            ?.setCameraFacing(getSimpleCameraViewModel().getCameraFacing())

        if (!effectApplied) {
            scheduleEffectApply()
            effectApplied = true
        }
    }

    override fun onCameraClosed() {
        super.onCameraClosed()
    }

    override fun onCameraReleased() {
        super.onCameraReleased()
    }

    override fun onZoomChanged(progress: Float) {
        super.onZoomChanged(progress)
    }

    override fun onCameraError() {
        super.onCameraError()
    }

    override fun getControlPanel(): AbsCameraControlPanel {
        // The control panel is owned by the fragment-scoped view model, and scheduleEffectApply
        // and onCameraOpened reach the engine through it.
        return previewViewModel.obtainControlPanel()
    }

    override fun notifyActivityViewModel() {
        activityViewModel.onPreviewNotified()
    }

    override fun checkCameraPermission(callback: (() -> Unit)?): Boolean {
        // Returns true at once if the permission is already granted. Otherwise it requests it and
        // returns false, and the result handler forwards the permissions to
        // onRequestPermissionsResult with request code 0 and then invokes the callback. If the
        // activity offers no PermissionCallback, the method returns false and the callback never
        // runs.
        if (PermissionCallback.from(activity)?.hasCameraPermission() == true) {
            return true
        }
        PermissionCallback.from(activity)?.requestCameraPermission { permissions, _ ->
            onRequestPermissionsResult(0, permissions.toTypedArray(), intArrayOf(0))
            callback?.invoke()
        }
        return false
    }

    override fun getCameraConfig(): BaseCameraConfig {
        return vChatCameraConfig
    }

    override fun getSimpleCameraViewModel(): SimpleCameraViewModel {
        // The fragment-scoped preview view model serves as the SimpleCameraViewModel, and the
        // camera facing is read from it.
        return previewViewModel
    }
}
