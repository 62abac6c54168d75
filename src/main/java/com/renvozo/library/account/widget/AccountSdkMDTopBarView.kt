package com.renvozo.library.account.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.renvozo.library.account.R

/**
 * The material-design top bar the host may ask for: back on the left and a title.
 */
class AccountSdkMDTopBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private val left = ImageView(context).apply { setImageResource(R.drawable.accountsdk_back_icon) }
    private val titleView = TextView(context)

    init {
        val size = (44 * resources.displayMetrics.density).toInt()
        addView(left, LayoutParams(size, size, Gravity.START or Gravity.CENTER_VERTICAL))
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setOnLeftClickListener(listener: OnClickListener?) {
        left.setOnClickListener(listener)
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }
}
