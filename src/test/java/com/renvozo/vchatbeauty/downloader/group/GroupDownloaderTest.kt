/*
 * Tests GroupDownloader on a Group of Part entities served by a loopback server that records each
 * requested name and answers "ok", or "x" for names starting with "bad". Each Part's postprocessor
 * accepts a file only if its first byte is 'o', so a bad part downloads but fails its check.
 * idleUntilDone idles the main looper until GroupDownloader.isDownloading turns false. One test
 * checks that a part already on disk is skipped, that two callers of one running group each see
 * one end, and that progress and group links end full and cleared; the other that a single failed
 * check fails the group with -2.
 */
package com.renvozo.vchatbeauty.downloader.group

import android.os.Looper
import com.renvozo.vchatbeauty.downloader.FailReason
import com.renvozo.vchatbeauty.downloader.BaseDownLoaderTest
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

@RunWith(RobolectricTestRunner::class)
class GroupDownloaderTest {
    private lateinit var server: HttpServer
    /**
     * Appended from server threads, so each write is synchronized on the list itself.
     */
    private val requested = mutableListOf<String>()
    /**
     * A getter, so each use builds the path from the current test application.
     */
    private val dir get() = File(RuntimeEnvironment.getApplication().filesDir, "group")

    /** A file entity whose postprocessor checks the first byte of what arrived. */
    private inner class Part(name: String) :
        BaseDownLoaderTest.Entity("http://127.0.0.1:${server.address.port}/$name", File(dir, name).path), IGroupDownloadEntity {
        // The groups this part belongs to, keyed by name; after a group ends the test expects this
        // map to be empty.
        private val groups = ConcurrentHashMap<String, Group>()
        override fun generateExtraDownloadEntity(group: Group?) {}
        override fun getAllGroups(): Map<String, Group> = groups
        override fun getPostprocessor() = object : AbsPostprocessor<Part>(this) {
            // first() throws NoSuchElementException on an empty file instead of returning false.
            override fun process() = File(path).readBytes().first() == 'o'.code.toByte()
        }
    }

    /**
     * Records started, failed and success in order and keeps the failure reason; progress is
     * ignored.
     */
    private class Calls : GroupDownloader.GroupDownloadCallback {
        val seen = mutableListOf<String>()
        var reason: FailReason? = null
        override fun onDownloadStarted(group: Group?) { seen += "started" }
        override fun onDownloadFailed(group: Group?, iterator: ListIterator<GroupDownloader.GroupDownloadCallback?>?, reason: FailReason?) {
            seen += "failed"; this.reason = reason
        }
        override fun onDownloadSuccess(group: Group?, iterator: ListIterator<GroupDownloader.GroupDownloadCallback?>?) { seen += "success" }
        override fun onDownloadProgress(group: Group?, progress: Int) {}
    }

    @Before
    fun setUp() {
        // Removes files from earlier runs, so only the part written by a test counts as already
        // present.
        dir.deleteRecursively()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val name = exchange.requestURI.path.trimStart('/')
            synchronized(requested) { requested += name }
            val body = (if (name.startsWith("bad")) "x" else "ok").toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun tearDown() = server.stop(0)

    private fun idleUntilDone(group: Group) {
        val end = System.currentTimeMillis() + 10_000
        while (GroupDownloader.isDownloading(group)) {
            check(System.currentTimeMillis() < end) { "group still running" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun aGroupEndsOnceWithAllItsPartsAndFetchesOnlyWhatIsMissing() {
        // Written with the same "ok" content and marked with state 1, so it counts as downloaded
        // and must not be requested.
        val have = Part("have.zip").apply { File(absoluteSavePath).apply { parentFile!!.mkdirs(); writeText("ok") }; downloadState = 1 }
        val a = Part("a.zip")
        val b = Part("b.zip")
        val group = Group("g1").apply { add(have); add(a); add(b) }
        val first = Calls()
        val second = Calls()
        GroupDownloader.download(group, first)
        // Asked again while running: the second caller is told the same end, nothing is fetched twice.
        GroupDownloader.download(group, second)
        idleUntilDone(group)

        // The first caller sees started then success; the second joined a run already going and
        // sees only success.
        assertEquals(listOf("started", "success"), first.seen)
        assertEquals(listOf("success"), second.seen)
        // One request each for a.zip and b.zip: have.zip is never fetched, and neither missing
        // part is fetched twice.
        assertEquals(setOf("a.zip", "b.zip"), requested.toSet())
        assertEquals(2, requested.size)
        // Every entity, the one already present included, ends flagged as newly downloaded.
        assertTrue(group.entities.all { it.isNewDownloaded })
        assertEquals(100, group.progress)
        // Each part is unlinked from the group once the group ends.
        assertTrue(group.entities.all { it.allGroups.isEmpty() })
    }

    @Test
    fun onePartFailingItsCheckFailsTheGroupWithTheCheckCode() {
        // ok.zip passes its check, while bad.zip receives "x" and fails it.
        val group = Group("g2").apply { add(Part("ok.zip")); add(Part("bad.zip")) }
        val calls = Calls()
        GroupDownloader.download(group, calls)
        idleUntilDone(group)
        assertEquals(listOf("started", "failed"), calls.seen)
        // The group reports the same -2 code that a rejected single-file check reports in
        // BaseDownLoaderTest.
        assertEquals(-2, calls.reason?.code)
        assertFalse(GroupDownloader.isDownloading(group))
    }
}
