/*
 * Hosts the app configuration dialog in a full-screen activity once album or storage access is
 * available. onCreate lays out an immersive container padded below the status bar. It then either
 * shows AppConfigDialog at once, or asks for storage permission, shows the dialog on grant and
 * closes the activity on denial. The activity also acts as an InterfaceImplProvider, returning its
 * lazily built PermissionHelper for PermissionCallback lookups.
 */
package com.renvozo.vchatbeauty.appconfig

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.renvozo.library.permissions.OnPermissionCallback
import com.renvozo.vchatbeauty.callback.InterfaceImplProvider
import com.renvozo.vchatbeauty.callback.PermissionCallback
import com.renvozo.vchatbeauty.callbackimpl.PermissionHelper
import com.renvozo.vchatbeauty.framework.R
import com.renvozo.vchatbeauty.library.baseapp.base.BaseActivity
import com.renvozo.vchatbeauty.utils.NavigationUtils
import com.renvozo.vchatbeauty.utils.StatusBarUtils

class AppConfigActivity : BaseActivity(), InterfaceImplProvider {
    /**
     * Built on first use and handed out by getInterfaceImpl whenever PermissionCallback is requested, so
     * lookups through this activity always get the same helper.
     */
    private val permissionHelper: PermissionCallback by lazy { PermissionHelper(this) }

    fun showConfigDialog() {
        // commitNow adds the dialog synchronously, so the fragment is already in app_config_fl
        // when this returns.
        supportFragmentManager.beginTransaction()
                .add(R.id.app_config_fl, AppConfigDialog())
                .commitNow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NavigationUtils.setImmersive(this)
        setContentView(R.layout.activity_app_config)
        findViewById<View>(R.id.app_config_fl).setPadding(0, StatusBarUtils.getStatusBarHeight(), 0, 0)
        if (PermissionCallback.from(this)?.hasAlbumPermission() == true) {
            // Skips adding when the container already holds a fragment, such as one restored after
            // recreation, so the dialog is not stacked twice.
            if (supportFragmentManager.findFragmentById(R.id.app_config_fl) == null) {
                showConfigDialog()
            }
        } else {
            // If PermissionCallback.from yields null here and in the check above, neither branch
            // acts and the container stays empty.
            PermissionCallback.from(this)?.requestStoragePermission(object : OnPermissionCallback {
                override fun onDenied(list: List<String>?, doNotAskAgain: Boolean) {
                    finish()
                }

                override fun onGranted(list: List<String>?, allGranted: Boolean) {
                    showConfigDialog()
                }
            })
        }
    }

    override fun <T> getInterfaceImpl(target: Class<T>?): T? {
        if (target == PermissionCallback::class.java) {
            return this.permissionHelper as T
        }
        return null
    }

    companion object {
        fun start(activity: Activity?) {
            if (activity == null) return
            activity.startActivity(Intent(activity, AppConfigActivity::class.java))
        }
    }
}
