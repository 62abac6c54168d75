/*
 * Shows a themed dialog that summarises an account balance from AccountBalanceData: a title, a
 * vertical list built from meiye_day_num_list, a tip line and a total. The window is styled before
 * the dialog is shown. The views are inflated and filled only after super.show(), so the binding
 * does not exist until show() is first called. When the dialog is dismissed, by the close icon or
 * any other way, the optional callback is notified after the dialog has closed.
 */
package com.renvozo.library.mtsubxml.widget

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.renvozo.library.mtsub.bean.AccountBalanceData
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.base.dialog.SecureDialog
import com.renvozo.library.mtsubxml.databinding.MtsubVipDialogVipSubMdInfoDialogAlertBinding
import com.renvozo.library.mtsubxml.ui.MDInfoDialogAdapter
import com.renvozo.library.mtsubxml.util.ResourcesUtils
import com.renvozo.library.mtsubxml.util.dpToPx

class MDInfoDialog : SecureDialog {

    interface MDInfoDialogCallback{
        fun onDismiss()
    }
    /**
     * Null until initViews runs from show(). Each call to show() inflates a fresh binding and
     * replaces the content view.
     */
    private var binding: MtsubVipDialogVipSubMdInfoDialogAlertBinding? = null

    private val activity: Activity
    private var rightInfo : AccountBalanceData
    private val themeResId: Int
    private val callback:MDInfoDialogCallback?

    constructor(
        activity: Activity,
        themeResId: Int,
        rightInfo : AccountBalanceData,
        callback: MDInfoDialogCallback? = null
    ) : super(activity, themeResId) {
        this.activity = activity
        this.themeResId = themeResId
        this.rightInfo = rightInfo
        this.callback = callback
    }

    /**
     * Throws if it is called before show() has inflated the layout.
     */
    private fun requireBinding(): MtsubVipDialogVipSubMdInfoDialogAlertBinding = binding!!

    private fun initViews() {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating through a wrapper of themeResId lets the layout resolve the mtsub theme
        // attributes even when the dialog's own context does not define them.
        val themeLayoutInflater = layoutInflater.cloneInContext(ContextThemeWrapper(context, themeResId))
        binding = MtsubVipDialogVipSubMdInfoDialogAlertBinding.inflate(themeLayoutInflater)
        setContentView(requireBinding().root)
        requireBinding().tvTitle.text = "剩余美豆"
        requireBinding().rvList.visibility = View.VISIBLE
        requireBinding().rvList.layoutManager = AutoLinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        // With four or more entries the list is fixed at 94dp, so it scrolls inside that height.
        // With up to three entries it keeps the height set in the layout.
        if(rightInfo.meiye_day_num_list.size > 3){
            (requireBinding().rvList.layoutParams as LinearLayout.LayoutParams).height = dpToPx(94)
        }
        requireBinding().tvTip.visibility = View.VISIBLE
        requireBinding().rvList.adapter = MDInfoDialogAdapter(rightInfo.meiye_day_num_list)
        requireBinding().tvTip.text = "优先消耗临期美豆"
        // The total adds the two amounts. For example, 120 available plus 30 forever shows 150.
        requireBinding().tvTotal.text = (rightInfo.meidou_available_amount + rightInfo.meiye_forever_amount).toString()
        requireBinding().ivClose.setOnClickListener { dismiss() }
    }

    /**
     * 设置导航栏颜色与窗口背景
     */
    private fun applyWindowStyle() {
        window?.run {
            // Copies the host activity's system UI flags so the dialog window matches its bar
            // appearance. It adds LAYOUT_STABLE so the content does not shift when those bars
            // toggle.
            decorView.systemUiVisibility =
                activity.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            navigationBarColor = ResourcesUtils.getColor(activity, R.attr.mtsub_color_backgroundPrimary)
            setBackgroundDrawable(ColorDrawable(ResourcesUtils.getColor(context, R.attr.mtsub_color_backgroundMaskOverlay)))
        }
    }

    override fun dismiss() {
        super.dismiss()
        // The callback fires on every dismiss call, including the one from the close icon, and
        // only after the window has been removed.
        callback?.onDismiss()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun getActivity(): Activity {
        return activity
    }



    /**
     * The order matters. The window is styled before super.show() so the first frame already has
     * the style. The views are set after it because the dialog has been created by then.
     */
    override fun show() {
        applyWindowStyle()
        super.show()
        initViews()
    }
}
