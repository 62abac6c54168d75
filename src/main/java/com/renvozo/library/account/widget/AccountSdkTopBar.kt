package com.renvozo.library.account.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renvozo.library.account.R

/**
 * The plain top bar of the list and web pages: back (its click listener is the bar's), a close
 * button the web page shows once it can go back, a title and a right title.
 */
class AccountSdkTopBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private val back = TextView(context).apply {
        id = ID_BACK
        gravity = Gravity.CENTER_VERTICAL
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.accountsdk_back_icon, 0, 0, 0)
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
        val left = LinearLayout(context)
        left.addView(back, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, size))
        left.addView(close, LinearLayout.LayoutParams(size, size))
        addView(left, LayoutParams(LayoutParams.WRAP_CONTENT, size, Gravity.START or Gravity.CENTER_VERTICAL))
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(rightTitle, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL))
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    /** A click on the bar's back goes back. */
    override fun setOnClickListener(l: OnClickListener?) {
        back.setOnClickListener(l)
    }

    fun setOnClickLeftSubListener(l: OnClickListener?) {
        close.setOnClickListener(l)
    }

    fun setOnClickRighTitleListener(l: OnClickListener?) {
        rightTitle.setOnClickListener(l)
    }

    fun showCloseButton() {
        close.visibility = VISIBLE
    }

    fun hideCloseButton() {
        close.visibility = GONE
    }

    /** Texts of back, title and right title; a null one keeps what is shown, an empty right one hides it. */
    fun setButtons(leftText: String?, middleText: String?, rightText: String?) {
        leftText?.let { back.text = it }
        middleText?.let { titleView.text = it }
        rightText?.let {
            rightTitle.text = it
            rightTitle.visibility = if (it.isEmpty()) GONE else VISIBLE
        }
    }

    fun release() {
        back.setOnClickListener(null)
        close.setOnClickListener(null)
        rightTitle.setOnClickListener(null)
    }

    companion object {
        @JvmField
        val ID_BACK = R.id.accountsdk_topbar_left

        @JvmField
        val ID_CLOSE = R.id.accountsdk_topbar_close

        @JvmField
        val ID_RIGHT_TITLE = R.id.accountsdk_topbar_right

        /** Set while the web page offers something on the right title (of either top bar). */
        @JvmField
        var rightTitleEnabled = false
    }
}
