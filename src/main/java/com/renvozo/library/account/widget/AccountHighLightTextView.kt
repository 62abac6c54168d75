package com.renvozo.library.account.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text link of the account pages ("didn't get the email?"): highlighted, tappable. */
class AccountHighLightTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs)
