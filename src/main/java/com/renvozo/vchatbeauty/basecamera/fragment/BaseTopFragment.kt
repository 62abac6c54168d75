/*
 * Builds the camera screen's top bar from a layout picked by the camera config, and drives the
 * close, flash, switch and back buttons' visibility from LiveData in a view model shared with the
 * host activity. onViewCreated registers the observers first, then initViews binds the views and
 * posts the starting visibilities. A posted VISIBLE is only a request: it is checked again against
 * the flash or switch availability hooks. Clicks are throttled, then sent to back navigation or a
 * front/back camera switch through the activity's callbacks. Subclasses adjust behaviour through
 * the open hooks.
 */
package com.renvozo.vchatbeauty.basecamera.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.activityViewModels
import com.renvozo.vchatbeauty.basecamera.R
import com.renvozo.vchatbeauty.basecamera.callback.BaseCameraActivityCallback
import com.renvozo.vchatbeauty.basecamera.callback.BaseCameraPreviewCallback
import com.renvozo.vchatbeauty.basecamera.callback.BaseVChatCameraCallback
import com.renvozo.vchatbeauty.basecamera.config.VChatCameraConfig
import com.renvozo.vchatbeauty.basecamera.config.VChatCameraResourceConfig
import com.renvozo.vchatbeauty.basecamera.util.VChatStatistics
import com.renvozo.vchatbeauty.basecamera.viewmodel.BaseCameraViewModel
import com.renvozo.vchatbeauty.library.baseapp.base.BaseActivity
import com.renvozo.vchatbeauty.library.baseapp.base.BaseFragment
import com.renvozo.vchatbeauty.utils.DeviceUtil
import com.renvozo.vchatbeauty.utils.StatusBarUtils

/**
 * 相机顶部区域容器
 */
open class BaseTopFragment : BaseFragment(), View.OnClickListener {

    companion object

    /**
     * Emptied through clearViewCache when the view is destroyed, so entries don't outlive the view
     * hierarchy.
     */
    var viewCache = mutableMapOf<Int, View>()

    /**
     * Scoped to the host activity, so other screens of that activity read and write the same
     * visibility LiveData; resolved on first use, which needs the fragment attached.
     */
    private val viewModelLazy: Lazy<BaseCameraViewModel> = activityViewModels()

    // 顶部关闭按钮
    private var mCloseView: ImageView? = null

    // 闪光灯按钮
    private var mFlashView: ImageView? = null

    // 前后摄切换按钮
    private var mSwitchView: ImageView? = null

    // 返回
    private var mBackView: ImageView? = null

    // 分割线
    private var mDividerView: ImageView? = null

    protected fun getCameraViewModel(): BaseCameraViewModel {
        return viewModelLazy.value
    }

    /**
     * 获取相机配置，取不到时使用默认配置
     */
    protected fun getCameraConfig(): VChatCameraConfig {
        // Falls back to the default config whenever the activity or its callback lookup yields
        // null.
        return BaseCameraActivityCallback.from(activity)?.getCameraConfig() ?: VChatCameraConfig.createDefault()
    }

    open fun isFlashAvailable(): Boolean {
        // The == true check turns a null anywhere in the chain into false, so the flash stays
        // hidden if the camera view model can't be reached.
        return BaseVChatCameraCallback.from(activity)?.getSimpleCameraViewModel()?.isFlashSupported() == true
    }

    /**
     * 是否显示/隐藏前后摄切换按钮
     */
    open fun isSwitchAvailable(): Boolean = true

    /**
     * 返回 true 时不观察 Preview 变化
     *
     * 此方法决定了生命周期中的 Preview 回调行为
     */
    open fun shouldObservePreview(): Boolean = false

