/*
 * Builds the half-screen sheet title in code as a FrameLayout: the close image at top start, a
 * vertical title-and-subtitle column centred at the top, and a right image at top end. The
 * subtitle and the right image start hidden; setSubTitle and setRightButton show them, and
 * setButtonVisibility sets both buttons at once.
 */
package com.renvozo.library.account.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renvozo.library.account.R

/**
 * The title of the half-screen account sheets: close (or back) on the left, a title with a
 * subtitle under it, an optional image button on the right.
 */
class AccountHalfScreenTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    /**
     * Each child gets a fixed id, so it can be found with findViewById.
     */
    private val closeImage = ImageView(context).apply {
        id = R.id.accountsdk_topbar_left
        setImageResource(R.drawable.accountsdk_close_icon)
    }
    private val titleView = TextView(context).apply { id = R.id.accountsdk_topbar_title }
    private val subTitleView = TextView(context).apply {
        id = R.id.accountsdk_topbar_subtitle
        visibility = View.GONE
    }
    private val rightImage = ImageView(context).apply {
        id = R.id.accountsdk_topbar_right
        visibility = View.GONE
    }

    init {
        // Both buttons are 44 dp squares; at density 3 that is 44 × 3 = 132 px.
        val size = (44 * resources.displayMetrics.density).toInt()
        addView(closeImage, LayoutParams(size, size, Gravity.START or Gravity.TOP))
        val texts = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(titleView)
            addView(subTitleView)
        }
        // The text column is centred across the whole frame's width, regardless of the buttons.
        addView(texts, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL or Gravity.TOP))
        addView(rightImage, LayoutParams(size, size, Gravity.END or Gravity.TOP))
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    /** An empty subtitle hides it. */
    fun setSubTitle(subTitle: CharSequence?) {
        subTitleView.text = subTitle
        // Null and empty both hide the subtitle, and GONE also frees the space it took.
        subTitleView.visibility = if (subTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setOnCloseListener(listener: OnClickListener?) {
        closeImage.setOnClickListener(listener)
    }

    /**
     * The same left image serves as close or back: only its picture changes, and its listener
     * stays.
     */
    fun setBackImageResource(resId: Int) {
        closeImage.setImageResource(resId)
    }

    fun setOnRightBtnClickListener(listener: OnClickListener?) {
        rightImage.setOnClickListener(listener)
    }

    /**
     * This only changes the image; the right button stays hidden until setRightButton or
     * setButtonVisibility shows it.
     */
    fun setRightImageResource(resId: Int) {
        rightImage.setImageResource(resId)
    }

    /** Shows the right button with the image, clicks going to the listener. */
    fun setRightButton(resId: Int, listener: OnClickListener?) {
        rightImage.setImageResource(resId)
        rightImage.setOnClickListener(listener)
        rightImage.visibility = View.VISIBLE
    }

    /** Visibility of the left (close/back) and the right button. */
    fun setButtonVisibility(closeVisibility: Int, rightVisibility: Int) {
        closeImage.visibility = closeVisibility
        rightImage.visibility = rightVisibility
    }
}
