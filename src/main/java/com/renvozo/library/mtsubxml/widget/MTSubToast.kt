package com.renvozo.library.mtsubxml.widget

import android.widget.Toast
import com.renvozo.library.mtsub.core.config.RuntimeInfo

/** A short toast in the SDK's context. */
object MTSubToast {
    @JvmStatic
    fun show(text: String) {
        val context = RuntimeInfo.getContext() ?: return
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
