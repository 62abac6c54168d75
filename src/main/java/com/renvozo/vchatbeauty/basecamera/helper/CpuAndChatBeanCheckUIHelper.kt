package com.renvozo.vchatbeauty.basecamera.helper

import android.app.Activity
import android.content.pm.PackageManager
import com.renvozo.library.util.app.ResourcesUtils
import com.renvozo.va.VChatPluginUtil
import com.renvozo.vchatbeauty.R
import com.renvozo.vchatbeauty.widget.dialog.MTAlertDialog

/**
 * Checks that the chat app the camera serves (the chosen platform) is installed on the device; when
 * it is not, the user can be told so.
 */
class CpuAndChatBeanCheckUIHelper(private val activity: Activity) {

    /** True when the chat app is installed; otherwise false, and with showDialog the user is told. */
    fun check(showDialog: Boolean): Boolean {
        val packageName = VChatPluginUtil.getVchatPlatform().packageName
        val installed = try {
            activity.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        if (!installed && showDialog) {
            MTAlertDialog.Builder(activity)
                .setMessage(ResourcesUtils.getString(R.string.chat_app_not_installed))
                .setRightButton(ResourcesUtils.getString(R.string.config_ok), null)
                .create()
                .show()
        }
        return installed
    }
}
