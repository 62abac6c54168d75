/*
 * Tests the looping banner. CBPageAdapter with looping on reports three times the page count, maps
 * an adapter position back to a page by position modulo page count, takes the view type from the
 * bean's type, and hands the clicked bean to its listener. CBLoopScaleHelper attached to a
 * CBLoopViewPager starts at its initialPosition and reports the real page index through
 * onPageSelected when the position changes. Pages are plain TextViews bound to a name, so the
 * shown text tells which page a position holds.
 */
package com.renvozo.vchatbeauty.widget

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.vchatbeauty.bean.BannerBean
import com.renvozo.vchatbeauty.widget.banner.adapter.CBPageAdapter
import com.renvozo.vchatbeauty.widget.banner.adapter.CBPageAdapterHelper
import com.renvozo.vchatbeauty.widget.banner.helper.CBLoopScaleHelper
import com.renvozo.vchatbeauty.widget.banner.holder.CBViewHolderCreator
import com.renvozo.vchatbeauty.widget.banner.holder.Holder
import com.renvozo.vchatbeauty.widget.banner.listener.OnItemClickListener
import com.renvozo.vchatbeauty.widget.banner.listener.OnPageChangeListener
import com.renvozo.vchatbeauty.widget.banner.view.CBLoopViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BannerPagingTest {

    /**
     * The type is passed to BannerBean; page "b" uses 2, which the view type assert expects back.
     */
    class Page(val name: String, type: Int = 0) : BannerBean(type)

    class PageHolder(view: TextView) : Holder<Page>(view) {
        override fun bindData(context: Context?, data: Page) {
            (itemView as TextView).text = data.name
        }
    }

    /**
     * Each holder's TextView fills the pager, so one page takes the whole width.
     */
    private val creator = object : CBViewHolderCreator<Page> {
        override fun createHolder(parent: ViewGroup, viewType: Int, helper: CBPageAdapterHelper): Holder<Page> =
            PageHolder(TextView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            })
    }

    private val pages = listOf(Page("a"), Page("b", 2), Page("c"), Page("d"))
    /**
     * Real indices passed to onPageSelected, in order.
     */
    private val selected = ArrayList<Int>()

    /**
     * Advances the main looper by 2000 ms so layout and any scroll finish before asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))

    /** The banner opens on the middle copy of its pages and pages by real index. */
    @Test
    fun bannerPagesThroughItsItems() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pager = CBLoopViewPager(activity)
        pager.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        val adapter = CBPageAdapter(creator, pager, pages, true)
        pager.adapter = adapter
        val helper = CBLoopScaleHelper()
        // With 4 pages looped into 12 positions, 4 is the first position of the middle copy and
        // maps to page 0.
        helper.initialPosition = pages.size
        helper.setPageChangeListener(object : OnPageChangeListener {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {}
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {}
            override fun onPageSelected(index: Int) {
                selected.add(index)
            }
        })
        helper.attachToViewPager(pager)
        // A fixed 1000 x 400 size gives the pager room to lay out a page.
        activity.setContentView(pager, ViewGroup.LayoutParams(1000, 400))
        idle()
        // The initial position is reported once, as 4 mod 4 = 0.
        assertEquals(listOf(0), selected)
        assertEquals(4, helper.getCurrentPosition())

        // Position 6 maps to page 6 mod 4 = 2, which is "c", so 2 is appended to the selections.
        helper.setCurrentItem(6, false)
        idle()
        assertEquals(listOf(0, 2), selected)
        assertEquals(6, helper.getCurrentPosition())
        assertEquals("c", (pager.layoutManager!!.findViewByPosition(6) as TextView).text)
    }

    /** Looping triples the count; adapter positions map back by modulo; clicks hand on the bean. */
    @Test
    fun adapterMapsPositionsToRealItems() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val parent = CBLoopViewPager(activity).apply { layoutManager = LinearLayoutManager(activity) }
        val loop = CBPageAdapter(creator, null, pages, true)
        // Looping gives 3 x 4 = 12 positions; without looping the count is 4, and an empty list
        // gives 0.
        assertEquals(12, loop.itemCount)
        assertEquals(4, CBPageAdapter(creator, null, pages, false).itemCount)
        assertEquals(0, CBPageAdapter(creator, null, emptyList<Page>(), true).itemCount)
        // Position 5 maps to 5 mod 4 = 1, page "b", whose type is 2.
        assertEquals(2, loop.getItemViewType(5))

        var clicked: BannerBean? = null
        loop.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(bean: BannerBean?) {
                clicked = bean
            }
        })
        val holder = loop.onCreateViewHolder(parent, 0)
        // Position 9 maps to 9 mod 4 = 1, so the holder shows "b".
        loop.onBindViewHolder(holder, 9)
        assertEquals("b", (holder.itemView as TextView).text)
        holder.itemView.performClick()
        // The click hands on the same bean instance from the list, not a copy.
        assertSame(pages[1], clicked)
    }
}
