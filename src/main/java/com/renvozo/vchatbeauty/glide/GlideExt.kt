package com.renvozo.vchatbeauty.glide

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import java.io.File

/**
 * Glide requests tied to a screen's life, and null once that screen is gone (Glide throws there).
 */
object GlideExt {

    private const val ASSET_PREFIX = "file:///android_asset/"

    fun getRequestManager(fragment: Fragment?): RequestManager? {
        if (fragment == null || fragment.isDetached || fragment.activity == null || fragment.isRemoving) return null
        if (isDestroyed(fragment.activity)) return null
        return Glide.with(fragment)
    }

    fun getRequestManager(context: Context?): RequestManager? {
        if (context == null || isDestroyed(findActivity(context))) return null
        return Glide.with(context)
    }

    /** What Glide loads for an icon path: an absolute path as a file, any other as an asset. */
    fun toIconSource(path: String): String =
        if (path.startsWith(File.separator) || path.contains("://")) path else ASSET_PREFIX + path

    private fun findActivity(context: Context?): Activity? {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }

    private fun isDestroyed(activity: Activity?): Boolean =
        activity != null && (activity.isFinishing || activity.isDestroyed)
}
