/*
 * Checks how VChatTextureSuitModel fills Room with the built-in texture suits, reads them back
 * unchanged in the same language and rebuilds them after a language change. Each load is preceded
 * by clearTextureSuits so that no in-memory copy is reused.
 */
package com.renvozo.vchatbeauty.basecamera.model

import com.renvozo.library.util.app.ResourcesUtils
import com.renvozo.vchatbeauty.R
import com.renvozo.vchatbeauty.room.VChatDB
import com.renvozo.vchatbeauty.utils.sp.FrameworkSpManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class VChatTextureSuitModelTest {

    // Room refuses the main thread.
    private fun offMain(block: suspend () -> Unit) =
        Executors.newSingleThreadExecutor().submit { runBlocking { block() } }.get().let { }

    @Test
    fun buildsTheInlineSuitsIntoRoomAndRebuildsThemOnALanguageChange() = offMain {
        val dao = VChatDB.getInstance().getVChatTextureSuitBeanDao()
        FrameworkSpManager.VChatApp.isNeedUpdateTextureDB = true
        VChatTextureSuitModel.clearTextureSuits()

        val first = VChatTextureSuitModel.loadTextureSuitDatas()!!
        // 21 built-in suits, and the "none" entry in front of them in memory only.
        assertEquals(22, first.size)
        assertTrue(first[0].isOriginal)
        assertEquals(21, dao.getAll().size)
        assertEquals("Z0000", VChatTextureSuitModel.selectedBean?.materialId)
        assertFalse(FrameworkSpManager.VChatApp.isNeedUpdateTextureDB)

        // In the same language the stored suits are read back as stored.
        val stored = dao.getAll()
        stored[1].name = "renamed"
        dao.replaceAll(stored)
        VChatTextureSuitModel.clearTextureSuits()
        // Index 2 in memory is stored index 1, because the "none" entry sits in front only in
        // memory.
        assertEquals("renamed", VChatTextureSuitModel.loadTextureSuitDatas()!![2].name)

        // After a language change they are built again.
        FrameworkSpManager.VChatApp.lastTextureLanguage = "xx"
        VChatTextureSuitModel.clearTextureSuits()
        val rebuilt = VChatTextureSuitModel.loadTextureSuitDatas()!!
        assertEquals(ResourcesUtils.getString(R.string.inline_texture_1), rebuilt[2].name)
        // The rebuilt name has replaced "renamed" in Room too, not only in memory.
        assertEquals(ResourcesUtils.getString(R.string.inline_texture_1), dao.getAll()[1].name)
    }
}
