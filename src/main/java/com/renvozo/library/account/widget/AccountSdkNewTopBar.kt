/*
 * Builds a bar in code: a 44 dp back image at the start, a centred title, and a 44 dp right image
 * at the end that stays hidden until a right image is set or shown. Setters change the icons,
 * texts, listeners and the two images' visibility. applyCloseStyle swaps only the left icon, so
 * the back listener stays as it was.
 */
package com.renvozo.library.account.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.renvozo.library.account.R

/**
 * The account pages' top bar: back (or close) on the left, a title, an optional image button on
 * the right.
 */
class AccountSdkNewTopBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private val leftImage = ImageView(context).apply {
        id = R.id.accountsdk_topbar_left
        setImageResource(R.drawable.accountsdk_back_icon)
    }
    private val titleView = TextView(context).apply { id = R.id.accountsdk_topbar_title }
    private val rightImage = ImageView(context).apply {
        id = R.id.accountsdk_topbar_right
        visibility = View.GONE
    }

    init {
        // This is 44 dp in pixels, used for the width and height of both images; at density 3.0 it
        // is 132.
        val size = (44 * resources.displayMetrics.density).toInt()
        addView(leftImage, LayoutParams(size, size, Gravity.START or Gravity.CENTER_VERTICAL))
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(rightImage, LayoutParams(size, size, Gravity.END or Gravity.CENTER_VERTICAL))
    }

    /**
     * Takes a string resource id, which the TextView resolves.
     */
    fun setTitle(resId: Int) {
        titleView.setText(resId)
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setOnBackClickListener(listener: OnClickListener?) {
        leftImage.setOnClickListener(listener)
    }

    fun setLeftImageResource(resId: Int) {
        leftImage.setImageResource(resId)
    }

    @JvmOverloads
    fun setRightImageResource(resId: Int, listener: OnClickListener? = null) {
        rightImage.setImageResource(resId)
        rightImage.visibility = View.VISIBLE
        // A null listener keeps the one set earlier rather than clearing it;
        // setOnRightBtnClickListener(null) is what clears it.
        listener?.let { rightImage.setOnClickListener(it) }
    }

    fun setOnRightBtnClickListener(listener: OnClickListener?) {
        rightImage.setOnClickListener(listener)
    }

    /**
     * Each argument takes View.VISIBLE, View.INVISIBLE or View.GONE for its image; the title is
     * untouched.
     */
    fun setBackAndRightVisibility(backVisibility: Int, rightVisibility: Int) {
        leftImage.visibility = backVisibility
        rightImage.visibility = rightVisibility
    }

    fun showRightImage() {
        rightImage.visibility = View.VISIBLE
    }

    fun hideRightImage() {
        rightImage.visibility = View.GONE
    }

    /** Back leaves the whole login: the left button shows close. */
    fun applyCloseStyle() {
        leftImage.setImageResource(R.drawable.accountsdk_close_icon)
    }
}
