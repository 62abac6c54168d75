/*
 * Builds an alert dialog through a builder that only collects texts and listeners until create.
 * create inflates the alert layout in the builder's theme when one is set, fills the title and
 * message, and wires each button through bind. bind hides any button whose text was never set. A
 * button click runs its listener, if there is one, and then dismisses the dialog.
 */
package com.renvozo.library.mtsubxml.widget

import android.content.Context
import android.content.DialogInterface
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.base.dialog.SecureDialog

/** A two-button alert in the window's theme: title, message, negative and positive button. */
class CommonAlertDialog2 private constructor(context: Context, themeResId: Int) : SecureDialog(context, themeResId) {

    class Builder(private val context: Context) {
        private var cancelable = true
        private var title: String? = null
        private var message: String? = null
        private var textSize = 0
        private var themeId = 0
        private var negativeText: String? = null
        private var negativeListener: DialogInterface.OnClickListener? = null
        private var positiveText: String? = null
        private var positiveListener: DialogInterface.OnClickListener? = null

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
        fun setTitle(@StringRes id: Int) = apply { title = context.getString(id) }
        fun setMessage(message: String?) = apply { this.message = message }
        fun setTextSize(size: Int) = apply { textSize = size }
        fun setThemeId(themeId: Int) = apply { this.themeId = themeId }

        fun setNegativeButton(@StringRes id: Int, listener: DialogInterface.OnClickListener?) = apply {
            negativeText = context.getString(id)
            negativeListener = listener
        }

        fun setPositiveButton(@StringRes id: Int, listener: DialogInterface.OnClickListener?) = apply {
            positiveText = context.getString(id)
            positiveListener = listener
        }

        fun create(): CommonAlertDialog2 {
            val dialog = CommonAlertDialog2(context, R.style.mtsub_ModularVip__Dialog)
            // A theme id of 0 means none was set, so the layout inflates with the caller's own
            // context and theme.
            val themed = if (themeId != 0) ContextThemeWrapper(context, themeId) else context
            val view = LayoutInflater.from(themed).inflate(R.layout.mtsub_vip__redeem_ok_dialog_alert, null)
            view.findViewById<TextView>(R.id.tv_dialog_title).text = title
            view.findViewById<TextView>(R.id.tv_dialog_message).apply {
                text = message
                // A size of 0 or below keeps the layout's own text size. A positive value goes
                // through TextView's setter, which reads it in sp.
                if (this@Builder.textSize > 0) textSize = this@Builder.textSize.toFloat()
            }
            bind(view.findViewById(R.id.btn_negative), negativeText, dialog, DialogInterface.BUTTON_NEGATIVE, negativeListener)
            bind(view.findViewById(R.id.btn_positive), positiveText, dialog, DialogInterface.BUTTON_POSITIVE, positiveListener)
            // cancelable defaults to true, so the back key cancels the dialog unless
            // setCancelable(false) was called.
            dialog.setCancelable(cancelable)
            dialog.setContentView(view)
            return dialog
        }

        private fun bind(
            button: TextView, text: String?, dialog: CommonAlertDialog2, which: Int,
            listener: DialogInterface.OnClickListener?
        ) {
            // A button whose setter was never called still has a null text, so it is removed from
            // the layout with GONE rather than shown empty.
            if (text == null) {
                button.visibility = View.GONE
                return
            }
            button.text = text
            button.setOnClickListener {
                // Like a platform alert, the listener gets the dialog and BUTTON_NEGATIVE or
                // BUTTON_POSITIVE. dismiss follows, so a button with a null listener still closes
                // the dialog.
                listener?.onClick(dialog, which)
                dialog.dismiss()
            }
        }

        fun show(): CommonAlertDialog2 = create().also { it.show() }
    }
}
