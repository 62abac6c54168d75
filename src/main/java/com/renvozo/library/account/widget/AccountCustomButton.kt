package com.renvozo.library.account.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * The account pages' main button: half transparent while it can't be pressed.
 */
class AccountCustomButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatButton(context, attrs), UpdatableUI {

    /** A highlighted button is the page's main action. */
    fun setHighlighted(highlighted: Boolean) {
        setTypeface(typeface, if (highlighted) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL)
    }

    override fun update(enabled: Boolean) {
        alpha = if (enabled) 1f else 0.5f
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        update(enabled)
    }
}
