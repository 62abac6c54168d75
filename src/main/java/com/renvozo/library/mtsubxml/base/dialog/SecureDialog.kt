package com.renvozo.library.mtsubxml.base.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper

/**
 * A dialog that shows and dismisses only while its activity is alive: a finishing or destroyed
 * host would otherwise throw a bad-token error.
 */
open class SecureDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    private fun hostAlive(): Boolean {
        var ctx: Context? = context
        while (ctx is ContextWrapper && ctx !is Activity) ctx = ctx.baseContext
        val activity = ctx as? Activity ?: return true
        return !activity.isFinishing && !activity.isDestroyed
    }

    override fun show() {
        if (hostAlive()) super.show()
    }

    override fun dismiss() {
        if (isShowing && hostAlive()) super.dismiss()
    }
}
