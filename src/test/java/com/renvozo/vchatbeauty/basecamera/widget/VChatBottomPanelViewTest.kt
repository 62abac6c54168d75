/*
 * Robolectric tests of the bottom beauty panel. A panel is created in a FragmentActivity and
 * shown, and its texture-suit RecyclerView is polled until 22 entries arrive; rows are then tapped
 * after a forced measure and layout. The callback object counts how often a processor is requested
 * and how often the subscription opens, and these counters show whether a suit was applied. The
 * static click throttle is reset before each test. In the last test, Room work runs off the main
 * thread and is awaited with get().
 */
package com.renvozo.vchatbeauty.basecamera.widget

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.vchatbeauty.camera.mtee.MTEEProcessor
import com.renvozo.vchatbeauty.basecamera.R
import com.renvozo.vchatbeauty.basecamera.adapter.VChatTextureSuitAdapter
import com.renvozo.vchatbeauty.basecamera.model.VChatTextureSuitModel
import com.renvozo.vchatbeauty.room.vip.bean.IPayBean
import com.renvozo.vchatbeauty.subscribe.model.MTSubDataModel
import com.renvozo.vchatbeauty.basecamera.widget.beautypanel.VChatBottomPanelView
import com.renvozo.vchatbeauty.basecamera.widget.beautypanel.callback.VChatBottomPanelCallBack
import com.renvozo.vchatbeauty.room.VChatDB
import com.renvozo.vchatbeauty.utils.sp.FrameworkSpManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.Executors

/** The beauty panel lists the texture suits from Room; choosing one remembers it and applies it. */
@RunWith(RobolectricTestRunner::class)
class VChatBottomPanelViewTest {

    /**
     * A count of 1 after one choice, and no increase after a refused one, is how the tests tell
     * that a suit was applied.
     */
    private var processorAsked = 0
    private var subscribeOpened = 0

    private val callback = object : VChatBottomPanelCallBack {
        override fun showBottomPanleViewSilently(enable: Boolean) {}
        override fun openSubscribe() {
            subscribeOpened++
        }
        override fun getMTEEProcessor(): MTEEProcessor? {
            processorAsked++
            return null
        }
    }

    /**
     * Polls for up to 5 s, idling the main looper every 10 ms so that results posted back to it
     * are delivered. On timeout it returns without error, and the assertions that follow fail
     * instead.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @org.junit.Before
    fun setUp() {
        // The click throttle is static: another test's clicks (or blocked span) are not this one's.
        for (name in listOf("lastClickTime", "noClickFrom", "noClickUntil")) {
            com.renvozo.library.util.ui.ClickThrottle::class.java.getDeclaredField(name)
                .apply { isAccessible = true }.setLong(null, Long.MIN_VALUE / 2)
        }
    }

    @Test
    fun listsTheStoredSuitsAndRemembersAndAppliesTheChosenOne() {
        FrameworkSpManager.VChatApp.isNeedUpdateTextureDB = true
        // The stored current suit starts as Z0000, so the later tap on another row is a real
        // change.
        FrameworkSpManager.VChatCamera.currentTextureSuitId = "Z0000"
        VChatTextureSuitModel.clearTextureSuits()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val container = FrameLayout(activity)
        activity.setContentView(container)

        val panel = VChatBottomPanelView.create(0, activity, container, callback)!!
        panel.showPanel(true)
        val list = panel.rootView.findViewById<RecyclerView>(R.id.rv_texture_suit)
        waitFor { (list.adapter?.itemCount ?: 0) == 22 }
        assertEquals(View.VISIBLE, panel.rootView.visibility)
        // The "none" entry and the 21 stored suits.
        assertEquals(22, list.adapter!!.itemCount)

        container.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        container.layout(0, 0, 1080, 1920)
        // Advances the main looper by one second so that tasks posted during setup and layout run
        // before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Position 3 is the third stored suit, because position 0 is the "none" entry; the test
        // expects its material id to be Z0002.
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()

        assertEquals("Z0002", VChatTextureSuitModel.selectedBean?.materialId)
        assertEquals("Z0002", FrameworkSpManager.VChatCamera.currentTextureSuitId)
        // Exactly one processor request shows the choice was applied once.
        assertEquals(1, processorAsked)

        // A charge suit, for a user without VIP: the subscription opens and the suit is not applied.
        MTSubDataModel.reset()
        (list.adapter as VChatTextureSuitAdapter).getItem(4)!!.payType = IPayBean.MATERIAL_PAY_TYPE_CHARGE
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        list.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        assertEquals(1, subscribeOpened)
        // Both the selection and the processor count stay as they were after the first tap.
        assertEquals("Z0002", VChatTextureSuitModel.selectedBean?.materialId)
        assertEquals(1, processorAsked)
    }

    @Test
    fun aTapOnASuitBeingRemovedIsIgnored() {
        FrameworkSpManager.VChatApp.isNeedUpdateTextureDB = true
        VChatTextureSuitModel.clearTextureSuits()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val container = FrameLayout(activity)
        activity.setContentView(container)
        val panel = VChatBottomPanelView.create(0, activity, container, callback)!!
        panel.showPanel(true)
        val list = panel.rootView.findViewById<RecyclerView>(R.id.rv_texture_suit)
        waitFor { (list.adapter?.itemCount ?: 0) == 22 }
        container.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        container.layout(0, 0, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The row view is taken before the removal, so the later tap comes from a view whose suit
        // is no longer at that adapter position.
        val row = list.findViewHolderForAdapterPosition(3)!!.itemView
        (list.adapter as VChatTextureSuitAdapter).removeItem(3)
        row.performClick()
        // No processor request means the stale tap applied nothing.
        assertEquals(0, processorAsked)
    }

    @Test
    fun writingAChangedSuitKeepsTheOtherStoredSuits() {
        // Database access runs on a worker thread, and get() waits for it, rethrowing any
        // assertion failure from inside.
        Executors.newSingleThreadExecutor().submit {
            runBlocking {
                FrameworkSpManager.VChatApp.isNeedUpdateTextureDB = true
                VChatTextureSuitModel.clearTextureSuits()
                val suits = VChatTextureSuitModel.loadTextureSuitDatas()!!
                val changed = suits[2]
                changed.curFilterAlpha = 40
                changed.filterRecordAlpha = 40
                // Only the one changed suit is passed in; the checks below show that all 21 stored
                // suits remain after the write.
                VChatTextureSuitModel.updateDataToDataBase(arrayListOf(changed))
                val stored = VChatDB.getInstance().getVChatTextureSuitBeanDao().getAll()
                assertEquals(21, stored.size)
                assertTrue(stored.first { it.materialId == changed.materialId }.filterRecordAlpha == 40)
            }
        }.get()
    }
}
