/*
 * Tests ServiceAgreementDialog's callbacks. Agree reports onAgree, after which the dialog
 * dismisses itself and reports onClose. Two taps on close report onClose once. Both tests show the
 * dialog with "about:blank" and wait for it to be dismissed rather than checking right away.
 */
package com.renvozo.library.mtsubxml.widget

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.SubTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceAgreementDialogTest {

    /**
     * Counts each callback, so a duplicate call shows up as 2.
     */
    private class Calls : ServiceAgreementDialog.ServiceAgreementDialogCallback {
        var agreed = 0
        var closed = 0
        override fun onAgree() { agreed++ }
        override fun onClose() { closed++ }
    }

    @Test
    fun agreeIsReportedThenTheDialogClosesItself() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val calls = Calls()
        val dialog = ServiceAgreementDialog(activity, R.style.mtsub_default_theme, "about:blank", emptyMap(), calls)
        dialog.show()
        dialog.findViewById<View>(R.id.mtsub_vip__ll_vip_sub_product_submit)!!.performClick()
        // onAgree is reported right after the click, before the dialog is dismissed.
        assertEquals(1, calls.agreed)
        SubTestSupport.await("close") { !dialog.isShowing }
        assertEquals(1, calls.closed)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun closeTappedTwiceDuringTheExitAnimationClosesOnce() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val calls = Calls()
        val dialog = ServiceAgreementDialog(activity, R.style.mtsub_default_theme, "about:blank", emptyMap(), calls)
        dialog.show()
        val close = dialog.findViewById<View>(R.id.mtsub_vip__iv_vip_sub_close)!!
        close.performClick()
        // The second tap comes while the dialog is still closing from the first.
        close.performClick()
        SubTestSupport.await("close") { !dialog.isShowing }
        // Waits a further 500 ms after the dismissal, so any delayed close from the second tap has
        // run before the count is checked.
        val end = System.currentTimeMillis() + 500
        SubTestSupport.await("the second tap's delay") { System.currentTimeMillis() > end }
        assertEquals(1, calls.closed)
    }
}
