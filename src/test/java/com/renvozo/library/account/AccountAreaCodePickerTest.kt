/*
 * A Robolectric test of AccountSdkMobilePhoneCodeActivity. Typing "852" in the search box must
 * drop other codes such as "+86" from the list. Clicking the "+852" row must then finish with
 * RESULT_OK, the picked bean in the result intent and the static selectedMobileCode set. find
 * looks up rows in the laid-out view tree by their text.
 */
package com.renvozo.library.account

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.renvozo.library.account.city.activity.AccountSdkMobilePhoneCodeActivity
import com.renvozo.library.account.city.util.AccountSdkMobileCodeBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The area-code picker filters the list by the search text and hands back the code picked. */
@RunWith(RobolectricTestRunner::class)
class AccountAreaCodePickerTest {

    /**
     * Depth-first search for the first TextView whose text equals the string exactly, so "+86"
     * does not match "+852"; returns null when no view matches.
     */
    private fun find(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                find(view.getChildAt(i), text)?.let { return it }
            }
        }
        return null
    }

    @Test
    fun searchAndPickACode() {
        val picker = Robolectric.buildActivity(AccountSdkMobilePhoneCodeActivity::class.java).setup().get()
        val list = picker.findViewById<View>(R.id.recycler_view)
        picker.findViewById<EditText>(R.id.edt_search_mobile_code).setText("852")
        shadowOf(Looper.getMainLooper()).idle()
        // The list is measured and laid out by hand at 720 by 1280 so it creates its row views;
        // without this, find would see no rows.
        list.measure(
            View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY)
        )
        list.layout(0, 0, 720, 1280)
        // Only the matching code is left.
        assertNull(find(list, "+86"))
        var row: View = find(list, "+852")!!
        // The matched text view itself has no click listener, so the walk climbs to the nearest
        // ancestor that has one, the row, and stops at the root.
        while (!row.hasOnClickListeners() && row.parent is View) row = row.parent as View
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val bean = shadowOf(picker).resultIntent.getSerializableExtra("MOBILE_CODE_BEAN") as AccountSdkMobileCodeBean
        assertEquals("852", bean.code)
        assertEquals("852", AccountSdkMobilePhoneCodeActivity.selectedMobileCode)
        assertNotNull(bean.name)
        // The static is cleared so this pick does not leak into later tests in the same process.
        AccountSdkMobilePhoneCodeActivity.selectedMobileCode = null
    }
}
