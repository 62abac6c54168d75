package com.renvozo.library.mtsubxml.ui

import android.animation.ValueAnimator
import android.view.View
import androidx.fragment.app.DialogFragment

/** The window's enter and exit: the mask fades, the card slides up from / down to below its place. */
object VipSubFragmentPartOfAnimator {
    private const val DURATION = 300L

    /** Once laid out, the mask fades in from 0 and the card slides up by its own height. */
    @JvmStatic
    fun startEnterAnimation(root: View, mask: View, card: View) {
        root.post {
            val height = card.height.toFloat()
            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = DURATION
                addUpdateListener {
                    val value = it.animatedValue as Float
                    mask.alpha = value
                    card.translationY = height * (1 - value)
                }
                start()
            }
        }
    }

    /** The mask fades out and the card slides down; then the fragment is dismissed. */
    @JvmStatic
    fun startExitAnimation(mask: View, card: View, fragment: DialogFragment) {
        val height = card.height.toFloat()
        ValueAnimator.ofFloat(1f, 0f).apply {
            duration = DURATION
            addUpdateListener {
                val value = it.animatedValue as Float
                mask.alpha = value
                card.translationY = height * (1 - value)
            }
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
