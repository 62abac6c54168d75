/*
 * Scene recognition runs through the AI engine component, with an app-side receiver node on the
 * same server deciding for each frame whether to detect and setting the option bit.
 * Detector.detect runs the server's nodes over a YUV frame. component.send then hands the engine
 * result to the receiver along with the frame data. The last test skips the component: it takes
 * the recognition detector from its own manager, makes an engine frame from a copy of a frame, and
 * runs the manager directly.
 */
package com.renvozo.library.media.camera.detector.imagerecognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renvozo.library.media.camera.detector.core.MTAiEngineManager;
import com.renvozo.library.media.camera.detector.core.camera.MTAiEngineCameraComponent;
import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorFrameData;
import com.renvozo.library.media.camera.detector.core.util.MTDetectorFrameUtil;
import com.renvozo.library.media.camera.detector.imagerecognition.camera.MTImageRecognitionNodesReceiver;
import com.renvozo.library.media.camera.initializer.util.GlobalResource;
import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.renderarch.arch.DetectData;
import com.renvozo.library.media.renderarch.arch.data.frame.DetectFrameData;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.library.media.renderarch.arch.producer.Detector;
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult;
import com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionOption;
import com.renvozo.mtlab.MTAiInterface.MTImageRecognitionModule.MTImageRecognitionResult;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineFrame;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** Scene recognition: a camera frame is recognised by the AI engine and the result reaches the app's receiver. */
@RunWith(RobolectricTestRunner.class)
public class SceneRecognitionTest {
    /**
     * The key the last test uses to get the recognition detector from its manager.
     */
    private static final String TYPE = "[MTHubAi]imageRecognitionDetector";

    /** The app's side: asks for recognition while wanted, keeps what it is handed. */
    static class AppReceiver implements Nodes, MTImageRecognitionNodesReceiver {
        boolean wanted = true;
        final List<MTImageRecognitionResult> results = new ArrayList<>();
        int resultWidth;

        @Override
        public void bindServer(NodesServer nodesServer) {
        }

        @Override
        public boolean shouldDetect(MTCameraDetectorFrameData frameData) {
            // Returning false means no receiver asks, and detect returns null, as the second test
            // shows.
            return wanted;
        }

        @Override
        public void configureOption(MTImageRecognitionOption option, MTCameraDetectorFrameData frameData) {
            // ORs in bit 1 so that other bits already in the option are kept.
            option.option |= 1L;
        }

        @Override
        public void onDetectResult(MTImageRecognitionResult detectResult, MTCameraDetectorFrameData frameData) {
            results.add(detectResult);
            // Records the width from the frame data that arrives with the result, so the test can
            // check that the data belongs to the detected frame.
            resultWidth = frameData.width;
        }
    }

    private AppReceiver receiver;
    private Detector detector;
    private MTAiEngineCameraComponent component;

    @Before
    public void setUp() {
        GlobalResource.Companion.getInstance().setContext(RuntimeEnvironment.getApplication());
        component = new MTAiEngineCameraComponent.Builder()
                .setEngineManager(new MTAiEngineManager.Builder(1).setName("scene-test").build()).build();
        receiver = new AppReceiver();
        NodesServer server = new NodesServer.Builder().build(1, "scene");
        server.addNodes(component);
        server.addNodes(receiver);
        // The detector asks the server's nodes, the component and the receiver, what to detect.
        detector = new Detector();
        detector.setNodesServer(server);
    }

    /**
     * Builds a blank YUV 4:2:0 frame of width * height * 3 / 2 bytes; for 32x24 that is 1152.
     * hasData and the 90-degree orientation are set so the frame counts as usable.
     */
    private static DetectFrameData yuvFrame(int width, int height) {
        DetectFrameData frame = new DetectFrameData();
        frame.yuvData.data = new byte[width * height * 3 / 2];
        frame.yuvData.width = width;
        frame.yuvData.height = height;
        frame.yuvData.hasData = true;
        frame.yuvData.orientation = 90;
        return frame;
    }

