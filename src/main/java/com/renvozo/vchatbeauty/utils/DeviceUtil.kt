package com.renvozo.vchatbeauty.utils

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import com.renvozo.library.application.BaseApplication
import com.renvozo.library.util.device.DeviceUtils

/**
 * Facts of this device's screen and media store that the screens lay out by.
 */
object DeviceUtil {

    /** Height over width above this counts as a full-screen (tall, edge-to-edge) display. */
    private const val FULL_SCREEN_RATIO = 16f / 9f

    fun getScreenWidth(): Int = DeviceUtils.getScreenWidth()

    /** The whole display's height, system bars included. */
    fun getRealScreenHeight(): Int {
        val windowManager = BaseApplication.getApplication().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getRealMetrics(metrics)
        return metrics.heightPixels
    }

    fun isFullScreen(): Boolean {
        val width = DeviceUtils.getScreenWidth()
        return width > 0 && getRealScreenHeight().toFloat() / width > FULL_SCREEN_RATIO
    }

    /** A full-screen display hides its navigation bar, so the real height is the usable one. */
    fun useRealScreenHeight(): Boolean = isFullScreen()

    /** From Android 10 the media store may lag behind new files, so the newest picture is re-read. */
    fun needRefreshLastImage(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
