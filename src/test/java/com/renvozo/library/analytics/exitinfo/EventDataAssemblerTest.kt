/*
 * Checks the binary upload body that EventDataAssembler builds from stored events by reading it
 * back with Apache Avro's binary decoder. The body starts with a 2-byte event count. Each event
 * follows as a 4-byte length and an Avro record of id, type, source, time and a params union. A
 * second build treats the first batch as sent. DataAssemblerUtils.encodeJsonArray writes a JSON
 * array of objects as union branch 1 holding maps, and text that is not JSON as branch 0.
 */
package com.renvozo.library.analytics.exitinfo

import com.renvozo.library.analytics.Teemo
import com.renvozo.library.analytics.base.crypto.DataAssemblerUtils
import com.renvozo.library.analytics.base.crypto.lightavro.EncoderFactory
import com.renvozo.library.analytics.sdk.collection.TEventInfoBuilderWrapper
import com.renvozo.library.analytics.sdk.content.TeemoContext
import com.renvozo.library.analytics.sdk.db.EventStoreManager
import com.renvozo.library.analytics.sdk.job.JobEngine
import org.apache.avro.io.DecoderFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EventDataAssemblerTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // No analytics server: the stored events stay for the binary body.
        System.setProperty("stub.server", "http://127.0.0.1:1")
        Teemo.resetForTesting()
        Teemo.setup(app).setAppKey("5a03cee8a22dd311").start()
        // What the SDK's start stored is left out.
        val drained = CountDownLatch(1)
        // The latch task is posted after whatever the start already queued on JobEngine, so by the
        // time deleteEvents runs the start's own events have been written and can be cleared.
        JobEngine.getInstance().post { drained.countDown() }
        drained.await(5, TimeUnit.SECONDS)
        EventStoreManager.deleteEvents(app, null, null)
    }

    @After
    fun tearDown() {
        Teemo.resetForTesting()
        System.clearProperty("stub.server")
    }

    /**
     * Type and source are always 1, which the decoder checks for every frame.
     */
    private fun store(eventId: String, time: Long, vararg params: Pair<String, String>) {
        val info = TEventInfoBuilderWrapper().setEventId(eventId).setTime(time).setEventType(1).setEventSource(1)
        params.forEach { info.addParam(it.first, it.second) }
        EventStoreManager.insertEvent(app, info.build(), false)
    }

    @Test
    fun storedEventsAreFramedAsAvroRecordsAndTheBatchIsClearedByTheNextBuild() {
        store("app_start", 1_700_000_000_000L, "launch_type" to "0")
        store("camera_open", 1_700_000_005_000L)
        val assembler = EventDataAssembler(System.currentTimeMillis(), TeemoContext.getInstance())

        val body = ByteBuffer.wrap(assembler.buildOnceData()!!)
        // ByteBuffer reads big-endian by default; the leading short is the number of frames, 2.
        assertEquals(2, body.short.toInt())
        val ids = mutableListOf<String>()
        repeat(2) {
            // Each frame is cut out by its length, so fields left unread in one frame do not shift
            // the next one.
            val frame = ByteArray(body.int).also { body.get(it) }
            val decoder = DecoderFactory.get().binaryDecoder(frame, null)
            ids += decoder.readString()
            assertEquals(1, decoder.readInt()) // event type
            assertEquals(1, decoder.readInt()) // event source
            val time = decoder.readLong()
            // Only app_start's params are decoded; camera_open's remaining bytes stay inside its
            // own frame.
            if (ids.last() == "app_start") {
                assertEquals(1_700_000_000_000L, time)
                // Its params: a map of strings (the union's branch 1).
                assertEquals(1, decoder.readIndex())
                val params = mutableMapOf<String, String>()
                // Avro writes a map in blocks: each count is followed by that many key and value
                // pairs, and a count of 0 ends the map.
                var n = decoder.readMapStart()
                while (n > 0) {
                    repeat(n.toInt()) { params[decoder.readString()] = decoder.readString() }
                    n = decoder.mapNext()
                }
                assertEquals("0", params["launch_type"])
            }
        }
        // Frames come in the order the events were stored, which is also time order.
        assertEquals(listOf("app_start", "camera_open"), ids)
        assertTrue(assembler.hasAppStart())
        // The first event time is the earliest stored time written as a decimal string.
        assertEquals("1700000000000", assembler.getFirstEventTime())

        // The next build takes the last batch as sent.
        assertNull(assembler.buildOnceData())
        assertEquals(0, EventStoreManager.countEvents(app))
        assertFalse(assembler.hasAppStart())
    }

    @Test
    fun anEmptyObjectInAJsonArrayKeepsItsMapAndBadJsonIsAbsent() {
        val out = ByteArrayOutputStream()
        val encoder = EncoderFactory.get().binaryEncoder(out, null)
        // The first call writes branch 1 with an array of two maps; the second, for "not json",
        // writes branch 0 with nothing after it, so "next" follows directly.
        DataAssemblerUtils.encodeJsonArray(encoder, """[{}, {"k": "v"}]""")
        DataAssemblerUtils.encodeJsonArray(encoder, "not json")
        encoder.writeString("next")
        encoder.flush()
        val decoder = DecoderFactory.get().binaryDecoder(out.toByteArray(), null)
        assertEquals(1, decoder.readIndex())
        val maps = mutableListOf<Map<String, String>>()
        var n = decoder.readArrayStart()
        while (n > 0) {
            repeat(n.toInt()) {
                val map = mutableMapOf<String, String>()
                var m = decoder.readMapStart()
                while (m > 0) {
                    repeat(m.toInt()) { map[decoder.readString()] = decoder.readString() }
                    m = decoder.mapNext()
                }
                maps += map
            }
            n = decoder.arrayNext()
        }
        // The empty object becomes an empty map instead of being dropped.
        assertEquals(listOf(emptyMap<String, String>(), mapOf("k" to "v")), maps)
        assertEquals(0, decoder.readIndex())
        assertEquals("next", decoder.readString())
    }
}
