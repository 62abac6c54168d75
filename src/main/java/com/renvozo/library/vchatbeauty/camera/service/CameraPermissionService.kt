/*
 * Reacts to the camera being blocked by security programs. Denial callbacks from the node hub are
 * posted to the UI thread, where the service records the new status and asks the activity's
 * PermissionCallback to show the camera dialog. The status makes each kind of denial show the
 * dialog only when it differs from the previous one. The activity is held through a WeakReference,
 * which is never set when the constructor receives null.
 */
package com.renvozo.library.vchatbeauty.camera.service

import android.app.Activity
import androidx.annotation.IntDef
import com.renvozo.library.media.camera.common.SecurityProgram
import com.renvozo.library.media.camera.nodes.NodesServer
import com.renvozo.library.media.camera.nodes.observer.HubNodesCameraPermissionDeniedObserver
import com.renvozo.library.util.Debug.Debug
import com.renvozo.vchatbeauty.callback.PermissionCallback
import com.renvozo.vchatbeauty.utils.UIHelper
import java.lang.ref.WeakReference

class CameraPermissionService(activity: Activity?) : HubNodesCameraPermissionDeniedObserver {

    @CameraPermissionStatus
    private var status: Int = ICameraStatusCallback.STATUS_INIT

    /**
     * When this is null or its activity has been collected, from() receives null. The safe call
     * below then skips the dialog whenever from() returns null.
     */
    private var activityRef: WeakReference<Activity>? = null

    init {
        if (activity != null) {
            activityRef = WeakReference(activity)
        }
    }

    override fun bindServer(server: NodesServer) {}

    override fun onUnknownSecurityProgramDenied() {
        // Both handlers run only through runOnUiThread, so status is read and written on the UI
        // thread.
        UIHelper.runOnUiThread { handleUnknownSecurityProgramDenied(this) }
    }

    override fun onSecurityProgramDenied(list: List<SecurityProgram>) {
        UIHelper.runOnUiThread { handleSecurityProgramDenied(this) }
    }

    companion object {

        private fun handleUnknownSecurityProgramDenied(service: CameraPermissionService) {
            Debug.debug("CameraPermissionService", "onCameraPermissionDeniedByUnknownSecurityPrograms")
            // A repeat of the same denial returns early. Two unknown denials in a row show one
            // dialog, while unknown, known, unknown shows three.
            if (service.status == ICameraStatusCallback.STATUS_DENIED_BY_UNKNOWN_SECURITY) {
                return
            }
            service.status = ICameraStatusCallback.STATUS_DENIED_BY_UNKNOWN_SECURITY
            val callback =
                PermissionCallback.from(service.activityRef?.get())
            callback?.showCameraDialog()
        }

        private fun handleSecurityProgramDenied(service: CameraPermissionService) {
            Debug.debug("CameraPermissionService", "onCameraPermissionDeniedBySecurityPrograms")
            if (service.status == ICameraStatusCallback.STATUS_DENIED_BY_SECURITY) {
                return
            }
            service.status = ICameraStatusCallback.STATUS_DENIED_BY_SECURITY
            val callback =
                PermissionCallback.from(service.activityRef?.get())
            callback?.showCameraDialog()
        }
    }

    interface ICameraStatusCallback {
        companion object {
            const val STATUS_INIT = 1
            const val STATUS_DENIED_BY_SECURITY = 2
            const val STATUS_DENIED_BY_UNKNOWN_SECURITY = 3
        }
    }

    /**
     * Limits status to the three constants for lint checks. SOURCE retention means nothing is
     * checked at runtime.
     */
    @IntDef(
        ICameraStatusCallback.STATUS_INIT,
        ICameraStatusCallback.STATUS_DENIED_BY_SECURITY,
        ICameraStatusCallback.STATUS_DENIED_BY_UNKNOWN_SECURITY
    )
    @Retention(AnnotationRetention.SOURCE)
    annotation class CameraPermissionStatus
}
