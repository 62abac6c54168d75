/*
 * Clips the image to a rounded rectangle the size of the view through an outline provider. The
 * radius is converted from dp on every outline request, and clipToOutline makes the outline act as
 * the clip.
 */
package com.renvozo.library.mtsubxml.widget

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView
import com.renvozo.library.mtsubxml.util.dpToPxInt

/** An image clipped to rounded corners (8 dp). */
class RoundedImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    init {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, dpToPxInt(8).toFloat())
            }
        }
        clipToOutline = true
    }
}
