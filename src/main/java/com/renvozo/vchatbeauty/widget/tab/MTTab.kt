/*
 * Describes one tab: its text sizes, typefaces, colors, padding, icon, indicator color and
 * selection state, all set through the constructor, plus a title and a stored width and height.
 * The title getter clips the text to maxTextLength. The size getters return a size stored through
 * setWidth or setHeight, or the icon's intrinsic size when none was stored.
 */
package com.renvozo.vchatbeauty.widget.tab

import android.graphics.Typeface
import androidx.annotation.ColorInt

@Suppress("unused")
open class MTTab(
    val normalTextSize: Float = 0f,
    val selectedTextSize: Float = 0f,
    val normalTypeface: Typeface? = null,
    val selectedTypeface: Typeface? = null,
    val textSize: Float = 0f,
    @ColorInt var normalColor: Int = 0,
    @ColorInt val selectedColor: Int = 0,
    var tabWidth: Float = 0f,
    var tabHeight: Float = 0f,
    val paddingLeft: Float = 0f,
    val paddingRight: Float = 0f,
    val iconPosition: Int = 0,
    var isSelected: Boolean = false,
    @ColorInt val indicatorColor: Int = 0,
    val iconPadding: Float = 0f,
    val textPadding: Float = 1f,
    var icon: TabIcon? = null,
    val paddingStart: Int = 0,
    val paddingEnd: Int = 1,
    private val maxTextLength: Int = -1,
    val contentDescription: String? = null,
    val tag: Any? = null
) {
    companion object

    @Retention(AnnotationRetention.SOURCE)
    annotation class IconPosition

    /**
     * Both start at -1, the marker the size getters read as no size stored yet.
     */
    private var cachedHeight: Int = -1
    private var cachedWidth: Int = -1

    var title: CharSequence? = null
        get()  {
            // With maxTextLength 4, a title of "Beauty" reads back as "Beau"; the default -1 turns
            // clipping off and the stored text is returned as is.
            return if (maxTextLength != -1 && (field?.length ?: 0) >= maxTextLength) {
                field?.subSequence(0, maxTextLength)?.toString()
            } else {
                field
            }
        }

    fun setWidth(width: Int) {
        cachedWidth = width
    }

    fun setHeight(height: Int) {
        cachedHeight = height
    }

    // -1 means no explicit size was set; the icon's intrinsic width is used instead
    fun getWidth(): Int {
        var width = cachedWidth
        if (width == -1) {
            // With no size stored and no icon, the -1 marker itself is returned, so callers must
            // handle a negative size.
            if (icon != null) {
                width = icon?.intrinsicWidth ?: getWidth()
            }
        }
        return width
    }

    // -1 means no explicit size was set; the icon's intrinsic height is used instead
    fun getHeight(): Int {
        var height = cachedHeight
        if (height == -1) {
            if (icon != null) {
                height = icon?.intrinsicHeight ?: getHeight()
            }
        }
        return height
    }
}
