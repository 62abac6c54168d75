package com.renvozo.meipaimv.mediaplayer.util

import android.app.ActivityManager
import android.content.Context
import android.os.Build

object MediaPlayerAppUtils {
    /** Whether the app's process is not in the foreground. */
    @JvmStatic
    fun isInBackground(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager? ?: return false
        val processes = am.runningAppProcesses ?: return false
        val pid = android.os.Process.myPid()
        val mine = processes.firstOrNull { it.pid == pid } ?: return false
        return mine.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }

    /** MediaTek chips: hard decoding is left off. */
    @JvmStatic
    fun isMtkCpu(): Boolean = Build.HARDWARE.lowercase().startsWith("mt")
}
