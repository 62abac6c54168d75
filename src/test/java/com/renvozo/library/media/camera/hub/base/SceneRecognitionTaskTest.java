/*
 * Tests the scene recognition controller that the module factory creates for the hub. With an
 * engine configuration the factory makes a SceneRecognitionDetector and registers it in the
 * controllers map. A frame passed to a Detector on the shared NodesServer is then recognised on
 * the detector's work thread, and the result reaches the listener. With no configuration the
 * factory makes a SceneRecognitionReceiver, which takes the image recognition part of a shared AI
 * engine component's result. Once the detector is destroyed, a task for it reaches the listener
 * with nothing.
 */
package com.renvozo.library.media.camera.hub.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renvozo.library.media.camera.detector.core.MTAiEngineManager;
import com.renvozo.library.media.camera.detector.core.camera.MTAiEngineCameraComponent;
import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorFrameData;
import com.renvozo.library.media.camera.hub.MTModuleFactory;
import com.renvozo.library.media.camera.hub.detector.recognition.BaseSceneRecognitionDetector;
import com.renvozo.library.media.camera.hub.detector.recognition.MTSceneRecognitionControllerFactory;
import com.renvozo.library.media.camera.initializer.util.GlobalResource;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.renderarch.arch.DetectData;
import com.renvozo.library.media.renderarch.arch.data.frame.DetectFrameData;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.library.media.renderarch.arch.producer.Detector;
import com.renvozo.library.media.renderarch.arch.source.BaseController;
import com.renvozo.library.media.renderarch.config.MTAiEngineBaseConfiguration;
import com.renvozo.library.media.renderarch.config.MTSceneRecognitionConfiguration;
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult;
import com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The hub's scene recognition as the camera controller makes it from the module factory. */
@RunWith(RobolectricTestRunner.class)
public class SceneRecognitionTaskTest {
    /**
     * Filled by the listener; the assertions read the first entry.
     */
    private final List<MTImageRecognitionResult> results = new ArrayList<>();
    /**
     * Count of one: the first result releases the test's await.
     */
    private final CountDownLatch recognised = new CountDownLatch(1);
    /**
     * The width of the frame that produced the last result, used to check which frame was
     * recognised.
     */
    private int resultWidth;
    private NodesServer server;
    private final Map<Class<?>, BaseController> controllers = new HashMap<>();

    private final BaseSceneRecognitionDetector.SceneRecognitionListener listener =
            new BaseSceneRecognitionDetector.SceneRecognitionListener() {
                @Override
                public boolean shouldDetect(MTCameraDetectorFrameData frameData) {
                    // Every frame is accepted, so whether a frame is recognised depends only on
                    // the code under test.
                    return true;
                }

                @Override
                public void onResult(MTImageRecognitionResult result, MTCameraDetectorFrameData frameData) {
                    results.add(result);
                    // Frame width, e.g. 32 for the 32x24 frame in the first test.
                    resultWidth = frameData.width;
                    recognised.countDown();
                }
            };

    @Before
    public void setUp() {
        // The global context is set before the factory creates anything that needs it.
        GlobalResource.Companion.getInstance().setContext(RuntimeEnvironment.getApplication());
        // Each test gets a fresh nodes server, so nodes added in one test never reach another.
        server = new NodesServer.Builder().build(1, "scene");
    }

    /**
     * Configures the factory with the shared server, the controllers map and the engine
     * configuration, then creates the controller. A null configuration gives the receiver type and
     * a non-null one gives the detector type.
     */
    private BaseController create(MTAiEngineBaseConfiguration engineConfiguration) {
        MTSceneRecognitionControllerFactory factory = new MTModuleFactory()
                .createSceneRecognitionControllerFactory(new MTSceneRecognitionConfiguration().setEnabled(true));
        factory.setNodesServer(server);
        factory.setControllers(controllers);
        factory.setEngineConfiguration(engineConfiguration);
        return factory.create();
    }

    private static DetectFrameData yuvFrame(int width, int height) {
        DetectFrameData frame = new DetectFrameData();
        // Size of a 4:2:0 YUV frame, width*height*3/2: for 32x24 that is 768 luma bytes plus 384
        // chroma bytes, 1152 in all.
        frame.yuvData.data = new byte[width * height * 3 / 2];
        frame.yuvData.width = width;
        frame.yuvData.height = height;
        // Marks the YUV data as present; without it the frame would look empty.
        frame.yuvData.hasData = true;
        return frame;
    }

    /** Job: the producer's frame goes to the scene thread's task, its engine recognises it, the result reaches the listener. */
    @Test
    public void aFrameIsRecognisedOnTheSceneThreadAndTheResultReachesTheListener() throws Exception {
        SceneRecognitionDetector scene = (SceneRecognitionDetector) create(new MTAiEngineBaseConfiguration());
        // The factory registers the controller it creates under its class.
        assertSame(scene, controllers.get(SceneRecognitionDetector.class));
        scene.setSceneRecognitionListener(listener);
        Detector detector = new Detector();
        detector.setNodesServer(server);

        DetectFrameData frame = yuvFrame(32, 24);
        // The detector hands the frame to the nodes on the server; recognition finishes on another
        // thread, so the test waits on the latch.
        detector.detect(frame);

        // await returns false if no result arrived within five seconds, which fails here.
        assertTrue(recognised.await(5, TimeUnit.SECONDS));
        assertNotNull(results.get(0));
        assertEquals(32, resultWidth);
        // The task worked on its own copy: the producer's frame keeps its pixels.
        assertNotNull(frame.yuvData.data);
        scene.onDestroy(null);
        // onDestroy clears the work handler, so later tasks have no thread to post to.
        assertNull(scene.workHandler);
    }

    /** Without an engine of its own, the recognition takes its part of the hub's shared AI engine result. */
    @Test
    public void withoutAnEngineOfItsOwnTheSharedEnginesResultReachesTheListener() {
        // With a null engine configuration the factory returns the receiver type instead of the
        // detector.
        SceneRecognitionReceiver receiver = (SceneRecognitionReceiver) create(null);
        receiver.setSceneRecognitionListener(listener);
        MTAiEngineCameraComponent component = new MTAiEngineCameraComponent.Builder()
                .setEngineManager(new MTAiEngineManager.Builder(1).setName("scene-shared").build()).build();
        // Adding the AI component to the server makes the detector's pass run it and store its
        // result.
        server.addNodes(component);
        Detector detector = new Detector();
        detector.setNodesServer(server);

        // The detector's data holds each provider's result in dataMap, keyed by that provider's
        // key.
        DetectData data = detector.detect(yuvFrame(16, 12));
        MTAiEngineResult result = (MTAiEngineResult) ((Detector.DetectedDataWrapper) data.detectedData)
                .dataMap.get(component.getProviderKey());
        // Sending the result reaches the receiver on this thread, so the assertions follow without
        // waiting.
        component.send(result, new RenderFrameData());

        assertEquals(1, results.size());
        // The listener receives the very recognition object from the shared result.
        assertSame(result.imageRecognitionResult, results.get(0));
        assertEquals(16, resultWidth);
    }

    /** A task still queued when the recognition is destroyed detects nothing and tells the listener nothing. */
    @Test
    public void aTaskRunAfterDestroyDoesNotReachTheListener() {
        SceneRecognitionDetector scene = (SceneRecognitionDetector) create(new MTAiEngineBaseConfiguration());
        scene.setSceneRecognitionListener(listener);
        scene.onDestroy(null);

        // The task runs directly on the test thread after onDestroy.
        new SceneDetectTask(scene, yuvFrame(32, 24)).execute();

        assertTrue(results.isEmpty());
    }
}
