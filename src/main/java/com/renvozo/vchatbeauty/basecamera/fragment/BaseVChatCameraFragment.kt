/*
 * Hosts a camera screen whose layout and child fragments come from a config looked up by a string
 * key. It puts a preview fragment in fl_camera and a top fragment in fl_top. It switches between a
 * beauty bottom panel and a floating icon that reopens it. Scale, corner radius and vertical
 * offset are stored by setters and applied to the camera container only once, in initViews, so
 * they must be set before the view is created. Opening the panel needs camera permission; a
 * refused attempt sets pendingCameraAction, which other code reads through the callback interface.
 */
package com.renvozo.vchatbeauty.basecamera.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.activityViewModels
import com.renvozo.library.vchatbeauty.camera.mtee.MTEEProcessor
import com.renvozo.library.vchatbeauty.camera.simplecamera.SimpleCameraViewModel
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult
import com.renvozo.vchatbeauty.basecamera.R
import com.renvozo.vchatbeauty.basecamera.callback.BaseCameraPreviewCallback
import com.renvozo.vchatbeauty.basecamera.callback.BaseVChatCameraCallback
import com.renvozo.vchatbeauty.basecamera.callback.CameraGuideCallback
import com.renvozo.vchatbeauty.basecamera.config.VChatCameraConfig
import com.renvozo.vchatbeauty.basecamera.config.VChatCameraConfigManager
import com.renvozo.vchatbeauty.basecamera.util.VChatStatistics
import com.renvozo.vchatbeauty.basecamera.viewmodel.BaseCameraViewModel
import com.renvozo.vchatbeauty.basecamera.viewmodel.BasePreviewViewModel
import com.renvozo.vchatbeauty.basecamera.widget.beautypanel.VChatBottomPanelView
import com.renvozo.vchatbeauty.basecamera.widget.beautypanel.callback.VChatBottomPanelCallBack
import com.renvozo.vchatbeauty.library.baseapp.base.BaseActivity
import com.renvozo.vchatbeauty.library.baseapp.base.BaseFragment
import com.renvozo.vchatbeauty.subscribe.callback.BaseVchatPayCallback
import com.renvozo.vchatbeauty.widget.DragView
import com.renvozo.vchatbeauty.widget.RectFrameLayout

/**
 * 相机常用代码封装
 *
 * getCameraConfigKey() 可自定义配置文件,不用直接修改VchatCameraConfigManager配置文件
 */
