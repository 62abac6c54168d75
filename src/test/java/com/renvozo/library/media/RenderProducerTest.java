/*
 * Runs a RenderProducer on its own EGL engine thread and checks what it does with one frame
 * container. It sends the frame on with the input's frame time and mirror flag, attaches a
 * submitted detection result when YUV data was fed, leaves detection out while paused, and drops
 * the frame after a stop. A frame-flow listener records sent containers and drop reasons in lists
 * that the test thread reads after onEngine returns. Every produceFrame call goes through
 * onEngine, which blocks until the engine has run it.
 */
package com.renvozo.library.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.renderarch.arch.AbsRenderPartner;
import com.renvozo.library.media.renderarch.arch.DetectData;
import com.renvozo.library.media.renderarch.arch.data.frame.innerstream.StageDataContainer;
import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineThreadProvider;
import com.renvozo.library.media.renderarch.arch.producer.Detector;
import com.renvozo.library.media.renderarch.gles.res.MTFboFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The producer stage of the frame pipeline: a frame in, the frame (with its detection) sent on. */
@RunWith(RobolectricTestRunner.class)
public class RenderProducerTest {
    private EglEngineThreadProvider engine;
    private RenderProducer producer;
    /**
     * These are copy-on-write lists because the listener adds to them from the engine thread while
     * assertions read them from the test thread.
     */
    private final List<StageDataContainer> sent = new CopyOnWriteArrayList<>();
    private final List<String> dropped = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        engine = new EglEngineThreadProvider("producer-test");
        engine.prepare(null);
        producer = new RenderProducer("test", engine, 1, 2, 0);
        producer.setNodesServer(new NodesServer.Builder().build(1, "test"));
        producer.addFrameFlowListener(new AbsRenderPartner.FrameFlowListener() {
            @Override
            public void onFrameSent(int type, StageDataContainer data) {
                sent.add(data);
            }

            @Override
            public void onFrameDropped(int result, StageDataContainer data, String reason) {
                dropped.add(reason);
            }
        });
        producer.prepare();
        // Posting and awaiting an empty task makes setUp return only after the engine thread is
        // running tasks.
        onEngine(() -> { });
    }

    @After
    public void tearDown() {
        engine.release();
    }

    private void onEngine(Runnable runnable) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // A failure on the engine thread is kept here and rethrown on the test thread; otherwise
        // an assertion failing inside the task would not fail the test.
        Throwable[] failure = new Throwable[1];
        assertTrue(engine.post(() -> {
            try {
                runnable.run();
            } catch (Throwable t) {
                failure[0] = t;
            } finally {
                latch.countDown();
            }
        }));
        // Waits at most 5 seconds; a timeout or a refused post fails the test.
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    private StageDataContainer frame(long frameTime) {
        StageDataContainer container = new StageDataContainer();
        // The output FBO and the input texture share a size of 64 by 48.
        container.outputFbo = MTFboFactory.create(64, 48);
        container.inputData.frameTime = frameTime;
        container.inputData.textureData.textureIds = new int[]{7};
        container.inputData.textureData.textureTarget = GLES20.GL_TEXTURE_2D;
        container.inputData.textureData.textureSize.set(64, 48);
        container.inputData.cameraInfo.isFrontFacing = true;
        return container;
    }

    @Test
    public void aFrameIsSentOnWithItsInputTimes() throws Exception {
        StageDataContainer container = frame(1234L);
        onEngine(() -> producer.produceFrame(container));

        assertEquals(1, sent.size());
        assertSame(container, sent.get(0));
        // The stage's frame time is copied from the input, and with nothing submitted no detection
        // is attached.
        assertEquals(1234L, container.stageFrameData.frameTime);
        assertNull(container.stageFrameData.detectData);
        assertTrue(dropped.isEmpty());
    }

    @Test
    public void theFrameIsMirroredAsItsTextureIs() throws Exception {
        StageDataContainer container = frame(3L);
        container.inputData.textureData.mirror = true;
        onEngine(() -> producer.produceFrame(container));

        assertEquals(1, sent.size());
        assertTrue(container.stageFrameData.needsMirror);
    }

    @Test
    public void withDetectionTheSubmittedResultTravelsWithTheFedYuvFrame() throws Exception {
        producer.setFrameOutputEnabled(false);
        Object faces = new Object();
        producer.submitDetect(new DetectData(faces));
        // The buffer is 64 × 48 × 3 / 2 = 4608 bytes, the size of a 4:2:0 YUV frame at 64 by 48,
        // fed with rotation 90.
        producer.feedYuvData(new byte[64 * 48 * 3 / 2], 64 * 48 * 3 / 2, 90);
        StageDataContainer container = frame(99L);
        onEngine(() -> producer.produceFrame(container));

        assertEquals(1, sent.size());
        DetectData detectData = container.stageFrameData.detectData;
        assertNotNull(detectData);
        Detector.DetectedDataWrapper wrapper = (Detector.DetectedDataWrapper) detectData.detectedData;
        assertSame(faces, wrapper.data);
        // The wrapper carries the submitted object together with the frame time of the frame that
        // was produced, 99.
        assertEquals(99L, wrapper.frameTime);
        assertEquals(1, container.stageFrameData.detectCount);
    }

    @Test
    public void aPausedDetectorLetsTheFrameGoWithoutDetection() throws Exception {
        producer.setFrameOutputEnabled(false);
        producer.submitDetect(new DetectData(new Object()));
        // Because the pause comes after the submit, the fed data brings no detection to the next
        // frame.
        producer.pauseDetect();
        producer.feedYuvData(new byte[16], 16, 0);
        StageDataContainer container = frame(5L);
        onEngine(() -> producer.produceFrame(container));

        assertEquals(1, sent.size());
        assertNull(container.stageFrameData.detectData);
    }

    @Test
    public void aFrameArrivingWhileStoppedIsDropped() throws Exception {
        // After the stop, the frame is not sent and exactly one drop is reported.
        producer.postStop(null, true);
        StageDataContainer container = frame(1L);
        onEngine(() -> producer.produceFrame(container));

        assertTrue(sent.isEmpty());
        assertEquals(1, dropped.size());
    }
}
