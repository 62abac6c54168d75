package com.renvozo.vchatbeauty.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * Lays a screen out under transparent system bars.
 */
object NavigationUtils {

    /**
     * immersive: the content reaches under the transparent status bar; statusBarDarkFont: the
     * status bar draws dark icons (for a light background).
     */
    fun setImmersive(activity: Activity, immersive: Boolean = true, statusBarDarkFont: Boolean = false) {
        val window = activity.window ?: return
        var flags = window.decorView.systemUiVisibility
        if (immersive) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = if (statusBarDarkFont) {
                flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
        window.decorView.systemUiVisibility = flags
    }
}
