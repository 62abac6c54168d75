/*
 * Reports whether the device has a connected active network, and returns false when there is no
 * context or no ConnectivityManager.
 */
package com.renvozo.library.mtsub.core.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    @JvmStatic
    fun isAvailable(context: Context?): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected == true
    }

    /**
     * Gives the same answer as isAvailable.
     */
    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean = isAvailable(context)
}
