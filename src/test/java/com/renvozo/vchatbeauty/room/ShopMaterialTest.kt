/*
 * Follows a ShopMaterial through its download lifecycle without a network. The save path comes
 * from version and id, and the postprocessor fails while the zip is absent and succeeds once a zip
 * holding configuration.plist is written there. After that the material counts as legal, online
 * and charged. Setting state 1 makes it usable; a newer server version makes it updatable, changes
 * its unique key and makes it unusable.
 */
package com.renvozo.vchatbeauty.room

import com.renvozo.vchatbeauty.room.entity.ShopMaterial
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class ShopMaterialTest {

    /**
     * A minimal plist holding one dict that sets albumStyle to 10, written below as the zip's
     * configuration.plist entry.
     */
    private val plist = """<?xml version="1.0" encoding="UTF-8"?>
<plist version="1.0"><array><dict><key>albumStyle</key><integer>10</integer></dict></array></plist>"""

    @Test
    fun downloadedZipIsUnzippedAndItsConfigRead() {
        val material = ShopMaterial("10001").apply {
            // This URL is never fetched; the zip is written straight to the save path.
            zipUrl = "http://127.0.0.1/m.zip"
            currentZipVersion = "1.0"
            newZipVersion = "1.0"
            payType = ShopMaterial.PAY_TYPE_CHARGE
        }
        // The save name joins current version, id and a suffix: "1.0" and "10001" give
        // 1.0_10001_SM.zip.
        assertTrue(material.absoluteSavePath.endsWith("1.0_10001_SM.zip"))
        assertFalse(material.isFileLegal())
        // Before its zip is there the postprocessor fails.
        assertFalse(material.getPostprocessor().process())

        ZipOutputStream(File(material.absoluteSavePath).outputStream()).use {
            it.putNextEntry(ZipEntry("configuration.plist"))
            it.write(plist.toByteArray())
            it.closeEntry()
        }
        assertTrue(material.getPostprocessor().process())
        assertTrue(material.isFileLegal())
        assertTrue(material.isOnline)
        assertTrue(material.isChargeBean())

        material.downloadState = 1
        assertTrue(material.canUse())
        // A newer zip on the server makes it updatable: the new version gets its own paths.
        material.newZipVersion = "1.1"
        assertTrue(material.isUpdatable())
        // The key now carries the new version: SM_1.1_10001.
        assertEquals("SM_1.1_10001", material.uniqueKey)
        assertFalse(material.canUse())
    }
}