open class BaseVChatCameraFragment : BaseFragment(), BaseVChatCameraCallback,
        View.OnClickListener, CameraGuideCallback, VChatBottomPanelCallBack {

    companion object {

    }

    /** 负责加载相机预览界面的fragment */
    private var previewFragment: BasePreviewFragment? = null

    /** 负责添加各种控件的顶部布局 */
    private var topFragment: BaseTopFragment? = null

    /**
     * 相机容器
     */
    private var cameraContainer: RectFrameLayout? = null

    private var rootView: View? = null

    /**
     * 底部面板
     */
    private var bottomPanelView: VChatBottomPanelView? = null

    /**
     * 是否期待直接开启相机
     */
    private var pendingCameraAction: Boolean = false

    /**
     * 记录是否初始化完成
     */
    private var ready = false

    /**
     * 美颜icon
     */
    private var dragView: DragView? = null

    private val cameraViewModel: BaseCameraViewModel by activityViewModels()

    // 用于缓存已使用过的view（视图销毁时清除）
    val viewCache = mutableMapOf<Int, View>()

    /**
     * Radius for the camera container; truncated to Int in initViews, and 0 by default.
     */
    private var cornerRadius = 0f

    /**
     * Applied to both scaleX and scaleY; 1 leaves the container unscaled.
     */
    private var scale = 1f

    /**
     * Used as the container's translationY.
     */
    private var previewOffsetY = 0f

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated layout must contain camera_container, fl_camera and fl_top, since those ids
        // are used below.
        return inflater.inflate(getCameraConfig().getLayoutConfig().layoutId(), container, false)
    }

    open fun getCameraConfigKey(): String {
        return "capsule"
    }

    open fun getCameraConfig(): VChatCameraConfig {
        // Asked of the manager on every call: here, in onCreateView and in each child-fragment
        // add.
        return VChatCameraConfigManager.reqCameraConfig(getCameraConfigKey())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        // Views come before fragments, so the container and drag icon exist before the child
        // transactions are queued.
        initViews(view)
        initFragments()
    }

    open fun initViews(view: View) {
        cameraContainer = view.findViewById(R.id.camera_container)
        addDragView(view)
        // Read once here; setter calls made after this point never reach the container.
        cameraContainer?.scaleX = scale
        cameraContainer?.scaleY = scale
        cameraContainer?.setCornerRadius(cornerRadius.toInt())
        cameraContainer?.translationY = previewOffsetY
        // A tap reports the click and tries to open the panel; without permission the panel stays
        // closed and only pendingCameraAction is set.
        dragView?.setOnClickListener {
            VChatStatistics.reportBeautyIconClick(true)
            showBottomPanleViewSilently(true)
        }
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    private fun addDragView(view: View) {
        (view as? ViewGroup)?.let {
            dragView = DragView(activity)
            val params = FrameLayout.LayoutParams(DragView.dragSize,
                DragView.dragSize)
            dragView?.setImageResource(R.drawable.drag_view_icon)
            // Added as the root's last child, so it draws above the earlier children; it stays
            // GONE until the panel is closed.
            it.addView(dragView, params)
            dragView?.visibility = View.GONE
        }
    }

    fun isReady(): Boolean {
        return ready
    }

    /**
     * 显示或隐藏底部美颜面板
     */
    override fun showBottomPanleViewSilently(enable: Boolean) {
         // Only opening is gated. A refused open returns before the panel or icon change, while
         // closing always goes through.
         if (enable && !checkCameraPermission()) {
             pendingCameraAction = true
             return
         }
        if (enable) {
            pendingCameraAction = false
        }
        bottomPanelView?.showPanel(enable)
        // The icon is shown exactly when the panel is hidden, so one of the two is always offered.
        dragView?.visibility = if (enable) View.GONE else View.VISIBLE
    }

    override fun openSubscribe() {
        // The safe call makes this a no-op when no pay callback is found for the activity.
        BaseVchatPayCallback.from(activity)?.reportPayStatus(4)
    }

    /**
     * 初始化两个负责相机画面的fragment，
     * preview和top
     */
    open fun initFragments() {
        // commit() only schedules the transactions, so ready turning true does not mean the child
        // fragments are attached yet.
        ready = false
        addPreviewFragment()
        addTopFragment()
        ready = true
    }

    fun getPreviewFragment() = previewFragment

    /**
     * 添加预览fragment
     */
    private fun addPreviewFragment() {
        val transaction = childFragmentManager.beginTransaction()
        val fragment = getCameraConfig().getFragmentFactory().createPreviewFragment(childFragmentManager)
        // Stored before commit, so the getters below can see the fragment at once, before the
        // transaction runs.
        previewFragment = fragment
        transaction.replace(R.id.fl_camera, fragment)
        transaction.commit()
    }

    /**
     * 添加top界面Fragment
     */
    private fun addTopFragment() {
        val transaction = childFragmentManager.beginTransaction()
        val fragment = getCameraConfig().getFragmentFactory().createTopFragment(childFragmentManager)
        topFragment = fragment
        transaction.replace(R.id.fl_top, fragment)
        transaction.commit()
    }

    override fun onFaceResult(result: MTFaceResult?) {
    }

    override fun getBasePreviewViewModel(): BasePreviewViewModel? {
        // The cast gives null for any other view model type, and getMTEEProcessor then returns
        // null as well.
        return previewFragment?.getSimpleCameraViewModel() as? BasePreviewViewModel
    }

    override fun getSimpleCameraViewModel(): SimpleCameraViewModel? {
        return previewFragment?.getSimpleCameraViewModel()
    }

    override fun getMTEEProcessor(): MTEEProcessor? {
        return getBasePreviewViewModel()?.eeProcessor
    }

    override fun isPendingCameraAction(): Boolean {
        return pendingCameraAction
    }

    /**
     * Gives false when no preview callback is found for the activity; the optional function is
     * passed on unchanged.
     */
    fun checkCameraPermission(function: (() -> Unit)? = null) = BaseCameraPreviewCallback.getPreviewCallback(activity)?.checkCameraPermission(function) ?: false

    override fun markPendingCameraAction() {
        pendingCameraAction = true
    }

    override fun onClick(v: View?) {
        // Clicks within 500 ms of the last one are dropped; the when block has no branches yet.
        if (BaseActivity.isFastClick(500L)) return
        when (v?.id) {

        }
    }

    override fun onResume() {
        super.onResume()
        if (bottomPanelView == null) {
            // The panel is created on the first resume, inside cameraContainer and with this
            // fragment as its callback; later resumes only forward onResume. refresh runs in both
            // cases.
            bottomPanelView = VChatBottomPanelView.create(0, activity, cameraContainer, this)
        } else {
            bottomPanelView?.onResume()
        }
        bottomPanelView?.refresh()
    }

    override fun onPause() {
        super.onPause()
        bottomPanelView?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The panel is destroyed with the fragment rather than with its view, and the reference is
        // kept.
        bottomPanelView?.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is cleared with the view, so no cached view outlives its layout.
        clearViewCache()
    }

    /**
     * The preview's scale and its vertical offset (px); set before initViews, as the radius.
     */
    fun setPreviewParams(scale: Float, offsetY: Float) {
        // Leaves cornerRadius as it is; setScaleAndRadius also sets scale, so the later of the two
        // calls wins.
        this.scale = scale
        previewOffsetY = offsetY
    }

    /**
     * Back closes the open beauty panel first; true when it did.
     */
    open fun handleBackPressed(): Boolean {
        // Back is consumed only while the panel shows. Closing needs no permission, so it always
        // succeeds.
        if (bottomPanelView?.isShowing() == true) {
            showBottomPanleViewSilently(false)
            return true
        }
        return false
    }

    /**
     * 设置是否需要圆角和缩放，在initView前设置，否则无效
     */
    fun setScaleAndRadius(scale: Float, radius: Float) {
        cornerRadius = radius
        this.scale = scale
    }
}
