/*
 * Checks WebViewActivity as launched by WebViewActivity.start from another screen. It hosts a
 * WebViewFragment in content_frame showing the given URL. Its menu copies that URL, opens it in a
 * browser or closes the page. WebViewData of type 1 puts the URL in the toolbar title and is
 * consumed once.
 */
package com.renvozo.vchatbeauty.webview

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.renvozo.vchatbeauty.framework.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    // Screens start it from themselves.
    private val caller by lazy { Robolectric.buildActivity(android.app.Activity::class.java).setup().get() }

    /**
     * Runs the start call, takes the intent the caller fired, and builds WebViewActivity from it,
     * since Robolectric only records started intents.
     */
    private fun startedBy(start: () -> Unit): WebViewActivity {
        start()
        val intent = shadowOf(caller).nextStartedActivity
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
    }

    @Test
    fun hostsTheWebContainerAndItsMenuActsOnTheShownPage() {
        val url = "https://h5.example/help"
        val activity = startedBy { WebViewActivity.start(caller, url) }
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.content_frame) as WebViewFragment
        assertEquals(url, fragment.currentUrl)

        // Copy puts the shown URL on the clipboard as the first item of the primary clip.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.menu_copy))
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(url, clipboard.primaryClip!!.getItemAt(0).text.toString())

        // Open fires an ACTION_VIEW intent whose data is the shown URL.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.menu_open))
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(url, opened.dataString)

        activity.onOptionsItemSelected(RoboMenuItem(R.id.menu_close))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pageDataOfTypeOneGetsTheDarkTitleBarWithItsUrl() {
        val url = "https://h5.example/shop"
        val activity = startedBy { WebViewActivity.start(caller, url, WebViewData(url).apply { type = 1 }) }
        // With type 1 the toolbar title is the page's URL.
        assertEquals(url, activity.findViewById<TextView>(R.id.tv_vchat_web_view_toolbar_title).text.toString())
        // The data is handed over once.
        assertEquals(null, WebViewData.currentData)
    }
}
