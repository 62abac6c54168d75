/*
 * Shows a centred ProgressBar that starts hidden; startAnimation shows it and stopAnimation hides
 * it.
 */
package com.renvozo.library.account.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar

/** The spinner an account web page shows until its content is ready. */
class AccountSdkLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private val progress = ProgressBar(context).apply { visibility = GONE }

    init {
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun startAnimation() {
        progress.visibility = VISIBLE
    }

    fun stopAnimation() {
        progress.visibility = GONE
    }

    /**
     * Visibility is the only state, so this is true from startAnimation until stopAnimation,
     * whatever the parent's own visibility.
     */
    fun isAnimating(): Boolean = progress.visibility == VISIBLE
}
