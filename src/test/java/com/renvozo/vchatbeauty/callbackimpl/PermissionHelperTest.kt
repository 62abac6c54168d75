/*
 * Drives real screens through Robolectric's permission shadow: each request is captured with
 * lastRequestedPermission, answered by calling onRequestPermissionsResult by hand, and the main
 * looper is idled so posted work runs before the assertions. The config screen must build its
 * content only after storage is granted and finish when it is denied. On the web screen, a camera
 * request shows a tips view while asking and a settings dialog when refused, and a later request
 * is answered as refused again.
 */
package com.renvozo.vchatbeauty.callbackimpl

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.renvozo.library.permissions.OnPermissionCallback
import com.renvozo.vchatbeauty.appconfig.AppConfigActivity
import com.renvozo.vchatbeauty.callback.PermissionCallback
import com.renvozo.vchatbeauty.framework.R
import com.renvozo.vchatbeauty.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PermissionHelperTest {
    /**
     * A getter, read on each use, so every test gets the application Robolectric built for it.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun storageRequestShowsTheConfigOnceGrantedAndLeavesWhenDenied() {
        val granted = Robolectric.buildActivity(AppConfigActivity::class.java).setup().get()
        // Before any answer arrives, the config content is not inflated.
        assertNull(granted.findViewById<View>(R.id.config_content))
        val request = shadowOf(granted).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))

        // The shadow grant comes before the result call so that a later check of the held
        // permissions agrees with the result codes passed in.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(granted.findViewById<View>(R.id.config_content))

        // The denial is recorded in the shadow application before a fresh screen is built, so that
        // screen's own request finds storage not held.
        shadowOf(app).denyPermissions(*request.requestedPermissions)
        val denied = Robolectric.buildActivity(AppConfigActivity::class.java).setup().get()
        val second = shadowOf(denied).lastRequestedPermission
        denied.onRequestPermissionsResult(second.requestCode, second.requestedPermissions,
            IntArray(second.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        shadowOf(Looper.getMainLooper()).idle()
        // A denied storage request makes the screen finish instead of showing its content.
        assertTrue(denied.isFinishing)
    }

    @Test
    fun cameraRequestShowsItsTipsWhileAskingAndTheSettingsDialogWhenRefused() {
        val activity = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        val helper = PermissionCallback.from(activity)!!
        var refused: List<String>? = null
        // The callback keeps the refused list so the test can check exactly which permissions were
        // reported.
        helper.requestCameraPermission(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>?, allGranted: Boolean) {}
            override fun onDenied(permissions: MutableList<String>?, doNotAskAgain: Boolean) {
                refused = permissions
            }
        })
        // Advances the main looper 400 ms so posted or delayed work from the request has run
        // before the tips view is looked up in the decor view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val tips = activity.window.decorView.findViewById<TextView>(R.id.tv_permission_tips_title)
        assertEquals(activity.getString(R.string.permission_camera_tips_title), tips.text.toString())

        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(Manifest.permission.CAMERA), refused)
        // The tips view is gone once the answer has been handled.
        assertNull(activity.window.decorView.findViewById<View>(R.id.tv_permission_tips_title))

        // The refusal dialog leads to the app's settings page.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The dialog's right button is the one that starts the app details settings.
        dialog.findViewById<View>(R.id.btn_alert_right).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun aRefusedCameraStaysRefusedOnTheNextRequest() {
        val activity = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        val helper = PermissionCallback.from(activity)!!
        val answers = mutableListOf<String>()
        val callback = object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>?, allGranted: Boolean) { answers += "granted" }
            override fun onDenied(permissions: MutableList<String>?, doNotAskAgain: Boolean) { answers += "refused" }
        }
        // The first request is refused through an explicit result.
        helper.requestCameraPermission(callback)
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        // No result is fed for this second request, so the second answer has to come from the
        // helper itself after idling.
        helper.requestCameraPermission(callback)
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one answer per request, both refused and none granted.
        assertEquals(listOf("refused", "refused"), answers)
    }
}
