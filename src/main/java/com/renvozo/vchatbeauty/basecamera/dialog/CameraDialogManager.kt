package com.renvozo.vchatbeauty.basecamera.dialog

import android.app.Activity
import android.app.Dialog
import com.renvozo.vchatbeauty.home.dialog.ChainDialogCallback
import com.renvozo.vchatbeauty.library.baseapp.base.BaseActivity

/**
 * The dialogs of the camera screen, shown as a chain: one at a time, the next when the one before
 * closes. Each closed dialog is reported to the chain callback, and the end of the chain after the
 * last one.
 */
class CameraDialogManager(
    private val activity: Activity,
    private val chainDialogCallback: ChainDialogCallback? = null
) {
    companion object {
        private var pendingCount = 0

        /** True when no chain has dialogs left to show. */
        @JvmStatic
        fun isChainFinished(): Boolean = pendingCount == 0
    }

    private val queue = ArrayDeque<Dialog>()
    private var showing: Dialog? = null
    private var chainIndex = 0

    /** Adds dialog to the chain; it shows now when no other dialog is showing. */
    fun showDialog(dialog: Dialog) {
        queue.addLast(dialog)
        pendingCount++
        if (showing == null) {
            showNext()
        }
    }

    private fun showNext() {
        if (BaseActivity.isActivityInvalid(activity)) {
            return
        }
        val dialog = queue.removeFirstOrNull() ?: return
        showing = dialog
        val index = chainIndex++
        dialog.setOnDismissListener {
            showing = null
            pendingCount--
            chainDialogCallback?.onChainDialogResult(true, index)
            if (queue.isEmpty()) {
                chainDialogCallback?.onChainDialogComplete()
            } else {
                showNext()
            }
        }
        dialog.show()
    }

    fun hasDialogShowing(activity: Activity?): Boolean {
        return activity === this.activity && showing?.isShowing == true
    }

    fun dismissDialog() {
        showing?.dismiss()
    }

    /** Closes the showing dialog without going on with the chain. */
    fun release(activity: Activity?) {
        if (activity !== this.activity) {
            return
        }
        showing?.setOnDismissListener(null)
        showing?.dismiss()
        if (showing != null) {
            pendingCount--
        }
        showing = null
    }

    /** Drops the dialogs not shown yet. */
    fun clear() {
        pendingCount -= queue.size
        queue.clear()
    }
}
