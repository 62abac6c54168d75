/*
 * Robolectric tests of MTVideoCache's local proxy, run against an OriginServer that logs every
 * request, plus direct checks of piece storage, MP4 analysis and dispatch fallbacks. The proxy
 * test classes set up the cache with a fresh cache folder and shut it down after each test, so
 * each test starts with an empty cache. The dispatch tests also clear the static refresh API, CDN
 * config and host errors, so settings do not carry over between tests. Many assertions compare
 * origin.requests before and after a proxy request to tell whether the bytes came from the cache
 * or the network.
 */
package com.renvozo.lib.videocache3

import org.robolectric.RuntimeEnvironment
import com.renvozo.lib.videocache3.config.ProxyServerBuilder
import com.renvozo.lib.videocache3.db.MTVideoCacheDB
import com.renvozo.lib.videocache3.main.MTVideoCache
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.util.Random
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MTVideoCacheTest {
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var origin: OriginServer
    private lateinit var video: ByteArray
    /**
     * No retries and a 20 s read timeout, so a broken proxy response shows up as a single
     * IOException rather than a retry.
     */
    private val client = OkHttpClient.Builder().readTimeout(20, TimeUnit.SECONDS).retryOnConnectionFailure(false).build()

    @Before
    fun setUp() {
        val root = folder.newFolder("origin")
        // 600 KB: three slices
        video = ByteArray(600 * 1024).also { Random(7).nextBytes(it) }
        java.io.File(root, "clip.mp4").writeBytes(video)
        origin = OriginServer(root.toPath())
        val context = RuntimeEnvironment.getApplication()
        MTVideoCache.init(context, ProxyServerBuilder(context).cacheDirectory(folder.newFolder("cache")))
    }

    @After
    fun tearDown() {
        MTVideoCache.shutdown()
        origin.close()
    }

    /**
     * Sends a GET through the proxy with an optional Range header; the caller closes the response.
     */
    private fun get(url: String, range: String? = null): okhttp3.Response {
        val builder = Request.Builder().url(url)
        range?.let { builder.header("Range", it) }
        return client.newCall(builder.build()).execute()
    }

    @Test
    fun proxyServesOriginBytesThenServesTheCacheWithoutOrigin() {
        val proxyUrl = MTVideoCache.getProxyUrl(origin.url("clip.mp4"))
        assertTrue(proxyUrl.startsWith("http://127.0.0.1:"))

        get(proxyUrl).use { response ->
            assertEquals(200, response.code())
            assertEquals(video.size.toLong(), response.body()!!.contentLength())
            assertArrayEquals(video, response.body()!!.bytes())
        }
        // the length probe plus one download per slice
        assertTrue(origin.requests.toString(), origin.requests.size in 2..5)
        // The record is looked up by the key the cache config derives from the origin URL.
        val key = MTVideoCache.getConfig()!!.generateKey(origin.url("clip.mp4"))
        // Room refuses the main thread
        val record = java.util.concurrent.Executors.newSingleThreadExecutor().submit<com.renvozo.lib.videocache3.db.VideoInfoEntity?> {
            MTVideoCacheDB.get(RuntimeEnvironment.getApplication()).getVideoBaseInfoDao().getOne(key)
        }.get()
        assertNotNull(record)
        assertEquals(video.size, record!!.length)

        val before = origin.requests.size
        get(proxyUrl, "bytes=1000-").use { response ->
            assertEquals(206, response.code())
            // For bytes=1000- on 614,400 bytes the header reads bytes 1000-614399/614400, the last
            // index being the size minus one.
            assertEquals("bytes 1000-${video.size - 1}/${video.size}", response.header("Content-Range"))
            assertArrayEquals(video.copyOfRange(1000, video.size), response.body()!!.bytes())
        }
        // An unchanged origin request count shows the whole range came from the cache.
        assertEquals(origin.requests.toString(), before, origin.requests.size)
    }

    @Test
    fun wholeFileCacheServesTheOriginBytesAndThenItself() {
        // With fragment caching off the video is cached as one whole file, which shows in the
        // proxy URL as frag=0.
        val request = com.renvozo.lib.videocache3.main.Request.RequestBuilder(origin.url("clip.mp4"))
            .setFragmentCacheEnable(false).build()
        val proxyUrl = MTVideoCache.getProxyUrl(request)
        assertTrue(proxyUrl, proxyUrl.contains("frag=0&"))
        get(proxyUrl).use { assertArrayEquals(video, it.body()!!.bytes()) }
        val before = origin.requests.size
        get(proxyUrl, "bytes=500000-").use { assertArrayEquals(video.copyOfRange(500000, video.size), it.body()!!.bytes()) }
        assertEquals(before, origin.requests.size)
        // one file, not pieces
        val key = MTVideoCache.getConfig()!!.generateKey(origin.url("clip.mp4"))
        val dir = java.io.File(MTVideoCache.getServerBuilder()!!.videoCacheDirectory, key)
        // The whole video sits in a single key.raf file, under a folder named by the key, at its
        // full length.
        assertEquals(video.size.toLong(), java.io.File(dir, "$key.raf").length())
    }

    @Test
    fun wholeFileCacheServesAPartlyCachedStartWithoutOrigin() {
        val proxyUrl = MTVideoCache.getProxyUrl(com.renvozo.lib.videocache3.main.Request.RequestBuilder(origin.url("clip.mp4"))
            .setFragmentCacheEnable(false).build())
        get(proxyUrl, "bytes=0-99999").use { assertArrayEquals(video.copyOfRange(0, 100000), it.body()!!.bytes()) }
        // The second identical range must be served from the partly filled file without reaching
        // the origin.
        val before = origin.requests.size
        get(proxyUrl, "bytes=0-99999").use { assertArrayEquals(video.copyOfRange(0, 100000), it.body()!!.bytes()) }
        assertEquals(origin.requests.toString(), before, origin.requests.size)
    }

    @Test
    fun rangeInsideOneSliceDownloadsOnlyThatSlice() {
        val proxyUrl = MTVideoCache.getProxyUrl(origin.url("clip.mp4"))
        get(proxyUrl, "bytes=300000-300099").use { response ->
            assertEquals(206, response.code())
            // 300,000 divided by 262,144 rounds down to 1, so this range lies in slice 1 alone and
            // no other slice is fetched.
            assertArrayEquals(video.copyOfRange(300000, 300100), response.body()!!.bytes())
        }
        // probe, then slice 262144-524287 from the asked byte on
        assertEquals(listOf("/clip.mp4 bytes=0-0", "/clip.mp4 bytes=300000-524287"), origin.requests.toList())
    }

    @Test
    fun preloadCachesTheStartAndPlaybackOfItNeedsNoOrigin() {
        // Counted down when the preload finishes, so the test waits for the background download
        // before it reads the origin log.
        val finished = java.util.concurrent.CountDownLatch(1)
        val config = com.renvozo.lib.videocache3.config.PreLoadConfig(
            downloadPercentCallback = object : com.renvozo.lib.videocache3.main.DownloadPercentCallback {
                override fun onProgress(currentCacheRange: Int, downloadedThreshold: Long, preloadDuration: Long,
                                        maxPreloadDuration: Long, contentLength: Long) {}
                override fun onFinish() = finished.countDown()
            })
        // Asks for 100,000 bytes, but the download covers all of slice 0, bytes 0 to 262,143, as
        // the log check below shows.
        MTVideoCache.preload(com.renvozo.lib.videocache3.main.Request.RequestBuilder(origin.url("clip.mp4")).build(), config, 100_000)
        assertTrue(finished.await(20, TimeUnit.SECONDS))
        // the length probe and the first slice
        assertEquals(listOf("/clip.mp4 bytes=0-0", "/clip.mp4 bytes=0-262143"), origin.requests.toList())
        get(MTVideoCache.getProxyUrl(origin.url("clip.mp4")), "bytes=0-99999").use { response ->
            assertEquals(206, response.code())
            assertArrayEquals(video.copyOfRange(0, 100_000), response.body()!!.bytes())
        }
        // Still two requests: the range 0-99,999 lies inside the preloaded slice.
        assertEquals(2, origin.requests.size)
    }

    /**
     * The proxy closes the connection instead of answering, so the call or the body read throws
     * IOException.
     */
    @Test(expected = IOException::class)
    fun missingFileClosesTheConnection() {
        get(MTVideoCache.getProxyUrl(origin.url("missing.mp4"))).use { it.body()!!.bytes() }
    }

    @Test
    fun aSliceEndingInAMissingPieceIsNotCached() {
        val dir = folder.newFolder("pieces")
        // 1000 bytes in 10 pieces of 100: pieces 0 and 1 are there, piece 2 is not
        java.io.File(dir, "video-0.piece").writeBytes(ByteArray(100))
        java.io.File(dir, "video-1.piece").writeBytes(ByteArray(100))
        val storage = com.renvozo.lib.videocache3.cache.FixedPieceFileStorage()
        val piece = com.renvozo.lib.videocache3.cache.FileSlicePiece(150, 220)
        // With pieces of 100 bytes, 150-220 touches pieces 1 and 2, and piece 2's file is absent,
        // so the answer is false. 50-180 touches pieces 0 and 1, both present, so it is true.
        assertFalse(storage.hasAllPieces(listOf(piece), dir, 1000))
        assertTrue(storage.hasAllPieces(listOf(piece.copy(start = 50, end = 180)), dir, 1000))
    }

    @Test
    fun aWriteWithNoFileOpenIsNotReportedAsStored() {
        // A storage never opened on a file refuses the write and returns false.
        assertFalse(com.renvozo.lib.videocache3.cache.RandomAccessFileStorage().write(0, ByteArray(10), 10))
    }
}

