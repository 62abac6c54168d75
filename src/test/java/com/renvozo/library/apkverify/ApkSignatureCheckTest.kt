/*
 * Builds small ZIP files on disk, with or without an APK Signing Block placed just before the
 * central directory, and runs the EOCD locators, the signing-block finder and both signature
 * checkers over them through a file descriptor. makeApk produces each input, and check gathers
 * every answer a checker sends to its callback, so tests can assert both the verdict and how many
 * times it came. Every case here ends in refusal: an unknown signature, no block, or no ZIP at
 * all.
 */
package com.renvozo.library.apkverify

import com.renvozo.library.apkverify.centraldir.CentralDirFinder
import com.renvozo.library.apkverify.checker.EocdSignatureChecker
import com.renvozo.library.apkverify.checker.SigningBlockChecker
import com.renvozo.library.apkverify.descriptor.FdWrapper
import com.renvozo.library.apkverify.fixed.FixedEocdLocator
import com.renvozo.library.apkverify.relative.RelativeEocdLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class ApkSignatureCheckTest {

    /** A ZIP with one entry; when [signature] is given, an APK Signing Block holding it as a v2 block. */
    private fun makeApk(signature: ByteArray?): File {
        val zip = ByteArrayOutputStream()
        ZipOutputStream(zip).use {
            it.putNextEntry(ZipEntry("classes.dex"))
            it.write(ByteArray(4000) { i -> (i * 7).toByte() })
            it.closeEntry()
        }
        var bytes = zip.toByteArray()
        if (signature != null) {
            // A ZipOutputStream archive written without a comment ends in a 22-byte EOCD record,
            // so the record starts 22 bytes before the end; offset 16 within it holds the central
            // directory's start.
            val eocd = bytes.size - 22
            val le = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
            val cdOffset = le.getInt(eocd + 16)
            val pairLen = 4 + signature.size
            // For a 300-byte signature, pairLen is 304 and blockSize is 8 + 304 + 8 + 16 = 336.
            // The buffer is 344 bytes because the leading size field is not counted in blockSize.
            val blockSize = 8L + pairLen + 8 + 16 // pairs + size + magic
            val block = ByteBuffer.allocate((blockSize + 8).toInt()).order(ByteOrder.LITTLE_ENDIAN)
            block.putLong(blockSize).putLong(pairLen.toLong()).putInt(0x7109871a).put(signature)
            block.putLong(blockSize).put("APK Sig Block 42".toByteArray())
            val out = ByteArrayOutputStream()
            // The block is spliced in between the last entry's data and the central directory,
            // which is where a signing block must sit.
            out.write(bytes, 0, cdOffset)
            out.write(block.array())
            out.write(bytes, cdOffset, bytes.size - cdOffset)
            bytes = out.toByteArray()
            // The central directory moved forward by the block's length, so the EOCD's offset
            // field in the new bytes is rewritten; without this step the offset would point into
            // the block.
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).putInt(bytes.size - 22 + 16, cdOffset + block.capacity())
        }
        return File.createTempFile("try", ".apk").apply { writeBytes(bytes) }
    }

    private fun check(checker: com.renvozo.library.apkverify.signature.SignatureChecker, apk: File): List<Boolean> {
        val answers = ArrayList<Boolean>()
        // Answers are read after the stream closes, so only those delivered before then are
        // counted.
        FileInputStream(apk).use { checker.checkSignature(FdWrapper(it.fd), 3) { ok -> answers.add(ok) } }
        return answers
    }

    @Test
    fun apkSignedWithAnUnknownCertificateIsRefused() {
        val apk = makeApk(ByteArray(300) { i -> (i * 31 + 5).toByte() })
        FileInputStream(apk).use {
            val fd = FdWrapper(it.fd)
            // The EOCD and the signing block are found: the refusal is the certificate's.
            val eocd = RelativeEocdLocator().locateEocd(apk.length(), fd)
            assertNotNull(eocd)
            val block = CentralDirFinder().locate(fd, eocd!!.cdOffset.toLong())
            assertNotNull(block)
            // The block ends exactly where the central directory begins.
            assertEquals(eocd.cdOffset.toLong(), block!!.offset + block.size)
        }
        assertEquals(listOf(false), check(SigningBlockChecker(), apk))
        assertFalse(check(EocdSignatureChecker(), apk).last())
    }

    @Test
    fun fixedModeFindsTheSameEocdAsTheRelativeOne() {
        val apk = makeApk(ByteArray(300) { i -> (i * 31 + 5).toByte() })
        FileInputStream(apk).use {
            val fd = FdWrapper(it.fd)
            val fixed = FixedEocdLocator().locateEocd(apk.length(), fd)
            assertNotNull(fixed)
            assertEquals(RelativeEocdLocator().locateEocd(apk.length(), fd)!!.cdOffset, fixed!!.cdOffset)
        }
    }

    @Test
    fun theEocdCheckAnswersOnce() {
        val apk = makeApk(ByteArray(300) { i -> (i * 31 + 5).toByte() })
        assertEquals(listOf(false), check(EocdSignatureChecker(), apk))
    }

    @Test
    fun unsignedApkIsRefused() {
        val apk = makeApk(null)
        FileInputStream(apk).use {
            val fd = FdWrapper(it.fd)
            val eocd = RelativeEocdLocator().locateEocd(apk.length(), fd)
            // Without a block, nothing is found before the central directory.
            assertNull(CentralDirFinder().locate(fd, eocd!!.cdOffset.toLong()))
        }
        assertEquals(listOf(false), check(SigningBlockChecker(), apk))
        assertFalse(check(EocdSignatureChecker(), apk).last())
    }

    @Test
    fun fileThatIsNoZipIsRefused() {
        // A thousand bytes that are all 1 hold no EOCD record, yet the checker still answers
        // exactly once.
        val file = File.createTempFile("try", ".apk").apply { writeBytes(ByteArray(1000) { 1 }) }
        assertEquals(listOf(false), check(SigningBlockChecker(), file))
    }
}
