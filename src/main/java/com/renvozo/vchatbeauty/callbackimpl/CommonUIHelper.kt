package com.renvozo.vchatbeauty.callbackimpl

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.renvozo.vchatbeauty.R
import com.renvozo.vchatbeauty.callback.CommonUICallback
import com.renvozo.vchatbeauty.library.baseapp.base.BaseActivity
import com.renvozo.vchatbeauty.widget.toast.MTToast

/**
 * A screen's waiting indicator (a spinner over its content) and its network-error notice.
 */
class CommonUIHelper(private val activity: Activity) : CommonUICallback {

    private var loadingView: ProgressBar? = null

    override fun showLoading() {
        if (BaseActivity.isActivityInvalid(activity) || loadingView != null) return
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val view = ProgressBar(activity)
        content.addView(view, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        loadingView = view
    }

    override fun hideLoading() {
        val view = loadingView ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        loadingView = null
    }

    fun showNetworkError() {
        MTToast.showText(R.string.common_network_error)
    }

    /** On the screen's return nothing is pending any more, so a spinner left showing goes. */
    fun refresh() {
        hideLoading()
    }
}
