/*
 * These tests check that MTAudioProcessor, once the Robolectric application holds RECORD_AUDIO,
 * delivers recorded PCM to its record listeners between startRecord and stopRecord. A Listener
 * sums the playLength of each onAudioData into an AtomicInteger. The test reads that counter by
 * polling with sleeps. Both tests call onCreate with a container before startRecord.
 */
package com.renvozo.library.media.camera.component.videorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.renvozo.library.media.camera.MTCameraContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/** Audio for a recording: with the microphone permission the recorder's PCM reaches the record listeners. */
@RunWith(RobolectricTestRunner.class)
public class MTAudioProcessorTest {

    /**
     * The test checks that bytes arrive while recording and stop growing once stopped.
     */
    @Test
    public void recordedAudioReachesTheListenerUntilStopped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AtomicInteger bytes = new AtomicInteger();
        MTAudioProcessor processor = new MTAudioProcessor.Builder().addRecordListener(new Listener(bytes)).build();
        processor.onCreate(new MTCameraContainer(app), null);
        processor.startRecord();
        assertTrue(processor.isRecording());
        // The loop polls up to 100 × 20 ms, about 2 s, and ends early once any byte has been
        // counted.
        for (int i = 0; i < 100 && bytes.get() == 0; i++) {
            Thread.sleep(20);
        }
        assertTrue(bytes.get() > 0);
        processor.stopRecord();
        // The first 100 ms lets deliveries already under way finish. The count must then stay
        // unchanged over a further 100 ms.
        Thread.sleep(100);
        int afterStop = bytes.get();
        Thread.sleep(100);
        assertEquals(afterStop, bytes.get());
    }

    /**
     * isRecording turns false as soon as stopRecord returns, with no waiting.
     */
    @Test
    public void aStoppedRecordingIsNoLongerRecording() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MTAudioProcessor processor = new MTAudioProcessor.Builder().addRecordListener(new Listener(new AtomicInteger())).build();
        processor.onCreate(new MTCameraContainer(app), null);
        processor.startRecord();
        assertTrue(processor.isRecording());
        processor.stopRecord();
        assertFalse(processor.isRecording());
    }

    /**
     * Only onAudioData counts toward the total; the other callbacks are empty.
     */
    private static class Listener implements MTAudioProcessor.OnAudioRecordListener {
        private final AtomicInteger bytes;

        Listener(AtomicInteger bytes) {
            this.bytes = bytes;
        }

        @Override
        public void onAudioRecordStart() {
        }

        @Override
        public void onAudioRecordStop() {
        }

        @Override
        public void onAudioRecordError() {
        }

        @Override
        public void onVolumeStateChanged(int audioStatus, String info) {
        }

        @Override
        public void onAudioData(byte[] buffer, int playLength, int captured) {
            // playLength is added; the captured argument is ignored.
            bytes.addAndGet(playLength);
        }
    }
}
