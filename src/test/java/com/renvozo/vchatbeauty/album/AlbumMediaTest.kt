/*
 * Checks that AlbumMedia's equals and hashCode treat two objects with the same Uri as one item,
 * even when a numeric field differs (1000 vs 2000) and canPlay is changed after the first object
 * is already in a HashSet.
 */
package com.renvozo.vchatbeauty.album

import android.net.Uri
import com.renvozo.vchatbeauty.data.bean.album.AlbumMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AlbumMediaTest {

    private val uri = Uri.parse("content://media/external/images/media/7")

    /** Items are one media by their Uri: a set finds the same picture read again, or marked unplayable. */
    @Test
    fun theSameUriIsOneItemInASet() {
        val picked = AlbumMedia(1L, "Camera", 7L, "a.jpg", "/sdcard/DCIM/a.jpg", uri, 1000L, "image/jpeg", 640, 480)
        val reread = AlbumMedia(1L, "Camera", 7L, "a.jpg", "/sdcard/DCIM/a.jpg", uri, 2000L, "image/jpeg", 640, 480)
        val set = hashSetOf(picked)
        // If canPlay fed hashCode, this change would strand the stored entry; contains finding it
        // shows it does not.
        picked.canPlay = false
        assertTrue(set.contains(picked))
        assertTrue(set.contains(reread))
        set.add(reread)
        assertEquals(1, set.size)
    }
}
