/*
 * Tests the still-image hub by running a bitmap through the source, detector and output stages,
 * all bound to one NodesServer. The same server holds the face effect component, the image state
 * controller and the app observer. run() passes the frame through each stage and hands the output
 * to the state controller, which passes it on to the observer. When face data is required,
 * detection runs and face data reaches the effect interface; with nothing required, detection is
 * skipped and the bitmap comes back unchanged.
 */
package com.renvozo.library.media.camera.hub.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.renvozo.library.media.camera.detector.core.MTAiEngineManager;
import com.renvozo.library.media.camera.detector.core.camera.MTAiEngineCameraComponent;
import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorResult;
import com.renvozo.library.media.camera.initializer.util.GlobalResource;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.HubNodesImageProcessObservers;
import com.renvozo.library.media.camera.render.ee.component.EEFaceComponent;
import com.renvozo.library.media.camera.render.ee.data.MTNativeDataFactory;
import com.renvozo.library.media.renderarch.arch.DetectData;
import com.renvozo.library.media.renderarch.image.input.data.MTImageInputData;
import com.renvozo.library.media.renderarch.image.output.data.MTImageBitmapOutputData;
import com.renvozo.library.media.renderarch.image.output.data.MTImageFboOutputData;
import com.renvozo.library.media.renderarch.pipeline.framedata.MTPLFrameData;
import com.renvozo.library.media.renderarch.pipeline.framedata.image.MTImageFrame;
import com.renvozo.library.media.renderarch.pipeline.processor.MTPLAbsProcessor;
import com.renvozo.mtee.MTEEManager;
import com.renvozo.mtee.data.MTEEFaceData;
import com.renvozo.mtee.query.MTEEDataRequire;
import com.renvozo.mtee.MTEEInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Still images: a bitmap through the image hub's stages, detected by the AI component on the way. */
@RunWith(RobolectricTestRunner.class)
public class DetectorProcessNodeTest {
    /**
     * Outputs seen by the app observer, one per processed image.
     */
    private final List<MTImageBitmapOutputData> out = new ArrayList<>();
    private MTEEInterface mtee;
    private EEFaceComponent faces;
    private ImageStateController state;
    private List<MTPLAbsProcessor> stages;
    /**
     * The config flag as it was before the test, restored in tearDown.
     */
    private boolean skipEmptyFaceData;

    @Before
    public void setUp() {
        GlobalResource.Companion.getInstance().setContext(RuntimeEnvironment.getApplication());
        skipEmptyFaceData = GlobalResource.Companion.getInstance().getConfig().isSkipEmptyFaceData();
        // The skip-empty-face-data flag is turned off for these tests.
        GlobalResource.Companion.getInstance().getConfig().setSkipEmptyFaceData(false);
        DetectorProcessNode detector = new DetectorProcessNode();
        // The AI engine component is set directly on the detector stage.
        detector.engineComponent = new MTAiEngineCameraComponent.Builder()
                .setEngineManager(new MTAiEngineManager.Builder(1).setName("image-hub-test").build()).build();
        // The effect interface is created here and destroyed in tearDown.
        mtee = MTEEManager.getInstance().createInterface(0);
        faces = new EEFaceComponent(new MTNativeDataFactory());
        faces.setInterface(mtee);
        state = new ImageStateController();
        // A callback that does nothing, so the state controller has one to call.
        state.callback = (ImageHub.DetectDataCallback) data -> { };

        NodesServer server = new NodesServer.Builder().build(1, "image");
        server.addNodes(detector);
        server.addNodes(faces);
        server.addNodes(state);
        server.addNodes(new AppObserver());
        // Stage order matters: each stage's output frame is the next stage's input.
        stages = new ArrayList<>();
        stages.add(new ImageSourceNode());
        stages.add(detector);
        stages.add(new ImageOutputProcessor());
        // Each stage is bound to the shared server before it starts.
        for (MTPLAbsProcessor stage : stages) {
            stage.setProcessorNodesServer(server);
            stage.onStart();
        }
        // Marks the pipeline active, which the state controller needs before it handles images.
        state.onPipelineActive("image", 0);
    }

    @After
    public void tearDown() {
        // Each stage is stopped before it is released.
        for (MTPLAbsProcessor stage : stages) {
            stage.onStop();
            stage.onRelease();
        }
        MTEEManager.getInstance().destroyInterface(mtee);
        // Puts back the flag saved in setUp.
        GlobalResource.Companion.getInstance().getConfig().setSkipEmptyFaceData(skipEmptyFaceData);
    }

    /** The stages in turn, then the result to the hub's state controller, as the image hub hands it on. */
    private MTPLFrameData run(Bitmap bitmap) {
        // The same bitmap goes into both the input data and the frame.
        MTImageInputData input = new MTImageInputData(bitmap, false);
        // The state controller is told about the input before processing starts.
        state.onImageInputDataUpdate(input);
        MTPLFrameData frame = new MTPLFrameData(new MTImageFrame(bitmap));
        for (MTPLAbsProcessor stage : stages) {
            // Each stage returns the frame for the next one.
            frame = stage.process(frame);
        }
        // The output bitmap and the detector result are handed to the state controller, which
        // reports to the app observer.
        state.onImageProcessed(input, new MTImageBitmapOutputData(frame.getOutputImage().getBitmap()),
                new DetectData(frame.getDetectorResult()));
        return frame;
    }

    @Test
    public void aBitmapComesBackAfterItsFacesWentToTheEffects() {
        // Requiring face data is what makes the detector stage run detection.
        MTEEDataRequire require = new MTEEDataRequire();
        require.requireFaceData = true;
        faces.updateRequireData(require);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);

        MTPLFrameData frame = run(bitmap);

        assertEquals(1, out.size());
        // The output holds the same bitmap instance that was passed in.
        assertSame(bitmap, out.get(0).getBitmap());
        MTCameraDetectorResult result = (MTCameraDetectorResult) frame.getDetectorResult();
        // The engine result carries the input width, 64.
        assertEquals(64, result.aiEngineResult.width);
        assertNotNull(result.aiEngineResult.faceResult);
        boolean facesReachedTheEngine = false;
        // Face data reaching the effect interface shows that detection results went on to the
        // effects.
        for (Object data : mtee.getNativeData()) {
            facesReachedTheEngine |= data instanceof MTEEFaceData;
        }
        assertTrue(facesReachedTheEngine);
    }

    @Test
    public void withNoDetectionAskedForTheBitmapComesBackUndetected() {
        // An empty requirement asks for no detection.
        faces.updateRequireData(new MTEEDataRequire());
        Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);

        MTPLFrameData frame = run(bitmap);

        assertSame(bitmap, out.get(0).getBitmap());
        // No detection ran, so there is no detector result.
        assertNull(frame.getDetectorResult());
        // No native data is passed to the effect interface.
        assertTrue(mtee.getNativeData().isEmpty());
    }

    /** The app's side of the image hub. */
    private class AppObserver implements HubNodesImageProcessObservers {
        @Override
        public void bindServer(NodesServer nodesServer) {
        }

        @Override
        public void onImageProcessed(MTImageInputData inputData, MTImageFboOutputData outputData) {
        }

        @Override
        public void onImageProcessed(MTImageInputData inputData, MTImageBitmapOutputData outputData) {
            // Only bitmap outputs are recorded; the FBO and error callbacks do nothing.
            out.add(outputData);
        }

        @Override
        public void onImageProcessedError(MTImageInputData inputData, String errorCode, String errorMsg) {
        }
    }
}
