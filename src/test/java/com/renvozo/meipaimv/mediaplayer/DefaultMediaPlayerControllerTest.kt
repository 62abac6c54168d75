/*
 * Plays a generated MP4 from a local origin server through the default controller, with hard or
 * soft decoding chosen through the mediacodec-avc option. Listeners append event names to a
 * thread-safe list. runUntil advances the main looper in 20 ms steps, with a short real sleep
 * between steps, until an event with the given prefix appears or 20 s of real time pass. The tests
 * cover selecting the GL player and its duration, waiting for a texture view's surface, the view's
 * rotation transform, pause and seek on the soft player, and the error path for a missing file.
 */
package com.renvozo.meipaimv.mediaplayer

import android.os.Looper
import com.renvozo.lib.videocache3.OriginServer
import com.renvozo.meipaimv.mediaplayer.controller.DefaultMediaPlayerController
import com.renvozo.meipaimv.mediaplayer.controller.MediaPlayerSelector
import com.renvozo.meipaimv.mediaplayer.listener.OnVideoCompleteListener
import com.renvozo.meipaimv.mediaplayer.listener.OnVideoErrorListener
import com.renvozo.meipaimv.mediaplayer.listener.OnVideoPausedListener
import com.renvozo.meipaimv.mediaplayer.listener.OnVideoPrepareListener
import com.renvozo.meipaimv.mediaplayer.listener.OnVideoStartListener
import com.renvozo.meipaimv.mediaplayer.mediacodec.GLMediaPlayer
import com.renvozo.meipaimv.mediaplayer.model.UrlDataSource
import com.renvozo.meipaimv.mediaplayer.setting.MediaPlayerOption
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
class DefaultMediaPlayerControllerTest {
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var origin: OriginServer
    /**
     * The list is copy-on-write so runUntil can scan it while callbacks add to it.
     */
    private val events = CopyOnWriteArrayList<String>()

    @Before
    fun setUp() {
        val root = folder.newFolder("origin")
        // TestMp4.make() supplies the clip's bytes; the origin server serves this folder, and
        // tests address files in it by name through origin.url.
        File(root, "clip.mp4").writeBytes(TestMp4.make())
        origin = OriginServer(root.toPath())
    }

    @After
    fun tearDown() = origin.close()

    private fun controller(hardDecode: Boolean): DefaultMediaPlayerController {
        // null is passed as the view, so this controller has no display target.
        val controller = DefaultMediaPlayerController(RuntimeEnvironment.getApplication(), null)
        val listener = object : OnVideoPrepareListener, OnVideoStartListener, OnVideoCompleteListener,
            OnVideoErrorListener, OnVideoPausedListener {
            override fun onPrepareStart(selector: MediaPlayerSelector?) { events.add("prepareStart") }
            override fun onPrepared(selector: MediaPlayerSelector?) { events.add("prepared") }
            override fun onVideoToStart(isFromKeyFrame: Boolean) { events.add("toStart") }
            override fun onVideoStarted(isFromKeyFrame: Boolean, isFirstFrame: Boolean) { events.add("started") }
            override fun onComplete() { events.add("complete") }
            override fun onPaused() { events.add("paused") }
            // The what and extra codes go into the event string, which the error test matches in
            // full.
            override fun onError(position: Long, what: Int, extra: Int): Boolean { events.add("error:$what,$extra"); return true }
        }
        controller.getListenerManager().run {
            addOnPrepareListener(listener); addOnStartListener(listener); addOnCompleteListener(listener)
            addOnErrorListener(listener); addOnPausedListener(listener)
        }
        // mediacodec-avc is 1 when hardDecode is set and 0 otherwise; the first test expects the
        // GL player when it is 1.
        controller.setPlayerOption(MediaPlayerOption.Builder().setAutoPlay(false)
            .setOption("mediacodec-avc", if (hardDecode) 1L else 0L).build())
        return controller
    }

    private fun runUntil(event: String) {
        val end = System.currentTimeMillis() + 20_000
        // The loop stops at the first event that starts with the prefix, so the prefix error also
        // matches error:1,-1004.
        while (events.none { it.startsWith(event) } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // The short real sleep gives work outside the looper a chance to progress between
            // looper steps.
            Thread.sleep(2)
        }
    }

