/*
 * Opens the city picker with a China-only flag and an optional handle code, then taps rows by
 * title, one level per tap. pick takes the last RecyclerView in the body, lays it out at a fixed
 * size so its rows exist, and clicks the row whose title matches. When the picked place has no
 * deeper level, the picker finishes with RESULT_OK and the place as a serializable extra. Only
 * with a handle code does the result also carry a JavaScript string that names that handler.
 */
package com.renvozo.library.account

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.account.city.activity.AccountSdkChooseCityActivity
import com.renvozo.library.account.city.util.AccountSdkPlace
import com.renvozo.library.application.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The region picker walks country, province, city and county; the place goes back with the page's script. */
@RunWith(RobolectricTestRunner::class)
class AccountRegionPickerTest {

    private fun open(chinaOnly: Boolean, handleCode: String?): Activity {
        // handleCode is passed by name; null leaves the script out of the result.
        val intent = AccountSdkChooseCityActivity.buildIntent(BaseApplication.getApplication(), chinaOnly, handleCode = handleCode)
        val picker = Robolectric.buildActivity(AccountSdkChooseCityActivity::class.java, intent).setup().get()
        // Runs the posted work so the first level is on screen before pick looks for rows.
        shadowOf(Looper.getMainLooper()).idle()
        return picker
    }

    private fun pick(picker: Activity, name: String) {
        val body = picker.findViewById<ViewGroup>(R.id.lly_body)
        // The test takes the last list in the body as the level the latest tap showed.
        val list = (0 until body.childCount).map { body.getChildAt(it) }.filterIsInstance<RecyclerView>().last()
        // A list that has not been measured and laid out has no child views to search; rows below
        // the 1280-pixel height are not found either.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1280)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvw_item_title).text == name }
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aCountyIsPickedLevelByLevel() {
        // Four levels are picked: China, Guangdong Province, Shenzhen City and Nanshan District.
        val picker = open(false, "onPlace")
        pick(picker, "中国")
        pick(picker, "广东省")
        pick(picker, "深圳市")
        pick(picker, "南山区")

        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val place = shadowOf(picker).resultIntent.getSerializableExtra("place") as AccountSdkPlace
        assertEquals(listOf("中国", "广东省", "深圳市", "南山区"), listOf(place.country!!.name, place.province!!.name, place.city!!.name, place.county!!.name))
        val script = shadowOf(picker).resultIntent.getStringExtra("js_script")!!
        // The script calls WebviewJsBridge.postMessage with the handle code given at open as the
        // handler.
        assertTrue(script, script.startsWith("javascript:WebviewJsBridge.postMessage({handler: onPlace,data: {"))
        // The data holds the county's code and the city's name as strings.
        assertTrue(script, script.contains("\"county\":\"440305\"") && script.contains("\"cityStr\":\"深圳市\""))
    }

    @Test
    fun aPlaceWithoutDeeperLevelsEndsThePick() {
        // A country without provinces: only the country, and no script without a handle code.
        val abroad = open(false, null)
        // Japan has no provinces, so one tap ends the pick.
        pick(abroad, "日本")
        val place = shadowOf(abroad).resultIntent.getSerializableExtra("place") as AccountSdkPlace
        assertEquals("日本", place.country!!.name)
        assertNull(place.province)
        assertNull(shadowOf(abroad).resultIntent.getStringExtra("js_script"))

        // China only starts at the provinces; a city without counties ends with China kept as the country.
        val china = open(true, "cb")
        // With chinaOnly the first list shows provinces, so the first tap is Guangdong Province.
        pick(china, "广东省")
        pick(china, "珠海市")
        val city = shadowOf(china).resultIntent.getSerializableExtra("place") as AccountSdkPlace
        assertEquals(listOf("中国", "广东省", "珠海市"), listOf(city.country!!.name, city.province!!.name, city.city!!.name))
        // Zhuhai City has no counties, so the pick ends at the city.
        assertNull(city.county)
    }
}
