/*
 * Shows app toasts through the library toast, either from plain text or from a string resource.
 */
package com.renvozo.vchatbeauty.widget.toast

import com.renvozo.library.util.app.ResourcesUtils
import com.renvozo.library.util.ui.widgets.MTToast as LibraryToast

/**
 * The app's toasts, shown from any thread.
 */
object MTToast {

    fun show(text: String) {
        LibraryToast.show(text)
    }

    fun showText(resId: Int) {
        LibraryToast.show(ResourcesUtils.getString(resId))
    }
}
