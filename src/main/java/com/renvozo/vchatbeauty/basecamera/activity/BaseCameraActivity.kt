/*
 * Hosts the camera screen. On create and on each new intent it asks the config manager to
 * initialize, and the config callback builds a camera fragment from the config's factory and swaps
 * it into the container. Through getInterfaceImpl it hands out itself, the current camera
 * fragment, that fragment's preview fragment or one of its lazily created helpers. View model
 * flags for capturing, recording and processing decide whether touches and back presses are
 * handled. Back presses go through a fixed order: debounce, busy check, open dialog, fragment,
 * then finish.
 */
package com.renvozo.vchatbeauty.basecamera.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.activity.viewModels
import com.renvozo.library.vchatbeauty.camera.simplecamera.SimpleCameraCallback
import com.renvozo.va.VChatPluginUtil
import com.renvozo.vchatbeauty.basecamera.R
import com.renvozo.vchatbeauty.basecamera.callback.BaseCameraActivityCallback
import com.renvozo.vchatbeauty.basecamera.callback.BaseCameraPreviewCallback
import com.renvozo.vchatbeauty.basecamera.callback.BaseVChatCameraCallback
import com.renvozo.vchatbeauty.basecamera.callback.CameraGuideCallback
import com.renvozo.vchatbeauty.basecamera.config.VChatCameraConfig
import com.renvozo.vchatbeauty.basecamera.config.VChatCameraConfigManager
import com.renvozo.vchatbeauty.basecamera.dialog.CameraDialogManager
import com.renvozo.vchatbeauty.basecamera.fragment.BaseVChatCameraFragment
import com.renvozo.vchatbeauty.basecamera.helper.CpuAndChatBeanCheckUIHelper
import com.renvozo.vchatbeauty.basecamera.util.VChatStatistics
import com.renvozo.vchatbeauty.basecamera.viewmodel.BaseCameraViewModel
import com.renvozo.vchatbeauty.basecamera.widget.InterceptRelativeLayout
import com.renvozo.vchatbeauty.callback.CommonUICallback
import com.renvozo.vchatbeauty.callback.InterfaceImplProvider
import com.renvozo.vchatbeauty.callback.PermissionCallback
import com.renvozo.vchatbeauty.callbackimpl.CommonUIHelper
import com.renvozo.vchatbeauty.callbackimpl.PermissionHelper
import com.renvozo.vchatbeauty.home.dialog.ChainDialogCallback
import com.renvozo.vchatbeauty.library.baseapp.base.BaseActivity
import com.renvozo.vchatbeauty.room.entity.ShopMaterial
import com.renvozo.vchatbeauty.subscribe.callback.BaseVchatPayCallback
import com.renvozo.vchatbeauty.subscribe.helper.VchatPayUIHelper
import com.renvozo.vchatbeauty.subscribe.model.MTSubDataModel
import com.renvozo.vchatbeauty.utils.NavigationUtils
import com.renvozo.vchatbeauty.utils.UIHelper
import com.renvozo.vchatbeauty.utils.guideview.GuideViewHelper
import com.renvozo.vchatbeauty.utils.sp.FrameworkSpManager
import java.util.concurrent.ConcurrentHashMap

