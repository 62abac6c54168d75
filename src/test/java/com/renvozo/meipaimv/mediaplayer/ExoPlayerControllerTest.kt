/*
 * Plays a generated MP4 from a local origin server through the ExoPlayer-based controller, both
 * directly and through the video cache's proxy. Listeners append event names to a thread-safe
 * list. playUntil advances the main looper until an event with the given prefix appears, and play
 * builds, listens, sets the source and starts in one call. The tests check the exact event order,
 * the cache proxy's progress values, the playing state bits, a replay that makes no new origin
 * requests, and the retry-then-error path. tearDown shuts the cache down before closing the
 * origin.
 */
package com.renvozo.meipaimv.mediaplayer

import android.os.Looper
import com.renvozo.lib.videocache3.OriginServer
import com.renvozo.lib.videocache3.config.ProxyServerBuilder
import com.renvozo.lib.videocache3.main.MTVideoCache
import com.renvozo.meipaimv.mediaplayer.controller.ExoPlayerController
import com.renvozo.meipaimv.mediaplayer.controller.MediaPlayerController
import com.renvozo.meipaimv.mediaplayer.controller.MediaPlayerSelector
import com.renvozo.meipaimv.mediaplayer.controller.ProxyExoPlayerBridge
import com.renvozo.meipaimv.mediaplayer.listener.OnVideoCompleteListener
import com.renvozo.meipaimv.mediaplayer.listener.OnVideoErrorListener
import com.renvozo.meipaimv.mediaplayer.listener.OnVideoPrepareListener
import com.renvozo.meipaimv.mediaplayer.listener.OnVideoStartListener
import com.renvozo.meipaimv.mediaplayer.listener.OnVideoStopListener
import com.renvozo.meipaimv.mediaplayer.model.PlayerUrlDataSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ExoPlayerControllerTest {
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var origin: OriginServer
    private val events = CopyOnWriteArrayList<String>()

    @Before
    fun setUp() {
        val root = folder.newFolder("origin")
        File(root, "clip.mp4").writeBytes(TestMp4.make())
        origin = OriginServer(root.toPath())
    }

    @After
    fun tearDown() {
        // The cache is shut down in every test, including those that never called init.
        MTVideoCache.shutdown()
        origin.close()
    }

    private fun listen(controller: MediaPlayerController) {
        val listener = object : OnVideoPrepareListener, OnVideoStartListener, OnVideoCompleteListener,
            OnVideoErrorListener, OnVideoStopListener {
            override fun onPrepareStart(selector: MediaPlayerSelector?) { events.add("prepareStart") }
            override fun onPrepared(selector: MediaPlayerSelector?) { events.add("prepared") }
            override fun onVideoToStart(isFromKeyFrame: Boolean) { events.add("toStart") }
            override fun onVideoStarted(isFromKeyFrame: Boolean, isFirstFrame: Boolean) { events.add("started") }
            override fun onComplete() { events.add("complete") }
            // Only the what code is recorded, so the missing-file test expects error:0.
            override fun onError(position: Long, what: Int, extra: Int): Boolean { events.add("error:$what"); return true }
            override fun onStop(time: Long, duration: Long, willDestroy: Boolean) { events.add("stop") }
        }
        controller.getListenerManager().run {
            addOnPrepareListener(listener); addOnStartListener(listener); addOnCompleteListener(listener)
            addOnErrorListener(listener); addOnStopListener(listener)
        }
    }

    /** Runs the main looper (and the clock) until [event] is seen or 20 s of real time pass. */
    private fun playUntil(event: String) {
        val end = System.currentTimeMillis() + 20_000
        while (events.none { it.startsWith(event) } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(2)
        }
    }

    private fun play(url: String): ExoPlayerController {
        val controller = ExoPlayerController(RuntimeEnvironment.getApplication(), null)
        listen(controller)
        controller.setDataSource(PlayerUrlDataSource(url, url))
        controller.start()
        return controller
    }

    @Test
    fun servedFilePlaysToCompletion() {
        val controller = play(origin.url("clip.mp4"))
        playUntil("complete")
        // Because the list must match exactly, started is never reported on this path and no event
        // comes twice.
        assertEquals(listOf("prepareStart", "prepared", "toStart", "complete"), events.toList())
        // loop mode 1: rewound and paused at the end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(controller.isComplete())
        assertTrue(controller.isPaused())
        assertEquals(0L, controller.getCurrentPosition())
        assertTrue(controller.getDuration() in 1000L..1100L)
        // the cache's proxy player reads the last progress tick: the clip's length and the position played to
        val proxy = MTVideoCache.getProxyPlayers().single { it === ProxyExoPlayerBridge }
        assertEquals(controller.getDuration(), proxy.getDuration())
        assertTrue(proxy.getPlayedTime() in 1L..proxy.getDuration())
        controller.stop()
        // stop must append a stop event as the last entry.
        assertEquals("stop", events.last())
    }

    @Test
    fun playingPlayerReportsPreparedAndPlayingState() {
        val controller = play(origin.url("clip.mp4"))
        val end = System.currentTimeMillis() + 20_000
        // The loop waits on isPlaying rather than on an event, since the event order checked above
        // has no started entry.
        while (!controller.isPlaying() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        // 2 or 4 is 6. Masking the state with 6 and getting 6 back requires both bits to be set,
        // whatever the other bits hold.
        assertEquals(2 or 4, controller.getPlayerSelector()!!.getControllerState() and (2 or 4))
        controller.stop()
    }

    @Test
    fun proxiedFilePlaysAndReplaysFromTheCache() {
        val app = RuntimeEnvironment.getApplication()
        // The cache gets its own temporary directory, so the first play goes through an empty
        // cache and the second can be served from it.
        MTVideoCache.init(app, ProxyServerBuilder(app).cacheDirectory(folder.newFolder("cache")))
        val proxyUrl = MTVideoCache.getProxyUrl(origin.url("clip.mp4"))
        play(proxyUrl).also { playUntil("complete") }.stop()
        assertTrue(events.toString(), events.contains("complete"))
        // This is the origin request count after the first play; the second play must not add to
        // it.
        val originRequests = origin.requests.size

        // The list is cleared so the second run's wait for complete is not satisfied at once by
        // the first run's event.
        events.clear()
        play(proxyUrl).also { playUntil("complete") }.stop()
        assertTrue(events.toString(), events.contains("complete"))
        assertEquals(originRequests, origin.requests.size)
    }

    @Test
    fun missingFileRetriesOnceThenReportsTheErrorAndStops() {
        val controller = play(origin.url("missing.mp4"))
        playUntil("error")
        // One more idle lets the stop that follows the error be recorded before the list is
        // compared.
        shadowOf(Looper.getMainLooper()).idle()
        // the automatic retry (reset, no stop event), then the error and the stop
        assertEquals(listOf("prepareStart", "prepareStart", "error:0", "stop"), events.toList())
        // Every origin request, from both attempts, must be for the missing path; startsWith
        // allows anything after it.
        assertTrue(origin.requests.isNotEmpty() && origin.requests.all { it.startsWith("/missing.mp4") })
        assertTrue(controller.isInTransition())
    }
}
