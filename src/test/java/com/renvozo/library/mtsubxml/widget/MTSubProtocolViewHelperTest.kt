/*
 * Tests MTSubProtocolViewHelper.applyProtocolText, which writes a product's agreement text into a
 * TextView. With show_flag on, the protocol words appear with one ClickableSpan, and clicking it
 * passes the check box's protocol_type to the callback. With show_flag off the view stays empty.
 * The second test turns question_mark_flag on and checks the character right after the text.
 */
package com.renvozo.library.mtsubxml.widget

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsub.bean.ProductListData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MTSubProtocolViewHelperTest {

    /**
     * link_words appears inside protocol_words, and protocol_type 2 is the value the span's click
     * must pass to the callback.
     */
    private fun product(showBox: Boolean) = ProductListData.ListData(product_id = "p1").apply {
        check_box = ProductListData.CheckBoxInfo(
            show_flag = showBox, link_words = "VIP Agreement",
            protocol_words = "I agree to the VIP Agreement", protocol_type = 2
        )
    }

    @Test
    fun agreementLinkOpensTheProtocolOfItsTypeAndNoBoxNoText() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val view = TextView(activity)
        val clicked = ArrayList<Int>()
        val callback = object : MTSubProtocolViewHelper.MTSubProtocolCallback {
            override fun onProtocolClick(protocolType: Int) { clicked.add(protocolType) }
        }
        MTSubProtocolViewHelper.applyProtocolText(product(true), view, 0, activity, callback)
        assertEquals("I agree to the VIP Agreement", view.text.toString())
        // Exactly one clickable span is expected over the whole text.
        val spans = (view.text as Spanned).getSpans(0, view.text.length, ClickableSpan::class.java)
        assertEquals(1, spans.size)
        // The span is clicked directly, and the callback must receive 2.
        spans[0].onClick(view)
        assertEquals(listOf(2), clicked)

        val hidden = TextView(activity)
        MTSubProtocolViewHelper.applyProtocolText(product(false), hidden, 0, activity, callback)
        assertTrue(hidden.text.isEmpty())
    }

    @Test
    fun questionMarkAfterALinkAtTheEndIsNotPartOfTheLink() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val view = TextView(activity)
        val callback = object : MTSubProtocolViewHelper.MTSubProtocolCallback {
            override fun onProtocolClick(protocolType: Int) {}
        }
        MTSubProtocolViewHelper.applyProtocolText(product(true).apply { check_box.question_mark_flag = true }, view, 0, activity, callback)
        val text = view.text as Spanned
        // The text has 28 characters, so the question-mark character sits at index 28. Exactly one
        // clickable span must cover the range [28, 29).
        val iconStart = "I agree to the VIP Agreement".length
        assertEquals(1, text.getSpans(iconStart, iconStart + 1, ClickableSpan::class.java).size)
    }
}
