/*
 * Collects tab appearance settings through chainable setters and turns them into an MTTab in
 * build. The constructor sets 5 dp spacing, 12 dp start and end padding, text scale 0.25, mode 2
 * and index -1. Given another builder, it then copies that builder's padding, title, typefaces,
 * text scale, text colors, icon, mode, index and tag over those defaults. Fields that have no
 * setter keep their initial values and pass into the tab unchanged.
 */
package com.renvozo.vchatbeauty.widget.tab

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import com.renvozo.library.util.device.DeviceUtils

class TabBuilder {
    private var title: CharSequence? = null
    private var normalTypeface: Typeface? = null
    private var selectedTypeface: Typeface? = null
    private var textScale: Float
    private var normalTextColor = 0
    private var selectedTextColor = 0
    private var icon: Drawable? = null
    private var spacing: Float
    @ColorInt
    private var indicatorColor = Color.TRANSPARENT
    private var indicatorWidth = 0f
    private var gravity = 0
    private var bold = false
    private var selectedIcon: Drawable? = null
    private var paddingStart: Float
    private var paddingEnd: Float
    private var mode: Int
    private var tabMode = 0
    private var index: Int
    private var tag: String? = null
    private var extra: Any? = null
    private var indicatorHeight = 0f
    /**
     * Both sizes are fixed at -1 and are applied in build to the tab's width and height and to the
     * icon bounds.
     */
    private val iconWidth = -1
    private val iconHeight = -1

    /**
     * JvmOverloads also gives Java callers a no-argument constructor that starts from the defaults
     * alone.
     */
    @JvmOverloads
    constructor(builder: TabBuilder? = null) {
        spacing = DeviceUtils.dpToPxFloat(5f)
        index = -1
        textScale = 0.25f
        mode = 2
        paddingStart = DeviceUtils.dpToPxFloat(12f)
        paddingEnd = DeviceUtils.dpToPxFloat(12f)
        if (builder != null) {
            paddingStart = builder.paddingStart
            paddingEnd = builder.paddingEnd
            title = builder.title
            normalTypeface = builder.normalTypeface
            selectedTypeface = builder.selectedTypeface
            textScale = builder.textScale
            normalTextColor = builder.normalTextColor
            selectedTextColor = builder.selectedTextColor
            icon = builder.icon
            mode = builder.mode
            index = builder.index
            tag = builder.tag
        }
    }

    fun setTitle(title: CharSequence?): TabBuilder {
        this.title = title
        return this
    }

    fun setTypeface(normalTypeface: Typeface?, selectedTypeface: Typeface?): TabBuilder {
        this.normalTypeface = normalTypeface
        this.selectedTypeface = selectedTypeface
        return this
    }

    fun setNormalTextColor(normalTextColor: Int): TabBuilder {
        this.normalTextColor = normalTextColor
        return this
    }

    fun setSelectedTextColor(selectedTextColor: Int): TabBuilder {
        this.selectedTextColor = selectedTextColor
        return this
    }

    fun setIcon(icon: Drawable?): TabBuilder {
        this.icon = icon
        return this
    }

    fun setSelectedIcon(selectedIcon: Drawable?): TabBuilder {
        this.selectedIcon = selectedIcon
        return this
    }

    fun setPadding(paddingStart: Float, paddingEnd: Float): TabBuilder {
        this.paddingStart = paddingStart
        this.paddingEnd = paddingEnd
        return this
    }

    fun setIndex(index: Int): TabBuilder {
        this.index = index
        return this
    }

    /**
     * Fields are passed by position in the order the MTTab constructor expects; literal zeros and
     * the null fill slots that have no builder field.
     */
    fun build(): MTTab {
        val tab = MTTab(
            paddingStart,
            paddingEnd,
            normalTypeface,
            selectedTypeface,
            textScale,
            normalTextColor,
            selectedTextColor,
            0f,
            0f,
            indicatorWidth,
            indicatorHeight,
            gravity,
            bold,
            indicatorColor,
            spacing,
            0f,
            null,
            tabMode,
            mode,
            index,
            tag,
            extra
        )
        // Title and size are set on the tab after construction, not through the constructor.
        tab.title = title
        tab.setWidth(iconWidth)
        tab.setHeight(iconHeight)
        // TabIcon's third argument is true exactly when no selected icon was set, and the normal
        // icon is passed either way.
        tab.icon = if (selectedIcon == null) TabIcon(icon, selectedIcon, true) else TabIcon(icon, selectedIcon, false)
        tab.icon?.setBounds(0, 0, iconWidth, iconHeight)
        return tab
    }
}