    @Test
    fun hardDecodePlaysThroughTheGlPlayerToCompletion() {
        val controller = controller(hardDecode = true)
        controller.setLoopMode(2)
        controller.setDataSource(UrlDataSource { origin.url("clip.mp4") })
        controller.start()
        runUntil("complete")
        assertTrue(controller.getPlayerSelector()!!.defaultPlayer is GLMediaPlayer)
        assertTrue(events.toString(), events.containsAll(listOf("prepareStart", "toStart", "complete")))
        // 1021 ms is the duration the controller must report for the generated clip.
        assertEquals(1021L, controller.getDuration())
        assertTrue(controller.isComplete())
    }

    /** What the VIP banner's video holder does with its player, down to the view's surface arriving. */
    @Test
    fun bannerStylePlaybackIntoATextureView() {
        val app = RuntimeEnvironment.getApplication()
        val textureView = com.renvozo.meipaimv.mediaplayer.view.VideoTextureView(app)
        textureView.setScaleType(com.renvozo.meipaimv.mediaplayer.scale.ScaleType.CENTER_CROP)
        // Unlike controller(), this one is given a texture view with center-crop scaling and
        // enables hardware decoding for both avc and hevc.
        val controller = DefaultMediaPlayerController(app,
            com.renvozo.meipaimv.mediaplayer.view.MediaPlayerTextureView(app, textureView))
        controller.getListenerManager().addOnStartListener(object : OnVideoStartListener {
            override fun onVideoToStart(isFromKeyFrame: Boolean) { events.add("toStart") }
            override fun onVideoStarted(isFromKeyFrame: Boolean, isFirstFrame: Boolean) { events.add("started") }
        })
        controller.getListenerManager().addOnCompleteListener(object : OnVideoCompleteListener {
            override fun onComplete() { events.add("complete") }
        })
        controller.setPlayerOption(MediaPlayerOption.Builder().setAutoPlay(false)
            .setOption("mediacodec-avc", 1L).setOption("mediacodec-hevc", 1L).build())
        controller.setLoopMode(2)
        controller.setDataSource(UrlDataSource { origin.url("clip.mp4") })
        controller.setMute(false)
        controller.start()
        // no surface yet: the prepare waits for it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(events.isEmpty())
        // The listener is invoked by hand with a surface texture of id 0 and a size of 320x180,
        // which hands the controller its surface.
        textureView.surfaceTextureListener!!.onSurfaceTextureAvailable(android.graphics.SurfaceTexture(0), 320, 180)
        runUntil("complete")
        // started on the playing state; what the player reports next depends on when its first frame is drawn
        assertEquals("started", events.first())
        assertEquals("complete", events.last())
        assertTrue(controller.isComplete())
    }

    @Test
    fun rotatedVideoKeepsItsAspectInTheTextureView() {
        val textureView = com.renvozo.meipaimv.mediaplayer.view.VideoTextureView(RuntimeEnvironment.getApplication())
        textureView.layout(0, 0, 200, 100)
        textureView.setVideoSize(100, 50)
        textureView.setVideoRotation(90)
        val shown = android.graphics.RectF(0f, 0f, 200f, 100f)
        // Mapping the full 200x100 view rect through the view's transform gives the area the video
        // occupies on screen.
        textureView.getTransform(null).mapRect(shown)
        // upright, the 100x50 video is 50 wide and 100 high: it fills the view's height
        assertEquals(50f, shown.width(), 0.01f)
        assertEquals(100f, shown.height(), 0.01f)
    }

    @Test
    fun pauseAndSeekOnTheSoftPlayer() {
        val controller = controller(hardDecode = false)
        controller.setDataSource(UrlDataSource { origin.url("clip.mp4") })
        controller.start()
        runUntil("toStart")
        // After toStart, 300 ms more of looper time pass, and the pause must then land between 250
        // and 400 ms, which allows for start-up slack.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(controller.pause())
        val pausedAt = controller.getCurrentPosition()
        assertTrue(pausedAt in 250L..400L)
        // Another 300 ms of looper time must not move the paused position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(pausedAt, controller.getCurrentPosition())
        assertTrue(controller.isPaused())
        // Once the looper is idle, the seek must land exactly on 800 ms.
        controller.seekTo(800L, true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(800L, controller.getCurrentPosition())
    }

    @Test
    fun missingFileEndsInTheErrorPath() {
        val controller = controller(hardDecode = false)
        controller.setDataSource(UrlDataSource { origin.url("missing.mp4") })
        controller.start()
        runUntil("error")
        // The missing file must give what 1 and extra -1004, as recorded by the error listener.
        assertTrue(events.toString(), events.contains("error:1,-1004"))
        assertTrue(controller.isDestroying() || controller.isStopped())
    }
}
