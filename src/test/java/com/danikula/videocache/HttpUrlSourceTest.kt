/*
 * Robolectric tests for HttpUrlSource, run against a local OriginServer and a dispatch server. The
 * first class covers range reads, MIME detection, reuse of the stored content length and failure
 * on a missing file. The second covers a dispatched source reading the chosen file, and an empty
 * renewed URL after a 403 leaving the source URL in use. Each source gets an empty FileBean before
 * use. The origin's request log shows which network calls were made.
 */
package com.danikula.videocache

import com.renvozo.chaos.dispatcher.bean.FileBean
import com.renvozo.chaos.http.OKHttpProvider
import com.renvozo.lib.videocache3.OriginServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Random

@RunWith(RobolectricTestRunner::class)
class HttpUrlSourceTest {
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var origin: OriginServer
    /**
     * A fixed seed gives the same 100,000 bytes on every run, so reads can be compared with
     * copyOfRange.
     */
    private val video = ByteArray(100_000).also { Random(3).nextBytes(it) }
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        val root = folder.newFolder("origin")
        File(root, "clip.mp4").writeBytes(video)
        // The origin is built over the folder holding clip.mp4; tearDown closes it after each
        // test.
        origin = OriginServer(root.toPath())
    }

    @After
    fun tearDown() = origin.close()

    // the proxy client hands each source the file it plays (bitrate unknown until dispatched)
    private fun source(name: String) = HttpUrlSource(app, origin.url(name), OKHttpProvider(app), ProxyClientProperty())
        .apply { setFileBean(FileBean()) }

    @Test
    fun readsARangeAndKeepsTheLengthInTheDb() {
        val source = source("clip.mp4")
        assertEquals(video.size, source.getContentLength())
        assertEquals("video/mp4", source.getMime())

        // Opens at offset 1000 for 5000 bytes. The loop asks only for what is still missing, so it
        // collects bytes 1000 to 5999 unless the source ends early.
        source.open(1000, 5000)
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(4096)
        while (out.size() < 5000) {
            val n = source.read(1000 + out.size(), buffer, minOf(buffer.size, 5000 - out.size()))
            if (n <= 0) break
            out.write(buffer, 0, n)
        }
        source.close()
        assertArrayEquals(video.copyOfRange(1000, 6000), out.toByteArray())
        // The origin logged this read's range header as 1000-6000, that is, the offset and the
        // offset plus the length.
        assertEquals("/clip.mp4 bytes=1000-6000", origin.requests.last())

        // a new source of the same video takes the length from the DB record
        val before = origin.requests.size
        assertEquals(video.size, source("clip.mp4").getContentLength())
        // An unchanged request count shows that no network request was made for the length.
        assertEquals(before, origin.requests.size)
    }

    /**
     * A file the origin does not have must surface from the length lookup as ProxyCacheException.
     */
    @Test(expected = ProxyCacheException::class)
    fun missingFileFailsTheDispatch() {
        source("missing.mp4").getContentLength()
    }
}

@RunWith(RobolectricTestRunner::class)
class ChaosDispatcherTest {
    @Test
    fun sourceReadsTheDispatchedFileFromTheCdn() {
        val app = RuntimeEnvironment.getApplication()
        val small = ByteArray(20_000).also { Random(1).nextBytes(it) }
        val large = ByteArray(40_000).also { Random(2).nextBytes(it) }
        // use closes the server even when an assertion fails.
        com.renvozo.standin.dispatch.DispatchStandInServer().use { server ->
            // a name of its own: the lib3 DB keys video info by file name (the JVM keeps it across tests)
            val source = "http://video.example/v/movie.mp4"
            // Two files of one video with different byte counts, so the length read later shows
            // which file the dispatcher chose.
            server.register(source, listOf(
                com.renvozo.standin.dispatch.DispatchStandInServer.VideoFile("clip_480.mp4", "h264", 500, 480, small),
                com.renvozo.standin.dispatch.DispatchStandInServer.VideoFile("clip_720.mp4", "h264", 1200, 720, large)))
            val dispatcher = com.renvozo.chaos.dispatcher.ChaosDispatcher(app, server.dispatchUrl(source))
            val httpSource = HttpUrlSource(app, source, OKHttpProvider(app), ProxyClientProperty(dispatcher))
                .apply { setFileBean(FileBean()) }
            // the optimal file (highest resolution on an unknown screen) from the CDN prefix
            assertEquals(large.size, httpSource.getContentLength())
            // The server log shows the dispatch call first and the CDN fetch of clip_720.mp4
            // second.
            assertEquals("dispatch $source", server.requests.first())
            assertEquals("cdn clip_720.mp4 null", server.requests[1])
            httpSource.open(0, 100)
            val buffer = ByteArray(100)
            // A 100-byte read at offset 0 returns the first 100 bytes of the larger file.
            assertEquals(100, httpSource.read(0, buffer, 100))
            assertArrayEquals(large.copyOfRange(0, 100), buffer)
            httpSource.close()
        }
    }

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun anEmptyRenewedUrlAfterA403KeepsTheSourceUrl() {
        val app = RuntimeEnvironment.getApplication()
        val video = ByteArray(10_000).also { Random(4).nextBytes(it) }
        File(folder.root, "renew.mp4").writeBytes(video)
        OriginServer(folder.root.toPath()).use { origin ->
            // the video's URL has a valid token; the dispatch URL has none and gets 403
            origin.validTokens.add("ok")
            val source = origin.url("renew.mp4?token=ok")
            // The callback registered for this source URL answers every renew with an empty URL.
            com.renvozo.chaos.ChaosCoreService.getConfig().setDispatchCallBack(source, object : com.renvozo.chaos.dispatcher.DispatchCallBack {
                override fun onRenew(request: com.renvozo.chaos.dispatcher.bean.RenewRequest, code: Int) =
                    com.renvozo.chaos.dispatcher.RenewResponse("")
            })
            // The dispatch URL carries the source URL, encoded, as its query parameter.
            val dispatcher = com.renvozo.chaos.dispatcher.ChaosDispatcher(app, origin.url("dispatch?url=" + java.net.URLEncoder.encode(source)))
            val httpSource = HttpUrlSource(app, source, OKHttpProvider(app), ProxyClientProperty(dispatcher))
                .apply { setFileBean(FileBean()) }
            // the renew gave no URL, so the video is read from its source URL
            assertEquals(video.size, httpSource.getContentLength())
        }
    }
}
