/*
 * Checks how VipSubProductAdapter selects products. Of two products the second is preferred, and
 * the adapter reports it when the list is laid out; a click on the first product then moves the
 * selection there. The RecyclerView is measured and laid out by hand so its child views exist for
 * findViewById and performClick.
 */
package com.renvozo.library.mtsubxml.ui.product

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.mtsub.bean.ProductListData
import com.renvozo.library.mtsubxml.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VipSubProductAdapterTest {

    /**
     * Builds a product whose price and original price are equal, in CNY with "¥".
     */
    private fun product(id: String, price: Long, preferred: Int) = ProductListData.ListData(
        product_id = id, product_name = "Plan $id", preferred = preferred,
        product_price = ProductListData.ProductPrice(price = price, original_price = price, money_unit = "CNY", money_symbol = "¥")
    )

    @Test
    fun preferredProductIsSelectedFirstAndAClickMovesTheSelection() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The item layouts are inflated under the SDK's default theme.
        activity.setTheme(R.style.mtsub_default_theme)
        val recycler = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false) }
        activity.setContentView(recycler)
        val selected = ArrayList<String>()
        val adapter = VipSubProductAdapter(object : OnVipSubProductAdapterListener {
            override fun onProductSelected(product: ProductListData.ListData, position: Int) {
                selected.add("${product.product_id}@$position")
            }
        }, recycler, false)
        recycler.adapter = adapter
        // "y1" has preferred 1 and sits at position 1, so the first reported selection is "y1@1".
        adapter.updateProducts(ProductListData(listOf(product("m1", 1800, 0), product("y1", 16800, 1))))
        recycler.measure(2000, 800)
        recycler.layout(0, 0, 2000, 800)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("y1@1"), selected)
        // The first item's price of 1800 appears as "¥18".
        assertEquals("¥18", recycler.getChildAt(0).findViewById<TextView>(R.id.mtsub_vip__tv_vip_sub_product_total_price)!!.text.toString())

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600)) // past the click throttle
        recycler.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The click on position 0 adds "m1@0" as the newest selection.
        assertEquals("m1@0", selected.last())
    }
}
