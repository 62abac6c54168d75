package com.renvozo.library.mtsubxml.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

/**
 * A glyph of the window's icon font, drawn as text; the font comes from the theme's
 * mtsub_font_icon_path (the default typeface when the theme names none).
 */
open class FontIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        val path = TypedValue()
        if (context.theme.resolveAttribute(com.renvozo.library.mtsubxml.R.attr.mtsub_font_icon_path, path, true)) {
            path.string?.let { typeface = MTSubIconFontDrawable.FontIconHelper.loadTypeface(context, it.toString()) }
        }
    }
}