    /** Job: the producer's detection of a frame recognises its scene; the result reaches the app on the render thread. */
    @Test
    public void aFramesSceneReachesTheAppsReceiver() {
        DetectFrameData frame = yuvFrame(32, 24);
        // detect also fills frame.frameInfo from the YUV data, which is why its width and
        // orientation are checked next.
        DetectData data = detector.detect(frame);

        assertNotNull(data);
        assertEquals(32, frame.frameInfo.width);
        assertEquals(90, frame.frameInfo.orientation);
        MTAiEngineResult result = (MTAiEngineResult) ((Detector.DetectedDataWrapper) data.detectedData)
                .dataMap.get(component.getProviderKey());
        assertNotNull(result.imageRecognitionResult);
        // Hands the result back the way the render thread does; the component passes it on to the
        // receiver.
        component.send(result, new RenderFrameData());
        assertEquals(1, receiver.results.size());
        // The receiver gets the recognition result object itself.
        assertSame(result.imageRecognitionResult, receiver.results.get(0));
        assertEquals(32, receiver.resultWidth);
    }

    @Test
    public void aReceiverThatDeclinesGetsNoRecognition() {
        receiver.wanted = false;
        DetectData data = detector.detect(yuvFrame(16, 16));

        assertNull(data);
        assertTrue(receiver.results.isEmpty());
    }

    /** The independent scene engine (CPU only, as the hub's scene task builds it) on a frame copied for its thread. */
    @Test
    public void theSceneEngineRecognisesACopiedFrameAfterTheOriginalIsRecycled() {
        // A separate manager built to use only the CPU and a single thread.
        MTAiEngineManager manager = new MTAiEngineManager.Builder(2).setName("scene").setCpuOnly(true)
                .setMultiThread(false).build();
        MTImageRecognitionDetector recognition = (MTImageRecognitionDetector) manager.getDetector(TYPE);
        MTImageRecognitionOption option = recognition.getDetectOption();
        // Repeated calls return the same option object, so setting a bit on it below changes the
        // option the detector holds.
        assertSame(option, recognition.getDetectOption());

        DetectFrameData original = yuvFrame(8, 6);
        // A direct RGBA buffer of 8 * 6 * 4 = 192 bytes, next to the YUV data.
        original.rgbaData.data = ByteBuffer.allocateDirect(8 * 6 * 4);
        original.rgbaData.width = 8;
        original.rgbaData.height = 6;
        DetectFrameData copy = original.copy();
        // Changing the original after the copy leaves the copy's bytes at 0, and recycling clears
        // the original's data, so the copy owns its own buffer.
        original.yuvData.data[0] = 7;
        original.recycle();
        assertNull(original.yuvData.data);
        assertEquals(0, copy.yuvData.data[0]);

        MTAiEngineFrame frame = new MTAiEngineFrame();
        // Filled from the copy, the engine frame gets an RGBA color image.
        assertTrue(MTDetectorFrameUtil.INSTANCE.fillEngineFrame(copy, frame, true));
        assertEquals(MTAiEngineImage.PIXEL_FORMAT_RGBA, frame.colorImage.getPixelFormat());

        // Until its option asks for it, the module does not run.
        assertNull(manager.detect(frame, false, null));
        // Sets bit 1 on the held option and gives it back to the detector, so the next detect runs
        // recognition.
        option.option |= 1L;
        recognition.setDetectOption(option);
        MTAiEngineResult result = manager.detect(frame, false, null);
        assertNotNull(result.imageRecognitionResult);
        // The result's width comes from the 8-pixel-wide frame.
        assertEquals(8, result.width);

        // A recycled frame cannot fill an engine frame: the call returns false and clears the
        // color image that the copy set earlier.
        assertFalse(MTDetectorFrameUtil.INSTANCE.fillEngineFrame(original, frame, true));
        assertNull(frame.colorImage);
    }
}
