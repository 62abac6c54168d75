/*
 * Top-level helpers: dp-to-pixel conversion through DeviceUtils, a click listener that drops rapid
 * repeat taps, and copying a string to the system clipboard.
 */
package com.renvozo.vchatbeauty.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.renvozo.library.application.BaseApplication
import com.renvozo.library.util.device.DeviceUtils
import com.renvozo.vchatbeauty.library.baseapp.base.BaseActivity

fun dpToPx(dp: Float): Int = DeviceUtils.dpToPx(dp)

/**
 * JvmName keeps this extension apart from the top-level dpToPx(Float). On the JVM both would
 * otherwise be the same static method.
 */
@JvmName("floatDpToPx")
fun Float.dpToPx(): Int = DeviceUtils.dpToPx(this)

/** A click listener that drops clicks coming faster than 500 ms after the last one. */
fun View.setSafeClickListener(onClick: (View) -> Unit) {
    setOnClickListener { view ->
        if (!BaseActivity.isFastClick(500L)) {
            onClick(view)
        }
    }
}

fun String.copyToClipboard() {
    // as? yields null instead of throwing when the service is not a ClipboardManager, and the copy
    // is then skipped.
    val clipboard = BaseApplication.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    // The clip has no label. The string itself is the plain-text content.
    clipboard?.setPrimaryClip(ClipData.newPlainText(null, this))
}
