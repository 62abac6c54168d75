/*
 * Draws two drawables stacked in one bounds and crossfades between them by a progress from 0 to 1,
 * or tints a lone drawable instead. Both children are mutated and have this icon as their
 * callback, so their invalidation and scheduling requests are relayed through it to whatever hosts
 * the icon.
 */
package com.renvozo.vchatbeauty.widget.tab

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat
import com.renvozo.vchatbeauty.widget.round.clamp

class TabIcon(firstDrawable: Drawable?, secondDrawable: Drawable?, tintEnabled: Boolean) : Drawable(), Drawable.Callback {

    companion object {
    }

    var firstDrawable: Drawable? = null
        private set
    var secondDrawable: Drawable? = null
        private set
    private var tintEnabled = true
    var progress = 0f
        private set

    init {
        // mutate() gives each child its own state, so alpha and tint changes here do not reach
        // other drawables loaded from the same resource; both start sized to the first drawable.
        this.firstDrawable = firstDrawable?.mutate()
        this.firstDrawable?.callback = this
        this.secondDrawable = secondDrawable?.mutate()
        this.secondDrawable?.callback = this
        val maxImageWidth = this.firstDrawable?.intrinsicWidth ?: 0
        val maxImageHeight = this.firstDrawable?.intrinsicHeight ?: 0
        this.firstDrawable?.setBounds(0, 0, maxImageWidth, maxImageHeight)
        this.secondDrawable?.setBounds(0, 0, maxImageWidth, maxImageHeight)
        this.tintEnabled = tintEnabled
    }

    override fun draw(canvas: Canvas) {
        firstDrawable?.draw(canvas)
        secondDrawable?.draw(canvas)
    }

    override fun setAlpha(alpha: Int) {
        // Empty implementation
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setColorFilter(cf: ColorFilter?) {
        // Empty implementation
    }

    override fun getIntrinsicHeight(): Int {
        // Falls back to the second drawable, then to 0 when neither exists.
        return (firstDrawable ?: secondDrawable ?: return 0).intrinsicHeight
    }

    override fun getIntrinsicWidth(): Int {
        return (firstDrawable ?: secondDrawable ?: return 0).intrinsicWidth
    }

    override fun onBoundsChange(bounds: Rect) {
        firstDrawable?.bounds = bounds
        secondDrawable?.bounds = bounds
    }

    fun updateProgress(progress: Float, tabChangeColor: Int) {
        // Crossfade example: progress 0.25 gives the first drawable alpha 191 and the second 64;
        // values outside 0 to 1 are clamped first.
        this.progress = clamp(progress, 0.0f, 1.0f)
        if (secondDrawable == null) {
            // With one drawable the progress is stored but only the tint changes, and only when
            // tinting is enabled.
            if (tintEnabled) firstDrawable?.let { DrawableCompat.setTint(it, tabChangeColor) }
        } else {
            val progressAlpha = ((1 - this.progress) * 255).toInt()
            firstDrawable?.alpha = progressAlpha
            secondDrawable?.alpha = 255 - progressAlpha
        }
        invalidateSelf()
    }

    override fun invalidateDrawable(who: Drawable) {
        invalidateSelf()
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        scheduleSelf(what, `when`)
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        unscheduleSelf(what)
    }
}
