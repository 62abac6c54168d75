package com.renvozo.vchatbeauty.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.renvozo.vchatbeauty.framework.R

/**
 * The app's alert: an optional title, a message and up to two buttons (left, right). A button
 * runs its listener, then closes the dialog.
 */
class MTAlertDialog private constructor(context: Context, private val builder: Builder) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_mt_alert)
        setCancelable(builder.cancelable)
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside)
        findViewById<TextView>(R.id.tv_alert_title).apply {
            text = builder.title
            visibility = if (builder.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_alert_message).apply {
            text = builder.message
            gravity = builder.messageGravity
        }
        bindButton(findViewById(R.id.btn_alert_left), builder.leftText, builder.leftListener, DialogInterface.BUTTON_NEGATIVE)
        bindButton(findViewById(R.id.btn_alert_right), builder.rightText, builder.rightListener, DialogInterface.BUTTON_POSITIVE)
    }

    private fun bindButton(button: TextView, text: String?, listener: DialogInterface.OnClickListener?, which: Int) {
        if (text == null) {
            button.visibility = View.GONE
            return
        }
        button.text = text
        button.setOnClickListener {
            listener?.onClick(this, which)
            dismiss()
        }
    }

    class Builder(private val context: Context) {
        internal var style = 0
        internal var cancelable = true
        internal var canceledOnTouchOutside = true
        internal var title: String? = null
        internal var message: String? = null
        internal var messageGravity = android.view.Gravity.CENTER
        internal var leftText: String? = null
        internal var leftListener: DialogInterface.OnClickListener? = null
        internal var rightText: String? = null
        internal var rightListener: DialogInterface.OnClickListener? = null

        fun setStyle(style: Int) = apply { this.style = style }

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun setCanceledOnTouchOutside(cancel: Boolean) = apply { this.canceledOnTouchOutside = cancel }

        fun setTitle(title: String?) = apply { this.title = title }

        fun setMessage(message: String?) = apply { this.message = message }

        fun setMessageGravity(gravity: Int) = apply { this.messageGravity = gravity }

        fun setLeftButton(text: String?, listener: DialogInterface.OnClickListener?) = apply {
            leftText = text
            leftListener = listener
        }

        fun setRightButton(text: String?, listener: DialogInterface.OnClickListener?) = apply {
            rightText = text
            rightListener = listener
        }

        fun create(): MTAlertDialog = MTAlertDialog(context, this)
    }
}
