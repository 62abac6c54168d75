/*
 * Exercises the VChatDB singleton's user and texture-suit DAOs on a worker thread. Users are
 * inserted, found by name and deleted. Suits are put through replaceAll, which drops earlier rows
 * and returns the new ones sorted by index. The compat getters are checked both for a value that
 * was set and for the default.
 */
package com.renvozo.vchatbeauty.room

import com.renvozo.vchatbeauty.room.entity.User
import com.renvozo.vchatbeauty.room.entity.VChatTextureSuitBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.concurrent.Executors
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VChatDBTest {

    // Room refuses the main thread.
    private fun offMain(block: () -> Unit) = Executors.newSingleThreadExecutor().submit(block).get().let { }

    @Test
    fun userRoundTripAndSuitReplaceKeepOnlyTheNewRowsInOrder() = offMain {
        val users = VChatDB.getInstance().getUserDao()
        users.insertAll(User(1, "first1", "last1"), User(2, "first2", "last2"))
        val found = users.findByName("first2", "last2")
        // The assertion relies on User equality by field values.
        assertEquals(User(2, "first2", "last2"), found)
        users.delete(found)
        assertNull(users.findByName("first2", "last2"))

        val dao = VChatDB.getInstance().getVChatTextureSuitBeanDao()
        fun suit(id: String, index: Int) = VChatTextureSuitBean().also { it.materialId = id; it.index = index; it.filterRecordAlpha = 40 }
        dao.replaceAll(listOf(suit("a", 2), suit("b", 1)))
        // Row a is gone although the second list does not name it, and b's new index 0 puts it
        // before c.
        dao.replaceAll(listOf(suit("c", 1), suit("b", 0)))
        val all = dao.getAll()
        assertEquals(listOf("b", "c"), all.map { it.materialId })
        assertEquals(40, all[0].getFilterRecordAlphaCompat())
        // The makeup total alpha was never set, and the compat getter yields 100.
        assertEquals(100, all[0].getMakeupRecordTotalAlphaCompat())
    }
}
