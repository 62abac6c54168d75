/*
 * Reports whether the active network is connected, using the deprecated NetworkInfo. A null
 * context or a missing service gives false.
 */
package com.renvozo.chaos.utils

import android.content.Context
import android.net.ConnectivityManager

object NetUtil {
    @Suppress("DEPRECATION")
    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        return cm.activeNetworkInfo?.isConnected == true
    }
}