@RunWith(RobolectricTestRunner::class)
class Mp4AnalyzerTest {
    @Test
    fun periodPreloadEndsAfterTheSamplesOfThePeriod() {
        val mp4 = com.renvozo.meipaimv.mediaplayer.TestMp4.make(samples = 44, sampleSize = 64)
        val analyzer = com.renvozo.lib.videocache3.mp4.Mp4Analyzer.create(true)
        analyzer.setup(500L, mp4.size.toLong())
        // fed in 100-byte chunks, as a download writes
        var index = -1
        var position = 0
        while (index == -1 && position < mp4.size) {
            val n = minOf(100, mp4.size - position)
            // analyze returns -1 until it finds where the period ends; the loop stops at the first
            // other value, a byte position in the file.
            index = analyzer.analyze(mp4.copyOfRange(position, position + n), 0, n, position)
            position += n
        }
        // frames of 1024 samples at 44.1 kHz: those starting by 500 ms are frames 0..21
        val mdatData = mp4.size - 44 * 64
        // A frame lasts 1024 / 44,100 s, about 23.2 ms, so frame 21 starts at about 487.6 ms and
        // frame 22 at about 510.8 ms. The period therefore ends 22 × 64 bytes past the first
        // sample byte, which is the file size minus 44 × 64.
        assertEquals(mdatData + 22 * 64, index)
        // 44 frames × 1024 / 44,100 is about 1021.7 ms, truncated to 1021.
        assertEquals(1021L, analyzer.durationMs)
    }
}

