/*
 * Passes the status bar height straight through from DeviceUtils.
 */
package com.renvozo.vchatbeauty.utils

import com.renvozo.library.util.device.DeviceUtils

object StatusBarUtils {

    fun getStatusBarHeight(): Int = DeviceUtils.getStatusBarHeight()
}
