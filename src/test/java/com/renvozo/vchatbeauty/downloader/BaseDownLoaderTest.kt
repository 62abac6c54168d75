/*
 * Runs BaseDownLoader against a loopback JDK HttpServer that streams a fixed 300,000-byte body in
 * ten flushed 30,000-byte writes, so one download spans several reads. Observers record callback
 * names into Events. runUntil alternates idling the main looper with short sleeps until a success
 * or failure has been recorded. Tests cover the saved bytes and final state of a good download,
 * the progress rate limit, and the failure codes for a missing file and a rejected validation.
 */
package com.renvozo.vchatbeauty.downloader

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class BaseDownLoaderTest {
    private lateinit var server: HttpServer
    /**
     * A seeded generator, so the body is the same bytes on every run.
     */
    private val body = Random(7).nextBytes(300_000)

    /** A file to download from url to path; the group downloader's tests build on it. */
    internal open class Entity(private val url: String, val path: String) : IDownloadEntity {
        private var state = 0
        private var progress = 0
        override fun getId() = url
        override fun getUniqueKey() = "key:$url"
        override fun getDownloadUrl() = url
        override fun getAbsoluteSavePath() = path
        override fun getDownloadState() = state
        override fun setDownloadState(state: Int) { this.state = state }
        override fun getDownloadProgress() = progress
        override fun setDownloadProgress(progress: Int) { this.progress = progress }
        override fun isFileLegal() = File(path).exists()
        override fun syncDownloadState(entity: IDownloadEntity) { state = entity.downloadState }
    }

    /**
     * Records callback names in arrival order; only the failure keeps its argument, so the tests
     * can read its code.
     */
    private class Events : IDownLoadManagerObserver {
        val seen = mutableListOf<String>()
        var reason: FailReason? = null
        override fun onDownLoadWait(entity: IDownloadEntity?) { seen += "wait" }
        override fun onDownLoadStart(entity: IDownloadEntity?) { seen += "start" }
        override fun onDownLoadProgress(entity: IDownloadEntity?, progress: Int) { seen += "progress" }
        override fun onDownLoadSucceed(entity: IDownloadEntity?) { seen += "succeed" }
        override fun onDownLoadFail(entity: IDownloadEntity?, reason: FailReason?) { seen += "fail"; this.reason = reason }
    }

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, which url() reads back from server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/file.zip") { exchange ->
            exchange.sendResponseHeaders(200, body.size.toLong())
            // The body is split into ten 30,000-byte writes, each flushed, so the client receives
            // it in several parts.
            exchange.responseBody.use { out -> body.toList().chunked(30_000).forEach { out.write(it.toByteArray()); out.flush() } }
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    /**
     * Bounded at 10 seconds of wall time; on timeout check throws IllegalStateException listing
     * the events seen so far. The sleep gives the transfer thread time between looper passes.
     */
    private fun runUntil(events: Events) {
        val end = System.currentTimeMillis() + 10_000
        while ("succeed" !in events.seen && "fail" !in events.seen) {
            check(System.currentTimeMillis() < end) { "timed out: ${events.seen}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun downloadsTheUrlToItsPathAndReportsWaitStartAndSuccess() {
        val target = File(RuntimeEnvironment.getApplication().filesDir, "zips/file.zip")
        val entity = Entity(url("/file.zip"), target.path)
        val events = Events()
        val loader = BaseDownLoader<IDownLoadManagerObserver>().apply { addObserver(events) }
        // The second null is the validation slot, which the failure test fills with a listener; 0
        // is passed as is.
        loader.download(entity, null, null, 0)
        runUntil(events)
        // wait must come before start, and both before any progress.
        assertEquals(listOf("wait", "start"), events.seen.take(2))
        assertEquals("succeed", events.seen.last())
        assertArrayEquals(body, target.readBytes())
        // State 1 is what a finished download leaves, and 100 is full progress.
        assertEquals(1, entity.downloadState)
        assertEquals(100, entity.downloadProgress)
        // After success the loader no longer reports the entity as in progress.
        assertFalse(loader.isDownloading(entity))
    }

    @Test
    fun progressIsPostedAtMostOncePerInterval() {
        val events = Events()
        val start = System.currentTimeMillis()
        BaseDownLoader<IDownLoadManagerObserver>().apply { addObserver(events) }
            .download(Entity(url("/file.zip"), File(RuntimeEnvironment.getApplication().filesDir, "p.zip").path), null, null, 0)
        runUntil(events)
        val elapsed = System.currentTimeMillis() - start
        // Allows one progress callback per getProgressInterval milliseconds of elapsed time, plus
        // one. For example, 1,000 ms with a 200 ms interval permits at most 6.
        assertTrue(events.seen.count { it == "progress" } <= elapsed / BaseDownLoader.getProgressInterval() + 1)
    }

    @Test
    fun aMissingFileFailsWithMinusOneAndARejectedCheckWithMinusTwo() {
        val dir = RuntimeEnvironment.getApplication().filesDir
        val missing = Events()
        BaseDownLoader<IDownLoadManagerObserver>().apply { addObserver(missing) }
            .download(Entity(url("/none.zip"), File(dir, "none.zip").path), null, null, 0)
        runUntil(missing)
        assertEquals(-1, missing.reason?.code)
        // A failed download leaves no file at the save path.
        assertFalse(File(dir, "none.zip").exists())

        val rejected = Events()
        val entity = Entity(url("/file.zip"), File(dir, "bad.zip").path)
        BaseDownLoader<IDownLoadManagerObserver>().apply { addObserver(rejected) }
            .download(entity, null, object : IDataValidateListener<IDownloadEntity> {
                override fun validate(data: IDownloadEntity) = false
            }, 0)
        runUntil(rejected)
        assertEquals(-2, rejected.reason?.code)
        // A rejected download reports -2 and leaves the state at 0, not marked finished.
        assertEquals(0, entity.downloadState)
    }
}