@RunWith(RobolectricTestRunner::class)
class VideoCacheDispatchTest {
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var origin: OriginServer
    private val video = ByteArray(300 * 1024).also { Random(5).nextBytes(it) }
    private val client = OkHttpClient.Builder().readTimeout(20, TimeUnit.SECONDS).retryOnConnectionFailure(false).build()

    @Before
    fun setUp() {
        val root = folder.newFolder("origin")
        java.io.File(root, "clip.mp4").writeBytes(video)
        origin = OriginServer(root.toPath())
        val context = RuntimeEnvironment.getApplication()
        MTVideoCache.init(context, ProxyServerBuilder(context).cacheDirectory(folder.newFolder("cache")))
    }

    @After
    fun tearDown() {
        MTVideoCache.shutdown()
        com.renvozo.lib.videocache3.http.VideoCacheApi.refreshApi = null
        com.renvozo.lib.videocache3.dispatch.DispatchOnlineConfig.cdnConfig = null
        com.renvozo.lib.videocache3.chain.DispatchV2Chain.resetHostErrors()
        origin.close()
    }

    /**
     * Gives null instead of throwing when the proxy breaks the connection, so a failed play can be
     * asserted as null.
     */
    private fun fetch(url: String): ByteArray? = try {
        client.newCall(Request.Builder().url(url).build()).execute().use { it.body()!!.bytes() }
    } catch (e: IOException) {
        null
    }

    @Test
    fun expiredUrlIsRefreshedAndTheNextRequestPlays() {
        // The origin accepts only the token fresh0, so the expired token in the video URL is
        // refused.
        origin.validTokens.add("fresh0")
        com.renvozo.lib.videocache3.http.VideoCacheApi.refreshApi = origin.url("refresh")
        val proxyUrl = MTVideoCache.getProxyUrl(origin.url("clip.mp4?token=expired"))
        // the 403 fetches a new URL; the request in flight still ends
        assertEquals(null, fetch(proxyUrl))
        // later requests of the video use the refreshed URL
        assertArrayEquals(video, fetch(proxyUrl))
    }

    @Test
    fun failingBackupCdnFallsBackToTheSourceHost() {
        com.renvozo.lib.videocache3.dispatch.DispatchOnlineConfig.cdnConfig =
            com.renvozo.lib.videocache3.bean.DispatchCdnBean(cdn_backup_hosts = mapOf("127.0.0.1" to listOf("localhost")))
        origin.failingHosts.add("localhost")
        val request = com.renvozo.lib.videocache3.main.Request.RequestBuilder(origin.url("clip.mp4")).setDispatch(true).build()
        val proxyUrl = MTVideoCache.getProxyUrl(request)
        assertEquals(null, fetch(proxyUrl))
        // The log tags each request with the host it reached: the first went to localhost, and the
        // last, after the fallback, went to 127.0.0.1.
        assertTrue(origin.requests.toString(), origin.requests.first().endsWith("@localhost"))
        assertArrayEquals(video, fetch(proxyUrl))
        assertTrue(origin.requests.toString(), origin.requests.last().endsWith("@127.0.0.1"))
    }
}
