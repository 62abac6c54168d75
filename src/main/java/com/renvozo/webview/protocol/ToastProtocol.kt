/*
 * Shows a toast requested by page script and reports the request back to the page. execute clears
 * any earlier toast and parses the parameters as ToastData. It lets the host listener take over if
 * it wants, and otherwise builds an image, icon-font or text layout that showAsPopup or
 * showAsDialog puts on screen, chosen by mask. A single weak reference in the companion, shared by
 * every instance, tracks the toast on screen so that a new command, a timer or the activity's
 * destruction can dismiss it. Any other host hides the toast and notifies the listener.
 */
package com.renvozo.webview.protocol

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.bumptech.glide.Glide
import com.google.gson.annotations.SerializedName
import com.renvozo.library.util.device.DeviceUtils
import com.renvozo.webview.R
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.mtscript.MTScript
import com.renvozo.webview.utils.UnProguard
import com.renvozo.webview.utils.Utils

import java.lang.ref.WeakReference

/**
 * This protocol shows a toast for a specific time and dismisses it automatically
 */
class ToastProtocol(activity: Activity,
                    commonWebView: CommonWebView,
                    protocol: Uri) : MTScript(activity, commonWebView, protocol) {

    companion object {

        /**
         * Shared by all instances and holds either a PopupWindow or a DialogFragment, so only the
         * newest toast is tracked; being weak, it does not keep a finished toast or its views
         * reachable.
         */
        private var currentToast: WeakReference<Any?>? = null
        /**
         * Title width at or above which showTextToast switches to the multi-line background.
         */
        private val maxSingleLineWidth = DeviceUtils.dpToPx(192f)

        /**
         * Sets the typeface and size on this paint, then returns the font descent truncated to
         * whole pixels; it changes the paint's state, which is why the caller passes a fresh
         * Paint.
         */
        private fun Paint.getDescentPixels(textSize: Float, typeface: Typeface): Int {
            return this.run {
                setTypeface(typeface)
                setTextSize(textSize)
                fontMetrics.descent.toInt()
            }
        }
    }

    /**
     * Dismisses whatever currentToast points to and then clears it. The dialog is dismissed
     * allowing state loss so this also works after the activity saved its state. Popup dismissal
     * errors are swallowed. If the referent was already collected, the reference is left as it is.
     */
    private fun dismissToast() {
        currentToast?.let { realToast ->
            realToast.get()?.let {
                when (it) {
                    is DialogFragment -> {
                        it.dismissAllowingStateLoss()
                    }
                    is PopupWindow -> {
                        try {
                            it.dismiss()
                        } catch (e: Exception) {
                        }
                    }
                    else -> {

                    }
                }
                currentToast = null
            }

        }
    }

    /**
     * Request parameters parsed from the page; the JSON keys are those given in SerializedName.
     */
    class ToastData : UnProguard {
        //为true时以dialog遮罩形式显示，否则以PopupWindow显示
        @SerializedName("mask")
        var mask = false

        @SerializedName("title")
        var title: String? = ""

        @SerializedName("icon")
        var icon: String? = ""

        @SerializedName("image")
        var image: String? = ""

        //可以自定义持续时间，没有时使用默认1500毫秒
        @SerializedName("duration")
        var duration = 1500    //默认单位毫秒

        override fun toString(): String {
            return "ToastData(title=$title, icon=$icon, image=$image, duration=$duration, mask=$mask)"
        }


    }

    @SuppressLint("InflateParams")
    private fun showTextToast(context: Context, data: ToastData) {
        // Inflated with no parent because the view is later handed to a PopupWindow or a dialog,
        // not to an existing layout.
        val contentView = LayoutInflater.from(context).inflate(R.layout.webview_toast, null)
        // This measures with the title TextView's own paint and text size. The
        // title is non-empty because execute returns early otherwise.
        val contentTextView = contentView.findViewById<TextView>(R.id.tv_content)
        // Example: a title whose painted width is at least maxSingleLineWidth gets the multi-line
        // background, and any shorter title gets the single-line one.
        contentView.setBackgroundResource(if (contentTextView.paint.measureText(data.title) >= maxSingleLineWidth) {
            R.drawable.web_view_toast_mutil_line_bg
        } else {
            R.drawable.web_view_toast_bg
        })
        contentTextView.text = data.title
        // The return inside run leaves this method, so a host activity that is not a
        // FragmentActivity shows nothing; mask then picks dialog or popup.
        activity?.run {
            if (this !is FragmentActivity) {
                return
            }
            if (data.mask) {
                showAsDialog(this, contentView, data)
            } else {
                showAsPopup(this, contentView, data)
            }
        }

    }

    @SuppressLint("InflateParams")
    private fun showImageToast(context: Context, icon: String?, data: ToastData) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.webvew_toast_with_image, null)
        val iconView = contentView.findViewById<ImageView>(R.id.iv_icon)
        // Glide loads the icon string into the view asynchronously, so the toast may appear before
        // the image does.
        Glide.with(iconView).load(icon).into(iconView)
        val contentTextView = contentView.findViewById<TextView>(R.id.tv_content)
        contentTextView.text = data.title
        activity?.run {
            if (this !is FragmentActivity) {
                return
            }
            if (data.mask) {
                showAsDialog(this, contentView, data)
            } else {
                showAsPopup(this, contentView, data)
            }
        }
    }

    /**
     * Shows view centered for data.duration milliseconds, or returns without showing anything if
     * the web view is gone.
     */
    private fun showAsPopup(activity: FragmentActivity, view: View, data: ToastData) {
        val realWebView = webView ?: return
        val popupWindow = PopupWindow(view, WRAP_CONTENT, WRAP_CONTENT)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        currentToast = WeakReference(popupWindow)
        // On activity destruction, dismisses whichever toast is currently tracked, so no popup
        // outlives its window, then unregisters itself.
        val lifecycleObserver = object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                dismissToast()
                activity.lifecycle.removeObserver(this)
            }
        }
        activity.lifecycle.addObserver(lifecycleObserver)
        // The timer dismisses currentToast only if it still holds this popup, then unregisters the
        // observer.
        view.postDelayed({
            if (currentToast?.get() === popupWindow) {
                dismissToast()
            }
            activity.lifecycle.removeObserver(lifecycleObserver)
        }, data.duration.toLong())
        //优先挂在Activity的content view上，找不到时挂在webView上
        var attachParent: View = realWebView
        var tempParent = realWebView.parent as ViewGroup?
        while (tempParent != null) {
            if (tempParent.id == android.R.id.content) {
                attachParent = tempParent
                break
            }
            tempParent = tempParent.parent as ViewGroup?
        }
        // The anchor view supplies the window to show in; Gravity.CENTER with zero offsets centers
        // the popup in it.
        popupWindow.showAtLocation(attachParent, Gravity.CENTER, 0, 0)

    }

    /**
     * The fragment dismisses itself after the duration; keeping it in currentToast lets a later
     * command or the destroy observer dismiss it earlier.
     */
    private fun showAsDialog(activity: FragmentActivity, view: View, data: ToastData) {
        val dialogFragment = ToastFragment(view, data)
        dialogFragment.show(activity.supportFragmentManager, "showToast")
        currentToast = WeakReference(dialogFragment)
    }


    /**
     * Renders icon as a glyph of the bundled icon font, shown with the title below it.
     */
    @SuppressLint("InflateParams")
    private fun showIconToast(context: Context, icon: String?, data: ToastData) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.webvew_toast_with_icon, null)
        val iconView = contentView.findViewById<TextView>(R.id.tv_icon)
        // The typeface is loaded from assets again on every call.
        val typeface = Typeface.createFromAsset(context.assets, "fonts/webview_icomoon.ttf")
        iconView.typeface = typeface
        iconView.text = icon
        //以字体的descent作为图标的上边距
        val layoutParams = iconView.layoutParams as ViewGroup.MarginLayoutParams
        val paint = Paint()
        // Example: with a descent of 5 px at the icon's text size, the icon gets a 5 px top
        // margin.
        layoutParams.topMargin = paint.getDescentPixels(iconView.textSize, typeface)

        val contentTextView = contentView.findViewById<TextView>(R.id.tv_content)
        contentTextView.text = data.title
        activity?.run {
            if (this !is FragmentActivity) {
                return
            }
            if (data.mask) {
                showAsDialog(this, contentView, data)
            } else {
                showAsPopup(this, contentView, data)
            }

        }
    }


    /**
     * Dialog that shows a prebuilt view and dismisses itself after the toast duration. Both
     * arguments default to null, so a no-argument constructor exists for the fragment manager to
     * recreate it; a recreated instance has no view and dismisses at once.
     */
    class ToastFragment(private val contentView: View? = null, private val toastData: ToastData? = null) : DialogFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            if (contentView == null) {
                dismissAllowingStateLoss()
            } else {
                // The delay falls back to 1500 ms when no data was passed.
                contentView.postDelayed({
                    dismissAllowingStateLoss()
                }, (toastData?.duration ?: 1500).toLong())
            }
            return contentView
        }

        override fun onStart() {
            super.onStart()
            // Neither back presses nor outside touches close the toast; only the timer or
            // dismissToast do.
            isCancelable = false
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.window?.run {
                this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                this.attributes.width = WindowManager.LayoutParams.WRAP_CONTENT
                this.attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
                this.attributes.dimAmount = 0f
                this.attributes.gravity = Gravity.CENTER
                // Reassigning attributes is what applies the changed fields to the window.
                this.attributes = this.attributes
            }
        }

    }

    /**
     * Always returns true. The page gets its result through evaluateJavascript once the toast is
     * shown or handed to the listener; no result is sent when the web view is gone or the title is
     * empty.
     */
    override fun execute(): Boolean {
        //先移除上一个toast
        dismissToast()
        // Any other host counts as hide: the toast was already dismissed above, so only the
        // listener is told and an empty result is returned.
        if ("showToast" == protocolUri.host) {
            requestParams(object : MTScriptParamsCallback<ToastData>(ToastData::class.java) {
                override fun onReceiveValue(model: ToastData) {
                    val realWebView = webView ?: return
                    if (model.title.isNullOrEmpty()) {
                        return
                    }
                    Utils.debug("showToast", "onReceiveValue: $model")

                    //外部可能会直接走自己toast逻辑，不会走webview默认逻辑
                    if (realWebView.mtCommandScriptListener?.onShowToast(model) == true) {
                        evaluateJavascript(WebViewResult(handlerCode, Meta(params = model)))
                        return
                    }

                    //外部未处理时走webview默认逻辑
                    if (model.image.isNullOrEmpty().not()) {
                        showImageToast(realWebView.context, model.image, model)
                        evaluateJavascript(WebViewResult(handlerCode, Meta(params = model)))
                        return
                    }
                    if (model.icon.isNullOrEmpty().not()) {
                        showIconToast(realWebView.context, model.icon, model)
                        evaluateJavascript(WebViewResult(handlerCode, Meta(params = model)))
                        return
                    }

                    //默认使用文本的toast展示
                    showTextToast(realWebView.context, model)
                    evaluateJavascript(WebViewResult(handlerCode, Meta(params = model)))
                }
            })
        } else {
            webView?.mtCommandScriptListener?.onHideToast()
            evaluateJavascript(WebViewResult(handlerCode, Meta()))
        }
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }
}
