/*
 * Wraps one EditText that accepts only numbers, at most CODE_LENGTH of them, and passes its whole
 * text to the listener after every change. The listener also gets partial codes and deletions, and
 * "" when the field is emptied. With no listener set, changes go unheard.
 */
package com.renvozo.library.account.widget

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout

/**
 * The code input of the verify pages: digits only, at most four; the listener hears each change
 * of the code (the page acts once it is complete).
 */
class AccountVerifyCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    fun interface OnVerifyCodeCompleteLister {
        fun onVerifyCodeComplete(verifyCode: String)
    }

    val editText: EditText = EditText(context).apply {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(CODE_LENGTH))
    }
    private var listener: OnVerifyCodeCompleteLister? = null

    init {
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                listener?.onVerifyCodeComplete(s?.toString() ?: "")
            }
        })
    }

    fun setOnVerifyCodeCompleteLister(listener: OnVerifyCodeCompleteLister?) {
        this.listener = listener
    }

    companion object {
        /**
         * This is also the cap of the length filter, so no text longer than four digits reaches
         * the listener.
         */
        const val CODE_LENGTH = 4
    }
}