    /**
     * The default reaction ignores hasError and asks for the flash again; the flash observer still
     * hides it when isFlashAvailable is false.
     */
    protected open fun onPreviewReset(hasError: Boolean) {
        getCameraViewModel().flashVisibility().postValue(View.VISIBLE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getCameraConfig().getResourceConfig().getTopLayoutRes(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observers exist before initViews posts values, and postValue delivers on a later
        // main-thread pass after the view fields are set, so the first values reach real views.
        observeViewModel()
        initViews(view)
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    open fun initViews(view: View) {
        // In full screen the bar is pushed below the status bar by its height.
        if (DeviceUtil.isFullScreen()) {
            view.setPadding(0, StatusBarUtils.getStatusBarHeight(), 0, 0)
        }
        // An id missing from a custom top layout leaves its field null, and every later update to
        // that button is skipped.
        mCloseView = view.findViewById(R.id.iv_close)
        mFlashView = view.findViewById(R.id.iv_flash)
        mSwitchView = view.findViewById(R.id.iv_switch)
        mBackView = view.findViewById(R.id.iv_back)
        mDividerView = view.findViewById(R.id.iv_video_top_divider)
        mCloseView?.apply {
            setImageResource(getResourceConfig().getCloseIconRes())
            setOnClickListener(this@BaseTopFragment)
        }
        // No icon is set for the flash here; its image comes from the layout.
        mFlashView?.apply {
            setOnClickListener(this@BaseTopFragment)
        }
        mSwitchView?.apply {
            setImageResource(getResourceConfig().getSwitchIconRes())
            setOnClickListener(this@BaseTopFragment)
        }
        // Example: when isSwitchAvailable returns false, GONE is posted and the observer hides the
        // button directly.
        getCameraViewModel().switchVisibility().postValue(
            if (isSwitchAvailable()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        )
        getCameraViewModel().closeVisibility().postValue(View.VISIBLE)
    }

    private fun observeViewModel() {
        getCameraViewModel().switchVisibility().observe(viewLifecycleOwner) {
            // VISIBLE is re-checked against availability; any other value, such as GONE or
            // INVISIBLE, is applied as is.
            if (it == View.VISIBLE) {
                // 遵循功能禁用
                updateSwitchVisibility()
            } else {
                mSwitchView?.visibility = it
            }
        }
        getCameraViewModel().flashVisibility().observe(viewLifecycleOwner) {
            if (it == View.VISIBLE) {
                // 遵循功能禁用
                updateFlashVisibility()
            } else {
                mFlashView?.visibility = it
            }
        }
        getCameraViewModel().closeVisibility().observe(viewLifecycleOwner) {
            mCloseView?.visibility = it
        }
        getCameraViewModel().backVisibility().observe(viewLifecycleOwner) {
            mBackView?.visibility = it
        }
        if (!shouldObservePreview()) {
            getCameraViewModel().previewResetEvent().observe(viewLifecycleOwner) {
                // The view model can ask for resets to be skipped, and then onPreviewReset is not
                // called.
                if (getCameraViewModel().shouldIgnorePreviewReset()) {
                    return@observe
                }
                onPreviewReset(it)
            }
        }
    }

    private fun updateFlashVisibility() {
        if (isFlashAvailable()) {
            mFlashView?.visibility = View.VISIBLE
        } else {
            mFlashView?.visibility = View.GONE
        }
    }

    private fun updateSwitchVisibility() {
        if (isSwitchAvailable()) {
            mSwitchView?.visibility = View.VISIBLE
        } else {
            mSwitchView?.visibility = View.GONE
        }
    }

    private fun getResourceConfig(): VChatCameraResourceConfig {
        return getCameraConfig().getResourceConfig()
    }

    override fun onClick(v: View?) {
        // Taps that BaseActivity.isFastClick reports within 500 ms are dropped.
        if (BaseActivity.isFastClick(500L)) {
            return
        }
        when (v?.id) {
            R.id.iv_close -> {
                activity?.onBackPressed()
            }
            R.id.iv_switch -> {
                // Only an explicit false blocks the switch; if no preview callback is found, the
                // switch still goes ahead.
                if (BaseCameraPreviewCallback.from(activity)?.canSwitchCamera() == false) {
                    return
                }
                // Reads the camera state before switchCamera runs, so true means the switch goes
                // toward the front camera or the current side is unknown.
                VChatStatistics.trackSwitchCamera(
                    BaseVChatCameraCallback.from(activity)?.getSimpleCameraViewModel()?.isFrontCamera() != true)
                BaseVChatCameraCallback.from(activity)?.getSimpleCameraViewModel()?.switchCamera()
            }
        }
    }

}
