/*
 * Checks two helpers. The stream copy must copy every byte, close both ends, and return false when
 * a side is missing or a read throws. Directory deletion must clear nested content and keep the
 * root unless asked to remove it.
 */
package com.renvozo.library.util.io

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class IoUtilsTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun copyStreamCopiesAndClosesBothAndFailsWithoutASide() {
        // Both overridden close methods add to this counter, so a value of 2 shows that copyStream
        // closed the input and the output.
        var closed = 0
        val out = object : ByteArrayOutputStream() {
            override fun close() { closed++ }
        }
        // 20 000 bytes, each set from its index and wrapping past 127, so a dropped or reordered
        // chunk would change the array.
        val input = object : ByteArrayInputStream(ByteArray(20_000) { it.toByte() }) {
            override fun close() { closed++ }
        }
        assertTrue(StreamUtils.copyStream(input, out))
        assertArrayEquals(ByteArray(20_000) { it.toByte() }, out.toByteArray())
        assertEquals(2, closed)
        assertFalse(StreamUtils.copyStream(null, out))
        // A stream whose bulk read throws must make copyStream return false rather than let the
        // IOException escape.
        assertFalse(StreamUtils.copyStream(object : ByteArrayInputStream(ByteArray(1)) {
            override fun read(b: ByteArray): Int = throw IOException("broken")
        }, out))
    }

    @Test
    fun deleteDirectoryEmptiesNestedFoldersAndKeepsTheRootUnlessAsked() {
        val root = folder.newFolder("root")
        val nested = File(root, "a/b").apply { mkdirs() }
        assertTrue(FileUtils.writeStringToFile("x", File(nested, "f.txt").path))
        assertTrue(FileUtils.isFileExist(File(nested, "f.txt").path))

        // With false, everything under root, including the nested a/b tree, is removed but root
        // stays; the later call with true removes root as well.
        assertTrue(FileUtils.deleteDirectory(root, false))
        assertTrue(root.exists())
        assertEquals(0, root.list()!!.size)
        assertTrue(FileUtils.deleteDirectory(root, true))
        assertFalse(root.exists())
    }
}
