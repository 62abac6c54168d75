/*
 * Exercises SubscribeNotableModel over the shop_material table of the Room database. The model
 * loads rows, keeps its cached list, and serves later calls from that cache even after the table
 * changes. A posted ShopDataEvent marks the cache stale and clears hasNotable until the next load.
 * An empty result is not kept, so later rows are read without an event. The model is a singleton,
 * so each test empties the table and posts the event first.
 */
package com.renvozo.vchatbeauty.subscribe

import android.os.Looper
import com.renvozo.vchatbeauty.event.ShopDataEvent
import com.renvozo.vchatbeauty.room.VChatDB
import com.renvozo.vchatbeauty.subscribe.model.SubscribeNotableModel
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubscribeNotableModelTest {

    /**
     * A getter, so every use fetches the writable database from the VChatDB instance.
     */
    private val db get() = VChatDB.getInstance().openHelper.writableDatabase

    /**
     * INSERT OR REPLACE lets a second call with the same id rewrite payType. In these asserts,
     * payType 1 reads as a charge bean and 0 as free.
     */
    private fun putMaterial(id: String, payType: Int) = db.execSQL(
        "INSERT OR REPLACE INTO shop_material (materialId, payType, currentDownloadState, newDownloadState, recentUseTime, disable) VALUES (?, ?, 0, 0, 0, 0)",
        arrayOf<Any>(id, payType)
    )

    @Before
    fun clean() {
        db.execSQL("DELETE FROM shop_material")
        // The model is a singleton: mark what an earlier test left as stale.
        EventBus.getDefault().post(ShopDataEvent())
    }

    @Test
    fun paidStateChangeReachesTheModelAfterShopDataEvent() {
        putMaterial("10001", 1)
        // The callback form loads in the background. The loop idles the main looper every 10 ms
        // for up to 5 s so queued work can run, and called stays false if it never does.
        var called = false
        SubscribeNotableModel.loadSubscribeNotable { called = true }
        val until = System.currentTimeMillis() + 5000
        while (!called && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(called)
        assertTrue(SubscribeNotableModel.hasNotable())
        // single() fails unless exactly one row was loaded.
        val paid = runBlocking { SubscribeNotableModel.loadSubscribeNotableList() }.single()
        assertEquals("10001", paid.materialId)
        assertTrue(paid.isChargeBean())

        // The material turns free: until the event the model keeps its cached row.
        putMaterial("10001", 0)
        // The table now says free, but the cached row still reports a charge.
        assertTrue(runBlocking { SubscribeNotableModel.loadSubscribeNotableList() }.single().isChargeBean())
        EventBus.getDefault().post(ShopDataEvent())
        // The event clears hasNotable at once; the next load reads the table again and sets it
        // back.
        assertFalse(SubscribeNotableModel.hasNotable())
        val free = runBlocking { SubscribeNotableModel.loadSubscribeNotableList() }.single()
        assertTrue(free.isFree())
        assertTrue(SubscribeNotableModel.hasNotable())
    }

    @Test
    fun emptyShopReloadsOnEveryCall() {
        // With no rows the load returns an empty list and hasNotable stays false.
        assertTrue(runBlocking { SubscribeNotableModel.loadSubscribeNotableList() }.isEmpty())
        assertFalse(SubscribeNotableModel.hasNotable())
        // Rows stored later are picked up without any event, since an empty list always reloads.
        putMaterial("10002", 1)
        assertEquals("10002", runBlocking { SubscribeNotableModel.loadSubscribeNotableList() }.single().materialId)
        assertTrue(SubscribeNotableModel.hasNotable())
    }
}
