/*
 * Robolectric tests that serve a generated MP4 from an OriginServer folder and play it with
 * MTVideoPlayer. Listeners append to a shared events list. Each wait pumps the main looper in 20
 * ms steps, with short sleeps between, until the wanted event arrives or a 20 s deadline passes,
 * so a timeout shows up as a failed assertion on the list rather than a hang.
 */
package com.renvozo.mtplayer

import android.os.Looper
import com.renvozo.lib.videocache3.OriginServer
import com.renvozo.meipaimv.mediaplayer.TestMp4
import com.renvozo.mtplayer.widget.MTVideoPlayer
import com.renvozo.mtplayer.widget.MediaTextureView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MTVideoPlayerTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun widgetPlaysAServedFileToCompletion() {
        val root = folder.newFolder("origin")
        File(root, "clip.mp4").writeBytes(TestMp4.make())
        OriginServer(root.toPath()).use { origin ->
            val events = ArrayList<String>()
            val player = MTVideoPlayer()
            player.setRenderView(MediaTextureView(RuntimeEnvironment.getApplication()))
            player.setOnPreparedListener { events.add("prepared") }
            player.setOnCompletionListener { events.add("complete"); true }
            player.setDataSource(origin.url("clip.mp4"))
            player.start()
            val end = System.currentTimeMillis() + 20_000
            while ("complete" !in events && System.currentTimeMillis() < end) {
                // Work posted to the main looper, such as listener calls, runs only when the
                // shadowed looper is idled here.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(2)
            }
            assertEquals(listOf("prepared", "complete"), events)
            // The clip's header duration: 44 * 1024 ticks * 1000 / 44100 = 1021 ms after
            // truncation.
            assertEquals(1021L, player.duration)
            assertTrue(player.isCompleted)
            player.release()
        }
    }

    @Test
    fun startAfterCompletionAndReleasePreparesANewPlayer() {
        val root = folder.newFolder("origin")
        File(root, "clip.mp4").writeBytes(TestMp4.make())
        OriginServer(root.toPath()).use { origin ->
            val events = ArrayList<String>()
            val player = MTVideoPlayer()
            player.setRenderView(MediaTextureView(RuntimeEnvironment.getApplication()))
            player.setOnCompletionListener { events.add("complete"); true }
            player.setDataSource(origin.url("clip.mp4"))
            player.start()
            val end = System.currentTimeMillis() + 20_000
            while ("complete" !in events && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(2)
            }
            assertTrue(player.isCompleted)
            player.release()
            // playing again after release: a new player is prepared
            player.setRenderView(MediaTextureView(RuntimeEnvironment.getApplication()))
            player.setOnPreparedListener { events.add("prepared") }
            // There is no second setDataSource, so passing needs start() after release to prepare
            // again from the source set before.
            player.start()
            // The end deadline is shared with the first wait, so this loop gets only the time left
            // over.
            while ("prepared" !in events && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(2)
            }
            assertEquals(listOf("complete", "prepared"), events)
            player.release()
        }
    }
}
