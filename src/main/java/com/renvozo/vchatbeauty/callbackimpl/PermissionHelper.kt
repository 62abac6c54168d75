/*
 * Wraps XXPermissions requests for camera, album, phone-state and storage permissions on one
 * Activity. The camera, album and phone request methods set the requesting flag, queue an
 * explanatory tips layer and start the request with a per-type callback object. That callback
 * later calls dismissTipsLayer to clear the flag and hide the layer. While the flag is set,
 * further camera, album and phone requests are dropped. Denial dialogs for camera, album and audio
 * offer a jump to the app's permission settings; each is built on first use and kept in a field
 * for reuse.
 */
package com.renvozo.vchatbeauty.callbackimpl

import android.app.Activity
import android.view.Gravity
import android.widget.TextView
import com.renvozo.library.anylayer.AnyLayer
import com.renvozo.library.anylayer.DialogLayer
import com.renvozo.library.anylayer.Layer
import com.renvozo.library.permissions.OnPermissionCallback
import com.renvozo.library.permissions.XXPermissions
import com.renvozo.library.util.app.ResourcesUtils
import com.renvozo.vchatbeauty.callback.PermissionCallback
import com.renvozo.vchatbeauty.framework.R
import com.renvozo.vchatbeauty.library.baseapp.base.BaseActivity
import com.renvozo.vchatbeauty.utils.coroutine.appScope
import com.renvozo.vchatbeauty.utils.sp.FrameworkSpManager
import com.renvozo.vchatbeauty.widget.dialog.MTAlertDialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 权限帮助类.
 * 可在有权限申请的对应的 Activity 里面实例化该对象，申请相应的权限.
 */
class PermissionHelper(val activity: Activity) : PermissionCallback {

    // 权限请求的时间间隔
    private val requestIntervalMillis = 24 * 2 * 60 * 60 * 1000L // 24 * 2 * 60分钟

    /**
     * True from the start of a camera, album or phone request until a result callback calls
     * dismissTipsLayer; the storage request never sets it, but its callback still clears it.
     */
    private var requesting = false

    val isRequesting get() = requesting

    /**
     * One XXPermissions instance bound to the activity; every request method calls newRequest() on
     * it.
     */
    private var permissions: XXPermissions = XXPermissions.with(activity)

    /**
     * Each of these dialogs is created on first use and then kept for the helper's lifetime, so
     * later denials reuse the same instance.
     */
    private var cameraDialog: MTAlertDialog? = null
    private var albumDialog: MTAlertDialog? = null
    private var audioDialog: MTAlertDialog? = null
    private var settingDialog: MTAlertDialog? = null
    /**
     * A single tips layer shared by all request types; its two text views are rebound to each
     * request's title and description.
     */
    private var tipsLayer: Layer? = null

