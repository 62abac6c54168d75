package com.renvozo.library.account.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * The slogan on the first login page.
 */
class AccountSloganView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextView(context, attrs)
