/*
 * Sets up an AI engine component and an effects face component as nodes of one server, then runs a
 * frame through a render producer on its own engine thread to see where detection results end up.
 * setUp builds the engine and the producer and waits until the engine thread runs a posted task.
 * produce runs one frame on that thread and blocks until it is done, so the assertions after it
 * see that frame's results. The first two tests check what the producer detects and delivers. The
 * third test uses the component's controller and configureOptions directly, with no producer
 * involved.
 */
package com.renvozo.library.media.camera.detector.core.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import com.renvozo.library.media.RenderProducer;
import com.renvozo.library.media.camera.detector.core.MTAiEngineManager;
import com.renvozo.library.media.camera.detector.core.camera.data.MTAiEngineParams;
import com.renvozo.library.media.camera.detector.core.camera.detector.MTCameraDetectorComponentFactoryReflectImpl;
import com.renvozo.library.media.camera.initializer.util.GlobalResource;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.render.ee.component.EEFaceComponent;
import com.renvozo.library.media.camera.render.ee.data.MTNativeDataFactory;
import com.renvozo.library.media.renderarch.arch.AbsRenderPartner;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.library.media.renderarch.arch.data.frame.innerstream.StageDataContainer;
import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineThreadProvider;
import com.renvozo.library.media.renderarch.arch.producer.Detector;
import com.renvozo.library.media.renderarch.gles.res.MTFboFactory;
import com.renvozo.mtee.MTEEInterface;
import com.renvozo.mtee.MTEEManager;
import com.renvozo.mtee.data.MTEEFaceData;
import com.renvozo.mtee.query.MTEEDataRequire;
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** AI detection per frame: the producer's frame is detected and the result reaches the effects. */
@RunWith(RobolectricTestRunner.class)
public class MTAiEngineCameraComponentTest {
    private EglEngineThreadProvider engine;
    private RenderProducer producer;
    private MTAiEngineCameraComponent component;
    private EEFaceComponent faceComponent;
    private MTEEInterface mtee;
    /**
     * Filled from onFrameSent on the engine thread and read on the test thread once produce has
     * returned.
     */
    private final List<StageDataContainer> sent = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        GlobalResource.Companion.getInstance().setContext(RuntimeEnvironment.getApplication());
        // With this turned off, the first test expects face data with a face count of zero even
        // though its blank frame has no face.
        GlobalResource.Companion.getInstance().getConfig().setSkipEmptyFaceData(false);
        MTAiEngineManager manager = new MTAiEngineManager.Builder(1).setName("component-test").build();
        // The component under test; tests read its result from the detected data under its
        // provider key.
        component = new MTAiEngineCameraComponent.Builder().setEngineManager(manager).build();
        mtee = MTEEManager.getInstance().createInterface(0);
        faceComponent = new EEFaceComponent(new MTNativeDataFactory());
        // The effects interface the face component writes into; the first test reads it back
        // through getNativeData.
        faceComponent.setInterface(mtee);
        MTEEDataRequire require = new MTEEDataRequire();
        // A receiver that asks for faces is what makes the component detect at all: the second
        // test clears this and gets no detect data.
        require.requireFaceData = true;
        faceComponent.updateRequireData(require);

        // Both nodes sit on one server so the component can find the face component as a receiver
        // of its results.
        NodesServer server = new NodesServer.Builder().build(1, "test");
        server.addNodes(component);
        server.addNodes(faceComponent);

