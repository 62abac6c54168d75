/*
 * Shows a rights-info dialog built from a UserRightsInfoData: a title, then either a list of
 * show_items or an empty view when there are none, a subtitle and up to two tips. The window's
 * system UI flags and mask color are set in show before super.show. The content view is inflated
 * and bound only after the dialog is shown, so every call to show rebuilds the content.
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
import com.renvozo.library.mtsub.bean.UserRightsInfoData
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.base.dialog.SecureDialog
import com.renvozo.library.mtsubxml.databinding.MtsubVipDialogVipSubRightsInfoDialogAlertBinding
import com.renvozo.library.mtsubxml.ui.RightsInfoDialogAdapter
import com.renvozo.library.mtsubxml.util.ResourcesUtils
import com.renvozo.library.mtsubxml.util.dpToPx

class RightInfoDialog(private val activity: Activity, private val themeResId: Int, private var rightInfo: UserRightsInfoData) : SecureDialog(activity, themeResId) {

    /**
     * Inflates with a copy of the inflater themed by themeResId, so the layout resolves its
     * attributes from the dialog theme.
     */
    private fun initView() = MtsubVipDialogVipSubRightsInfoDialogAlertBinding.inflate(
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .cloneInContext(ContextThemeWrapper(context, themeResId))
    ).run {
        tvTitle.text =rightInfo.main_title
        if (rightInfo.show_items.isEmpty()){
            emptyView.visibility = View.VISIBLE
        }else{
            rvRights.visibility = View.VISIBLE
            rvRights.layoutManager = AutoLinearLayoutManager(context).also { it.orientation = LinearLayoutManager.VERTICAL }
            // Four or more items fix the list at 94dp high; up to three keep the height set in the
            // layout.
            if (rightInfo.show_items.size > 3){
                (rvRights.layoutParams as LinearLayout.LayoutParams).height = dpToPx(94)
            }
            tvSubTitle.visibility = View.VISIBLE
            //列表数据
            rvRights.adapter = RightsInfoDialogAdapter(rightInfo.show_items)
            //尾部标题
            tvSubTitle.text = rightInfo.sub_title
        }
        //底部
        tvTipFirst.text = rightInfo.show_tips?.getOrNull(0)?.toString().orEmpty()
        tvTipSecond.text = rightInfo.show_tips?.getOrNull(1)?.toString().orEmpty()

        // close
        ivClose.setOnClickListener {
            dismiss()
        }

        setContentView(root)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun show() {
        window?.apply {
            // Starts from the activity's current system UI flags and adds LAYOUT_STABLE, so the
            // dialog's window begins with the same flags as the activity behind it.
            decorView.systemUiVisibility =
                getActivity().window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            setBackgroundDrawable(ColorDrawable(ResourcesUtils.getColor(this@RightInfoDialog.context, R.attr.mtsub_color_backgroundMaskOverlay)))
        }
        super.show()
        initView()
    }

    fun getActivity() = activity
}
