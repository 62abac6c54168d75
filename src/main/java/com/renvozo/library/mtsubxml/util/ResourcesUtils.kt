package com.renvozo.library.mtsubxml.util

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import com.renvozo.library.mtsub.core.config.RuntimeInfo

/** The module's strings and the colours its themes give by attribute. */
object ResourcesUtils {

    @JvmStatic
    fun getString(@StringRes id: Int): String = RuntimeInfo.getContext()?.getString(id) ?: ""

    /** The colour the context's theme gives attr; 0 when the theme has none. */
    @JvmStatic
    fun getAttrColor(context: Context?, @AttrRes attr: Int): Int {
        val ctx = context ?: return 0
        val value = TypedValue()
        if (!ctx.theme.resolveAttribute(attr, value, true)) return 0
        return if (value.resourceId != 0) ctx.getColor(value.resourceId) else value.data
    }

    @JvmStatic
    fun getColor(context: Context?, @AttrRes attr: Int): Int = getAttrColor(context, attr)

    @JvmStatic
    fun getColorByAttr(context: Context?, @AttrRes attr: Int): Int = getAttrColor(context, attr)

    @JvmStatic
    fun resolveColor(context: Context?, @AttrRes attr: Int): Int = getAttrColor(context, attr)
}
