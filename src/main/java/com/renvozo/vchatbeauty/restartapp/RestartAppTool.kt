package com.renvozo.vchatbeauty.restartapp

import android.content.Context
import android.content.Intent
import android.os.Process

/**
 * Restarts the app: its launch screen is started in a fresh task, and with killProcess this
 * process ends so that the next one starts from the Application again.
 */
object RestartAppTool {

    @JvmStatic
    fun restartApp(context: Context, killProcess: Boolean) {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
        if (killProcess) {
            Process.killProcess(Process.myPid())
        }
    }
}