open class BaseCameraActivity : BaseActivity(), InterfaceImplProvider
    , BaseVchatPayCallback, BaseCameraActivityCallback, View.OnClickListener {

    companion object {
        fun start(
            activity: Activity?,
            material: ShopMaterial?,
            uri: Uri?,
            bundle: Bundle?,
            isFromPush: Boolean
        ) {
            // An invalid caller activity makes this return at once, so nothing is started.
            if (BaseActivity.isActivityInvalid(activity)) return
            val intent = Intent(activity, BaseCameraActivity::class.java)
            uri?.run {
                intent.data = this
            }
            // The bundle's extras are added after this flag, so a bundle that carries the same key
            // replaces the isFromPush value.
            intent.putExtra("extral_push", isFromPush)
            bundle?.run {
                intent.putExtras(this)
            }
            // With REORDER_TO_FRONT a running instance is brought forward instead of being created
            // again, and it gets the intent through onNewIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            activity?.startActivity(intent)
        }

        fun startWithoutMaterial(
            activity: Activity?, uri: Uri? = null,
            bundle: Bundle? = null, isFromPush: Boolean = false
        ) {
            // Passes a null material.
            start(activity, null, uri, bundle, isFromPush)
        }
    }

    private val permissionHelper by lazy {
        PermissionHelper(this)
    }

    private val commonUIHelper by lazy {
        CommonUIHelper(this)
    }

    val vchatPayUIHelper by lazy {
        VchatPayUIHelper(this)
    }

    private val cpuAndChatBeanUIHelper by lazy {
        CpuAndChatBeanCheckUIHelper(this)
    }

    // Built through newDialogManager so that the chain callback is tied to this activity.
    private val dialogManager: CameraDialogManager by lazy { newDialogManager() }

    // Set only in showCameraFragment. Until the config callback first runs it is null, so the
    // fragment-backed lookups and releaseCamera give null or do nothing.
    private var cameraFragment: BaseVChatCameraFragment? = null
    private var rootLayout: InterceptRelativeLayout? = null


    // Null means no slide animation. True slides in from the right and out to the left; false
    // slides the other way.
    private var slideRight: Boolean? = null

    // Handed to each new camera fragment through setPreviewParams.
    private var previewScale: Float = 1.0f
    private var previewOffsetY: Float = 0.0f


    // Passed to initConfig from both onCreate and onNewIntent; each run replaces the camera
    // fragment.
    private var configCallback = Runnable {
        showCameraFragment()
    }

    protected val viewModel by viewModels<BaseCameraViewModel>()

    fun getCpuAndChatBeanCheckUIHelper(): CpuAndChatBeanCheckUIHelper {
        return cpuAndChatBeanUIHelper
    }

    // Only non-subscribers are counted, and the count stops at 100; for example 99 becomes 100,
    // and after that it stays 100.
    override fun incrementVChatVipCount() {
        val subbed = MTSubDataModel.isSubscribed()
        if (!subbed) {
            FrameworkSpManager.VChatVip.run {
                if (getVipDialogDestroyCount() < 100) {
                    setVipDialogDestroyCount(getVipDialogDestroyCount() + 1)
                }
            }
        }
    }


    fun initRootLayout() {
        // With the safe cast, a root view of any other type leaves rootLayout null, and no click
        // listener is set.
        rootLayout = findViewById<View>(R.id.activity_root_view) as? InterceptRelativeLayout
        rootLayout?.setOnClickListener(this)
    }


    override fun reportPayStatus(payStatus: Int) {
        // The map holds only the platform id, written as a string.
        val extraMap = ConcurrentHashMap<String, String>(0)
        extraMap["platform_id"] = VChatPluginUtil.getVchatPlatform().getPlatformId().toString()
        vchatPayUIHelper.showPayWindow(payStatus, extraMap)
    }

    open fun onChainDialogDone() {

    }

    override fun onGuideDismissed() {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.activity_root_view -> {

            }
        }
    }

    override fun checkCpuAndChatBean(): Boolean {
        return getCpuAndChatBeanCheckUIHelper().check(true)
    }

    // While a capture or recording runs, every touch is consumed here, so no view gets it and no
    // guide is dismissed.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if(viewModel.isCapturing() || viewModel.isRecording()) {
            return true
        }
        // Any other touch closes an open guide before normal dispatch.
        GuideViewHelper.dismissGuide()
        return super.dispatchTouchEvent(ev)
    }


    override fun getCameraConfig(): VChatCameraConfig {
        return VChatCameraConfigManager.getConfig()
    }


    // Maps a requested interface to whoever provides it. Unknown or null classes give null, and
    // the fragment-backed entries give null until a camera fragment exists.
    override fun <T> getInterfaceImpl(clazz: Class<T>?): T? {
        return when (clazz) {
            BaseCameraActivityCallback::class.java -> this as? T
            BaseCameraPreviewCallback::class.java,
            SimpleCameraCallback::class.java -> {
                cameraFragment?.getPreviewFragment() as? T
            }
            CameraGuideCallback::class.java, BaseVChatCameraCallback::class.java -> {
                cameraFragment as? T
            }
            PermissionCallback::class.java -> {
                permissionHelper as? T
            }
            VchatPayUIHelper::class.java -> {
                vchatPayUIHelper as?T
            }
            CommonUICallback::class.java ->{
                commonUIHelper as? T
            }
            else -> {
                null
            }
        }
    }


    override fun releaseCamera() {
        cameraFragment?.getPreviewFragment()?.releaseCamera()
    }

    override fun finish() {
        super.finish()
    }

    override fun onBackPressed() {
        // Presses that isFastClick rejects within its 200 ms window are dropped.
        if (BaseActivity.isFastClick(200L)) {
            return
        }

        // Back is ignored while a capture or processing runs; a running recording alone does not
        // block it.
        if(viewModel.isCapturing() || viewModel.isProcessing()) {
            return
        }

        // An open dialog takes priority: the press only dismisses it, and neither the fragment nor
        // the activity sees the press.
        if (dialogManager.hasDialogShowing(this)) {
            dialogManager.dismissDialog()
            return
        }
        // The fragment can consume the press; the activity finishes only when the result is not
        // true.
        if (cameraFragment?.handleBackPressed() == true) {
            return
        }
        finish()
    }


    private fun newDialogManager(): CameraDialogManager {
        return CameraDialogManager(this, chainDialogCallback = object : ChainDialogCallback {
            override fun onChainDialogResult(chainDone: Boolean, chainType: Int) {
                //nothing todo
            }

            override fun onChainDialogComplete() {
                // onChainDialogDone fires only once the manager reports the whole chain finished;
                // the base version is empty.
                if (CameraDialogManager.isChainFinished())
                    onChainDialogDone()
            }
        })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NavigationUtils.setImmersive(this, immersive = true, statusBarDarkFont = false)
        setContentView(R.layout.activity_base_camera)
        initRootLayout()
        // The camera fragment appears only when initConfig runs configCallback, not directly in
        // onCreate.
        VChatCameraConfigManager.initConfig(false, configCallback)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Dialogs are released for this activity first, then the manager's contents are cleared.
        dialogManager.release(this)
        dialogManager.clear()
    }

    /**
     * Shutter-like hardware keys are consumed here unless the camera config ignores them.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // These shutter-like keys are consumed only when the config does not ignore hardware keys;
        // every other key goes to the default handling.
        return when (keyCode) {
            KeyEvent.KEYCODE_CAMERA, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN -> {
                if (!getCameraConfig().isHardwareKeyIgnored()) {
                    if(!viewModel.isCapturing()) {
                        viewModel.isRecording()
                    }
                    // Returning true keeps the system's own action for these keys, such as a
                    // volume change.
                    true
                } else {
                    super.onKeyDown(keyCode, event)
                }
            }

            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        VChatCameraConfigManager.initConfig(false, configCallback)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // postValue applies the reset asynchronously on the main thread, so observers see capture
        // status 0 a little after resume.
        viewModel.captureStatus.postValue(0)
        viewModel.setPageHidden(false)
        viewModel.setJumpingPage(false)
        viewModel.setStopped(false)
        commonUIHelper.refresh()
        // Paired with onPageStop in onStop under the same page name.
        VChatStatistics.onPageStart("video_page")
    }


    override fun onStop() {
        super.onStop()
        VChatStatistics.onPageStop("video_page")
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Immersive mode is set again each time the window regains focus.
            NavigationUtils.setImmersive(this, true, false)
        }
    }

    private fun showCameraFragment() {
        // Both statuses are reset before the new fragment is created.
        viewModel.cameraStatus.postValue(0)
        viewModel.captureStatus.postValue(0)
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = getCameraConfig().getFragmentFactory().createFragment(supportFragmentManager)
        // Slide animations only when a previous camera fragment is being replaced
        if (cameraFragment != null) {
            // Besides an existing fragment, the animation also needs slideRight to be non-null.
            slideRight?.run {
                val enterAnim: Int
                val exitAnim: Int
                if (this) {
                    enterAnim = R.anim.common_slide_right_in
                    exitAnim = R.anim.common_slide_left_out
                } else {
                    enterAnim = R.anim.common_slide_left_in
                    exitAnim = R.anim.common_slide_right_out
                }
                transaction.setCustomAnimations(enterAnim, exitAnim)
            }
        }
        // Preview parameters are set before the replace, so the fragment has them when it
        // attaches.
        fragment.setPreviewParams(previewScale, previewOffsetY)
        transaction.replace(R.id.fl_vchat_camera, fragment)
        // The field is updated before the asynchronous commit, so lookups return the new fragment
        // right away.
        cameraFragment = fragment
        transaction.commit()
        // Posting to the main thread runs the ready callback in a later message, after this method
        // has returned and the commit has been queued.
        UIHelper.postToMain {
            getCameraConfig().getCameraPageCallback().onCameraPageReady(this@BaseCameraActivity)
        }
    }
}
