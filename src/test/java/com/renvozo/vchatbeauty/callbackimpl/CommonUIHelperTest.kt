/*
 * Checks that a screen offering CommonUICallback through InterfaceImplProvider hands out one
 * shared helper. It also checks the helper's loading spinner, a ProgressBar child of the content
 * frame: it is added once however often showLoading is called, and both hideLoading and refresh
 * remove it.
 */
package com.renvozo.vchatbeauty.callbackimpl

import android.view.ViewGroup
import android.widget.ProgressBar

import com.renvozo.vchatbeauty.callback.CommonUICallback
import com.renvozo.vchatbeauty.callback.InterfaceImplProvider
import com.renvozo.vchatbeauty.library.baseapp.base.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommonUIHelperTest {

    /**
     * Test screen that answers lookups for CommonUICallback with its helper and returns null for
     * every other interface, so CommonUICallback.from can reach the helper through the activity.
     */
    class HostActivity : BaseActivity(), InterfaceImplProvider {
        /**
         * Built on first use, after which the same instance is returned, which the assertSame
         * below relies on.
         */
        val helper by lazy { CommonUIHelper(this) }

        @Suppress("UNCHECKED_CAST")
        override fun <T> getInterfaceImpl(clazz: Class<T>?): T? =
            if (clazz == CommonUICallback::class.java) helper as T else null
    }

    @Test
    fun loadingIsFoundThroughTheScreenShownOnceAndGoneOnReturn() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // Counts only direct ProgressBar children of the content frame; a spinner nested deeper
        // would not be counted.
        fun spinners() = (0 until content.childCount).count { content.getChildAt(it) is ProgressBar }

        val callback = CommonUICallback.from(activity)
        assertSame(activity.helper, callback)
        // An object that is not a provider yields null instead of a callback.
        assertNull(CommonUICallback.from(Any()))

        callback!!.showLoading()
        // A second show while one spinner is up must not add another.
        callback.showLoading()
        assertEquals(1, spinners())
        callback.hideLoading()
        assertEquals(0, spinners())

        callback.showLoading()
        // refresh also removes a spinner that is showing, without a hideLoading call.
        activity.helper.refresh()
        assertEquals(0, spinners())
    }
}
