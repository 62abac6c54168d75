package com.renvozo.library.mtsub.core.utils

import android.content.Context
import android.os.Build
import com.renvozo.library.mtsub.core.config.RuntimeInfo

object SystemUtils {
    @JvmStatic
    fun getAppVersion(context: Context? = RuntimeInfo.getContext()): String {
        val ctx = context ?: return ""
        return try {
            ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /** Image cache key: changes with the app version, so a new version reloads the pictures. */
    @JvmStatic
    fun getCacheSignature(): String = getAppVersion()

    @JvmStatic
    fun getOsName(context: Context?): String = "android"

    @JvmStatic
    fun getOsVersion(): String = Build.VERSION.RELEASE ?: ""

    /** Android 9 and later draw taller line boxes for CJK text; the layouts reduce the spacing there. */
    @JvmStatic
    fun shouldReduceLineSpacing(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
}
