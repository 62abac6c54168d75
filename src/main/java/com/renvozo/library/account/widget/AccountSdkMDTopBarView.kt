package com.renvozo.library.account.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.renvozo.library.account.R

/**
 * The material-design top bar the host may ask for: back on the left, a close button beside it,
 * a title, and a right button and right title.
 */
class AccountSdkMDTopBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private val left = ImageView(context).apply {
        id = ID_BACK
        setImageResource(R.drawable.accountsdk_back_icon)
    }
    private val close = ImageView(context).apply {
        id = ID_CLOSE
        setImageResource(R.drawable.accountsdk_close_icon)
        visibility = GONE
    }
    private val titleView = TextView(context)
    private val rightTitle = TextView(context).apply {
        id = ID_RIGHT_TITLE
        visibility = GONE
    }

    init {
        val size = (44 * resources.displayMetrics.density).toInt()
        addView(left, LayoutParams(size, size, Gravity.START or Gravity.CENTER_VERTICAL))
        addView(close, LayoutParams(size, size, Gravity.START or Gravity.CENTER_VERTICAL).apply { marginStart = size })
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(rightTitle, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL))
    }

    fun setOnLeftClickListener(listener: OnClickListener?) {
        left.setOnClickListener(listener)
    }

    /** The close button beside back. */
    fun setOnRightClickListener(listener: OnClickListener?) {
        close.setOnClickListener(listener)
    }

    fun setOnRightTitleClickListener(listener: OnClickListener?) {
        rightTitle.setOnClickListener(listener)
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun showCloseButton() {
        close.visibility = VISIBLE
    }

    fun hideCloseButton() {
        close.visibility = GONE
    }

    /** Title and right title; a null one keeps what is shown, an empty right one hides it. */
    fun setButtons(leftText: String?, middleText: String?, rightText: String?) {
        middleText?.let { titleView.text = it }
        rightText?.let {
            rightTitle.text = it
            rightTitle.visibility = if (it.isEmpty()) GONE else VISIBLE
        }
    }

    companion object {
        @JvmField
        val ID_BACK = R.id.accountsdk_md_topbar_left

        @JvmField
        val ID_CLOSE = R.id.accountsdk_md_topbar_close

        @JvmField
        val ID_RIGHT_TITLE = R.id.accountsdk_md_topbar_right

        /** Always false: the right title's state is AccountSdkTopBar.rightTitleEnabled (the web page reads both). */
        const val rightTitleEnabled = false
    }
}