    override fun showCameraDialog() {
        // When BaseActivity reports the activity as invalid, nothing is built or shown.
        if (BaseActivity.isActivityInvalid(activity)) return
        if (cameraDialog == null) {
            cameraDialog = buildPermissionDialog(
                R.string.permission_camera_dialog_title,
                R.string.permission_camera_dialog_message
            )
        }

        cameraDialog?.let {
            // The isShowing check keeps a second denial from calling show() on a dialog already on
            // screen.
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    /**
     * Same build-once-then-show pattern as showCameraDialog, using the album texts;
     * PermissionHelperAlbumCallback calls it on denial.
     */
    internal fun showAlbumDialog() {
        if (BaseActivity.isActivityInvalid(activity)) return
        if (albumDialog == null) {
            albumDialog = buildPermissionDialog(
                R.string.permission_album_dialog_title,
                R.string.permission_album_dialog_message
            )
        }

        albumDialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    fun showAudioDialog() {
        if (BaseActivity.isActivityInvalid(activity)) return
        if (audioDialog == null) {
            audioDialog = buildPermissionDialog(
                R.string.permission_audio_dialog_title,
                R.string.permission_audio_dialog_message
            )
        }

        audioDialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    /**
     * Builds the non-cancelable denial dialog used for camera, album and audio: the left button
     * has no listener, and the right one opens the app's permission settings screen through
     * XXPermissions.
     */
    private fun buildPermissionDialog(titleRes: Int, messageRes: Int): MTAlertDialog {
        return MTAlertDialog.Builder(activity)
            .setStyle(2)
            // 点击空白处不响应点击事件
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            // 标题
            .setTitle(ResourcesUtils.getString(titleRes))
            // 内容
            .setMessage(ResourcesUtils.getString(messageRes))
            // 取消按钮
            .setLeftButton(ResourcesUtils.getString(R.string.permission_dialog_cancel), null)
            // 确定按钮
            .setRightButton(ResourcesUtils.getString(R.string.permission_dialog_go_setting)) { _, _ ->
                // 跳转到应用权限设置界面
                XXPermissions.startPermissionActivity(activity)
            }
            .create()
    }

    override fun showSettingDialog() {
        if (BaseActivity.isActivityInvalid(activity)) return
        // Built once with only a left-aligned message and a single confirm button that has no
        // listener.
        if (settingDialog == null) {
            settingDialog = MTAlertDialog.Builder(activity)
                .setStyle(2)
                // 点击空白处不响应点击事件
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                // 内容.
                .setMessage(ResourcesUtils.getString(R.string.set_permission_tip1_2))
                .setMessageGravity(Gravity.LEFT)
                // 确定按钮
                .setRightButton(ResourcesUtils.getString(R.string.set_permission_dialog_sure), null)
                .create()
        }
        settingDialog?.show()
    }

    /**
     * Every result callback calls this. Clearing requesting here also makes the check in
     * showTipsLayer fail if that layer is still waiting out its delay.
     */
    internal fun dismissTipsLayer() {
        requesting = false
        tipsLayer?.dismiss()
    }

    /**
     * Shows the tips layer only if the request is still pending after delayTimes. Example: with
     * the default 300 ms, a result at 200 ms has already cleared requesting, so the layer never
     * appears; with no result by 300 ms it is shown and later hidden by dismissTipsLayer.
     */
    private fun showTipsLayer(title: String, description: String, delayTimes: Long = 300) {
        if (BaseActivity.isActivityInvalid(activity)) return
        appScope().launch {
            // The first call builds the layer with its layout and alpha animation; later calls
            // only rebind the title and description.
            if (tipsLayer == null) {
                tipsLayer = AnyLayer.dialog(activity)
                    .contentView(R.layout.common_permission_tips_dialog)
                    .animStyle(DialogLayer.AnimStyle.ALPHA)
                    .bindData {
                        it.getView<TextView>(R.id.tv_permission_tips_title)?.text = title
                        it.getView<TextView>(R.id.tv_permission_tips_description)?.text =
                            description
                    }
            } else {
                tipsLayer?.bindData {
                    it.getView<TextView>(R.id.tv_permission_tips_title)?.text = title
                    it.getView<TextView>(R.id.tv_permission_tips_description)?.text =
                        description
                }
            }
            // The coroutine suspends here, so the calling method goes on to start the permission
            // request before the requesting check below runs.
            delay(delayTimes)
            if (isRequesting) tipsLayer?.let { it.show() }
        }
    }

    /**
     * Stores the current epoch milliseconds in FrameworkSpManager under the given key; only the
     * camera and album requests call this.
     */
    private fun saveRequestTime(authorization: String) {
        FrameworkSpManager.VChatPrivacy.setPermissionRequestTime(
            authorization,
            System.currentTimeMillis()
        )
    }

    override fun requestCameraPermission(onPermissionCallback: OnPermissionCallback?) {
        // 如果有在申请权限直接不处理该请求
        if (isRequesting) {
            // A call made while another request is pending returns without invoking
            // onPermissionCallback, so that caller gets neither onGranted nor onDenied.
            return
        }

        // Set before showTipsLayer, so the flag is already true when the layer's delayed check
        // runs.
        requesting = true
        val title = ResourcesUtils.getString(R.string.permission_camera_tips_title)
        val description = ResourcesUtils.getString(R.string.permission_camera_tips_message)
        showTipsLayer(title, description)

        // The result comes back through PermissionHelperCameraCallback, which shows the camera
        // dialog on denial, forwards the result to onPermissionCallback and then clears
        // requesting.
        permissions.newRequest()
            .permission("android.permission.CAMERA")
            .request(PermissionHelperCameraCallback(onPermissionCallback, this))
        // The time is saved as soon as the request starts, not when its result arrives.
        saveRequestTime("camera")
    }

    override fun hasCameraPermission(): Boolean {
        // Reports false for an invalid activity even if the permission is actually granted.
        if (BaseActivity.isActivityInvalid(activity)) {
            return false
        }

        return XXPermissions.isGranted(activity, "android.permission.CAMERA")
    }

    override fun requestAlbumPermission(onPermissionCallback: OnPermissionCallback?) {
        // 如果有在申请权限直接不处理该请求
        if (isRequesting) {
            return
        }

        requesting = true
        val title = ResourcesUtils.getString(R.string.permission_album_tips_title)
        val description = ResourcesUtils.getString(R.string.permission_album_tips_message)
        showTipsLayer(title, description)

        // The album request asks for WRITE_EXTERNAL_STORAGE, the same permission
        // hasAlbumPermission checks.
        permissions.newRequest()
            .permission("android.permission.WRITE_EXTERNAL_STORAGE")
            .request(PermissionHelperAlbumCallback(onPermissionCallback, this))
        saveRequestTime("album")
    }

    override fun hasAlbumPermission(): Boolean {
        if (BaseActivity.isActivityInvalid(activity)) {
            return false
        }

        return XXPermissions.isGranted(activity, "android.permission.WRITE_EXTERNAL_STORAGE")
    }

    /**
     * Same guard and tips flow as the camera request, but no request time is saved.
     */
    override fun requestPhonePermission(onPermissionCallback: OnPermissionCallback?) {
        // 如果有在申请权限直接不处理该请求
        if (isRequesting) {
            return
        }

        requesting = true
        val title = ResourcesUtils.getString(R.string.permission_phone_tips_title)
        val description = ResourcesUtils.getString(R.string.permission_phone_tips_message)
        showTipsLayer(title, description)

        // PermissionHelperPhoneCallback shows no dialog on denial; it only forwards the result and
        // clears requesting.
        permissions.newRequest()
            .permission("android.permission.READ_PHONE_STATE")
            .request(PermissionHelperPhoneCallback(onPermissionCallback, this))
    }

    /**
     * There is no requesting guard and no tips layer here, so this can run while another request
     * is pending; its callback's dismissTipsLayer then clears requesting and hides that other
     * request's layer.
     */
    override fun requestStoragePermission(onPermissionCallback: OnPermissionCallback?) {
        permissions.newRequest()
            .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
            .request(PermissionHelperStorageCallback(onPermissionCallback, this))
    }
}