        engine = new EglEngineThreadProvider("component-test");
        engine.prepare(null);
        producer = new RenderProducer("test", engine, 1, 2, 0);
        producer.setNodesServer(server);
        // The test watches frames only through the flow listener below, not through any output.
        producer.setFrameOutputEnabled(false);
        producer.addFrameFlowListener(new AbsRenderPartner.FrameFlowListener() {
            @Override
            public void onFrameSent(int type, StageDataContainer data) {
                sent.add(data);
            }
        });
        producer.prepare();
        // Waits up to five seconds for the engine thread to run a posted task, so each test starts
        // with that thread running; a timeout fails setUp.
        CountDownLatch prepared = new CountDownLatch(1);
        engine.post(prepared::countDown);
        assertTrue(prepared.await(5, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        // Each setUp builds a new engine thread, so each test releases its own.
        engine.release();
    }

    /**
     * Runs produceFrame on the engine thread and waits for it; if post returns false, the
     * assertion fails at once instead of waiting.
     */
    private void produce(StageDataContainer container) throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        assertTrue(engine.post(() -> {
            try {
                producer.produceFrame(container);
            } finally {
                // Counts down in finally so that if produceFrame throws, the test does not sit out
                // the full five-second wait.
                latch.countDown();
            }
        }));
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aFramesFacesGoFromTheEngineToTheEffects() throws Exception {
        StageDataContainer container = new StageDataContainer();
        // The frame's output target and its texture size are both 64x48, the size the result is
        // expected to report.
        container.outputFbo = MTFboFactory.create(64, 48);
        container.inputData.frameTime = 42L;
        container.inputData.textureData.textureIds = new int[]{1};
        container.inputData.textureData.textureTarget = GLES20.GL_TEXTURE_2D;
        container.inputData.textureData.textureSize.set(64, 48);
        // A blank YUV 4:2:0 buffer: 64 * 48 = 3072 pixels, times 3/2 = 4608 bytes, with a rotation
        // of 90.
        producer.feedYuvData(new byte[64 * 48 * 3 / 2], 64 * 48 * 3 / 2, 90);

        produce(container);

        // Exactly one frame passes through the producer's flow.
        assertEquals(1, sent.size());
        Detector.DetectedDataWrapper wrapper =
                (Detector.DetectedDataWrapper) container.stageFrameData.detectData.detectedData;
        // The producer's detection stores the component's engine result in the wrapper's map under
        // the component's provider key.
        MTAiEngineResult result = (MTAiEngineResult) wrapper.dataMap.get(component.getProviderKey());
        assertNotNull(result);
        assertEquals(64, result.width);
        assertEquals(48, result.height);
        assertNotNull(result.faceResult);

        // The render thread hands the frame's data back to the component with the frame.
        component.send(result, new RenderFrameData());
        // Goes through every native data object and keeps the last MTEEFaceData it finds.
        MTEEFaceData faceData = null;
        for (Object data : mtee.getNativeData()) {
            if (data instanceof MTEEFaceData) {
                faceData = (MTEEFaceData) data;
            }
        }
        assertNotNull(faceData);
        // The blank frame holds no face, so the count is zero. The entry exists because skipping
        // of empty face data was turned off in setUp.
        assertArrayEquals(new Object[]{0}, faceData.get("FaceCount"));
    }

    @Test
    public void withoutReceiversAskingNothingIsDetected() throws Exception {
        // An empty require object means no receiver asks for anything, so the component has no
        // reason to detect.
        faceComponent.updateRequireData(new MTEEDataRequire());
        StageDataContainer container = new StageDataContainer();
        container.outputFbo = MTFboFactory.create(8, 8);
        container.inputData.textureData.textureIds = new int[]{1};
        container.inputData.textureData.textureSize.set(8, 8);
        // 8 * 8 * 3 / 2 = 96 bytes of YUV for the 8x8 frame.
        producer.feedYuvData(new byte[96], 96, 0);

        produce(container);

        assertEquals(1, sent.size());
        // The frame is still sent, but with no detect data attached.
        assertEquals(null, container.stageFrameData.detectData);
    }

    @Test
    public void theAppsFaceDetectionComesBackWhenTheEffectsTurnItOnAgain() {
        // The app turns face detection on through the detect option map, under the factory's FACE
        // key.
        MTAiEngineCameraComponent configured = new MTAiEngineCameraComponent.Builder()
                .setEngineManager(new MTAiEngineManager.Builder(1).setName("face-option").build())
                .setDetectOption(Collections.singletonMap(MTCameraDetectorComponentFactoryReflectImpl.FACE, 1L))
                .build();
        // The controller applies effect-side engine parameters to the configured component.
        InternalAiEngineController controller = new InternalAiEngineController(configured);
        MTAiEngineParams faceOff = new MTAiEngineParams();
        faceOff.faceDetectEnabled = false;

        controller.applyAiEngineParams(faceOff);
        // While faces are switched off, configureOptions returns false for the component's face
        // option.
        assertFalse(configured.configureOptions(new ArrayList<>(), null, null, new MTCameraDetectorFrameData(), 1L, false));
        controller.applyAiEngineParams(new MTAiEngineParams());
        // Fresh default parameters bring back the face option the app configured, and
        // configureOptions returns true again.
        assertTrue(configured.configureOptions(new ArrayList<>(), null, null, new MTCameraDetectorFrameData(), 2L, false));
    }
}
