package com.renvozo.library.mtsubxml.util

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

private val metrics get() = Resources.getSystem().displayMetrics

/** dp to px at the screen's density. */
fun dp(value: Float): Float = value * metrics.density

fun dpToPx(value: Float): Float = dp(value)

fun dpToPxInt(value: Int): Int = (value * metrics.density + 0.5f).toInt()

fun Int.dpToPx(): Int = dpToPxInt(this)

fun Float.dpToPxFloat(): Float = dp(this)

fun spToPx(value: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, metrics)

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/** Visible when shown, gone otherwise. */
fun View.setShown(shown: Boolean) {
    visibility = if (shown) View.VISIBLE else View.GONE
}

fun View.visibleIf(condition: Boolean) = setShown(condition)

/** Added to its activity, not being removed, and the activity not finishing. */
fun Fragment.isFragmentAlive(): Boolean {
    val activity = activity ?: return false
    return isAdded && !isRemoving && !activity.isFinishing && !activity.isDestroyed
}

/** The fragment's activity while it is alive; null otherwise. */
fun Fragment.safeActivity(): FragmentActivity? = if (isFragmentAlive()) activity else null

@JvmName("dpToPxOf")
fun dpToPx(value: Int): Int = dpToPxInt(value)

/** Lays the text out again after its content changed size. */
fun android.widget.TextView.refreshLayout() {
    requestLayout()
    invalidate()
}

fun dp2px(value: Float): Float = dp(value)

fun dp2px(value: Int): Int = dpToPxInt(value)

fun getSafeActivity(fragment: Fragment): FragmentActivity? = fragment.safeActivity()

fun isAlive(fragment: Fragment): Boolean = fragment.isFragmentAlive()

fun visible(view: View) = view.show()

fun gone(view: View) = view.hide()

@JvmName("setInvisible")
fun invisible(view: View) = view.invisible()

fun visibleOrGone(view: View, visible: Boolean) = view.setShown(visible)

/** dp to px, as a float. */
fun Float.dimenPx(): Float = dp(this)

/** dp to px: 16.DP; 16F.DPF. */
val Int.DP: Int get() = dpToPxInt(this)

val Float.DPF: Float get() = dp(this)

@JvmName("setVisible")
fun View.visible() = show()

@JvmName("setGone")
fun View.gone() = hide()

@JvmName("isFragmentAliveNow")
fun Fragment.isAlive(): Boolean = isFragmentAlive()
