package com.renvozo.library.mtsubxml.ui

import android.animation.ValueAnimator
import android.view.View
import androidx.fragment.app.DialogFragment

/** The window's enter and exit: the mask fades, the card slides up from / down to below its place. */
object VipSubFragmentPartOfAnimator {
    private const val DURATION = 300L

    /** The mask's alpha goes from one end to the other, the card lies below its place by (1 - alpha) of its height. */
    private fun slide(mask: View, card: View, from: Float, to: Float): ValueAnimator {
        val height = card.height.toFloat()
        return ValueAnimator.ofFloat(from, to).apply {
            duration = DURATION
            addUpdateListener {
                val value = it.animatedValue as Float
                mask.alpha = value
                card.translationY = height * (1 - value)
            }
        }
    }

    /** Once laid out, the mask fades in from 0 and the card slides up by its own height. */
    @JvmStatic
    fun startEnterAnimation(root: View, mask: View, card: View) {
        root.post { slide(mask, card, 0f, 1f).start() }
    }

    /** The mask fades out and the card slides down; then the fragment is dismissed. */
    @JvmStatic
    fun startExitAnimation(mask: View, card: View, fragment: DialogFragment) {
        slide(mask, card, 1f, 0f).apply {
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    if (fragment.isAdded) fragment.dismissAllowingStateLoss()
                }
            })
            start()
        }
    }

    @JvmStatic
    fun playShowAnimation(root: View, mask: View, card: View) = startEnterAnimation(root, mask, card)

    @JvmStatic
    fun closeWithAnimation(mask: View, card: View, fragment: DialogFragment) = startExitAnimation(mask, card, fragment)

    @JvmStatic
    fun playDismissAnimation(mask: View, card: View, fragment: DialogFragment) = startExitAnimation(mask, card, fragment)
}
