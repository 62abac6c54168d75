/*
 * Builds a ProcessPipeline on an MTEngine, together with a nodes server, a MediaController that
 * records its calls, a camera input engine on the pipeline's primary engine, and a SourceManager
 * with camera and video factories. It then drives the pipeline through the screen lifecycle.
 * openCameraScreen adds a preview manager, gives it a surface and the display rect, and sets the
 * stream id, preview size and valid rect on the pipeline. Only after that does it run
 * onInternalCreate, setDefaultActive and onCreate. cameraPostsFrames waits for the input's
 * SurfaceTexture and posts frames until the preview's first-frame callback fires. Other tests
 * cover stopping on errors, who may activate the pipeline, a pre-prepared shared engine and source
 * switching.
 */
package com.renvozo.library.media.renderarch.arch.input.camerainput;

import com.renvozo.standin.HostFrames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;

import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.media.camera.component.preview.MTRenderPreviewManager;
import com.renvozo.library.media.camera.nodes.observer.NodesDisplayRectObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.renderarch.arch.customlifecycle.MTCustomLifecycleEglEngine;
import com.renvozo.library.media.renderarch.arch.input.AbsInput;
import com.renvozo.library.media.renderarch.arch.source.AbsBaseSource;
import com.renvozo.library.media.renderarch.arch.source.AbsSourceFactory;
import com.renvozo.library.media.renderarch.arch.source.SourceManager;
import com.renvozo.library.media.renderarch.arch.source.MediaController;
import com.renvozo.library.media.renderarch.arch.statistics.CameraReporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The camera's frame pipeline: frames the camera posts to the input's SurfaceTexture go through the
 * producer and the consumer to the preview receiver on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessPipelineTest {
    /**
     * Screen and preview size in pixels; the surface, the display rect and the source preview size
     * all use it, so they agree.
     */
    private static final int WIDTH = 720;
    private static final int HEIGHT = 1280;

    private ProcessPipeline pipeline;
    private CameraInputEngine input;
    private CameraSource source;
    private SourceManager sourceManager;
    private NodesServer nodesServer;
    /**
     * Names of the controller calls in order; copy-on-write lists let calls be appended from any
     * thread while the test reads the list.
     */
    private final List<String> controllerCalls = new CopyOnWriteArrayList<>();

    /** The camera source: its input is the camera input engine on the pipeline's primary thread. */
    private class CameraSource extends AbsBaseSource {
        CameraSource() {
            super("camera");
        }

        /**
         * The field is read at call time, so sources created after build assigns input get the
         * camera input engine.
         */
        @Override
        public AbsInput getInput() {
            return input;
        }
    }

    /**
     * Records the four preview and input calls by name; setNodesServer and pauseRenderToTarget do
     * nothing and are not recorded.
     */
    private final MediaController controller = new MediaController() {
        @Override
        public void setNodesServer(NodesServer nodesServer) {
        }

        @Override
        public void startPreview() {
            controllerCalls.add("startPreview");
        }

        @Override
        public void stopPreview() {
            controllerCalls.add("stopPreview");
        }

        @Override
        public void pauseInput() {
            controllerCalls.add("pauseInput");
        }

        @Override
        public void resumeInput() {
            controllerCalls.add("resumeInput");
        }

        @Override
        public void pauseRenderToTarget() {
        }
    };

    @Before
    public void setUp() {
        // Each test starts with its own engine and pipeline; the shared-engine test builds again
        // on another engine.
        build(new com.renvozo.library.media.renderarch.arch.eglengine.MTEngine.Builder().setName("pipeline-test").build());
    }

    /** The pipeline on the engine, with its nodes, controller, camera input and sources. */
    private void build(com.renvozo.library.media.renderarch.arch.eglengine.MTEngine engine) {
        ProcessPipeline.Builder builder = new ProcessPipeline.Builder().setUseCameraInput(false).setCameraName("test-camera");
        builder.setEngine(engine);
        pipeline = builder.build();
        nodesServer = new NodesServer.Builder().build(1, "test");
        nodesServer.addNodes(pipeline);
        pipeline.setMediaController(controller);
        // The input runs on the pipeline's primary engine. It is made before the source manager,
        // so CameraSource.getInput finds it.
        input = new CameraInputEngine(pipeline.getEngineProxy().getPrimaryEngine(), 1);
        sourceManager = new SourceManager.Builder().setPipeline(pipeline).setSourceType("camera")
                .addSourceFactory(new Factory("camera")).addSourceFactory(new Factory("video")).build();
        nodesServer.addNodes(sourceManager);
        // The cast holds because both factories make a CameraSource; the current source is of the
        // camera kind that setSourceType names.
        source = (CameraSource) sourceManager.getCurrentSource();
    }

    /** Makes the camera sources of one kind. */
    private class Factory extends AbsSourceFactory<Void> {
        private final String name;

        Factory(String name) {
            super(null, null);
            this.name = name;
        }

        @Override
        public AbsBaseSource createSource() {
            return new CameraSource();
        }

        @Override
        public String getSourceName() {
            return name;
        }
    }

    @After
    public void tearDown() {
        // onPause is called only when the pipeline is active, because tests end in either state;
        // the engine is released in every case.
        if (pipeline.getActiveManager().isActive()) {
            pipeline.onPause(null);
        }
        pipeline.getEngineProxy().getEngine().release();
    }

    /** The camera screen's preview (as the layout makes it) and the pipeline active on it. */
    private MTRenderPreviewManager openCameraScreen(CountDownLatch firstFrame) {
        // The screen's preview: the layout's preview view hands its surface over, and the layout
        // tells every node where the preview is shown.
        MTRenderPreviewManager preview = new MTRenderPreviewManager.Builder(null, 0, pipeline).build();
        nodesServer.addNodes(preview);
        preview.getReceiver().setScreenSize(WIDTH, HEIGHT);
        preview.onSurfaceChanged(new SurfaceTexture(1));
        Rect display = new Rect(0, 0, WIDTH, HEIGHT);
        // Each observer of display rects on the server hears the full normalized rect, 0 to 1 on
        // both axes, over the 720x1280 display.
        for (NodesObserver observer : nodesServer.getNodesObservers()) {
            if (observer instanceof NodesDisplayRectObserver) {
                ((NodesDisplayRectObserver) observer).onValidRectChange(new RectF(0f, 0f, 1f, 1f), true, display, false, display);
            }
        }
        // The latch counts down when the preview renders its first frame.
        preview.getReceiver().addFirstFrameRenderCallback(firstFrame::countDown);

        // The hub's preview binder: the camera's stream, preview size and display rect.
        pipeline.getSuperClassManager().setOutputStreamDataId(1);
        pipeline.getSuperClassManager().setSourcePreviewSize(new PreviewSize(WIDTH, HEIGHT));
        pipeline.getSuperClassManager().refreshSurfaceTextureSize();
        pipeline.onValidRectOnTextureChange(new RectF(0f, 0f, 1f, 1f), display, null);

        // The order is internal create, then default active, then create.
        // theLifecycleActivatesOnlyByDefaultAndNeverOverTheApp shows that create without default
        // active leaves the pipeline inactive.
        pipeline.onInternalCreate(null, null);
        pipeline.getActiveManager().setDefaultActive(true);
        pipeline.onCreate(null, null);
        return preview;
    }

    /** The camera posts frames until one is shown or about 2 s have passed. */
    private void cameraPostsFrames(CountDownLatch firstFrame) throws Exception {
        // Polls up to 50 times, 20 ms apart, which is about 1 s, because the input's
        // SurfaceTexture appears asynchronously once the pipeline is active.
        SurfaceTexture cameraTexture = null;
        for (int i = 0; i < 50 && cameraTexture == null; i++) {
            cameraTexture = input.getSurfaceTexture();
            Thread.sleep(20);
        }
        assertNotNull("the input made the camera's SurfaceTexture", cameraTexture);
        // Up to 10 rounds of one posted frame followed by a 200 ms wait, which is at most about 2
        // s. It stops as soon as a frame is shown and returns without failing if none is, so
        // callers check the latch themselves.
        for (int i = 0; i < 10 && firstFrame.getCount() > 0; i++) {
            HostFrames.post(cameraTexture);
            firstFrame.await(200, TimeUnit.MILLISECONDS);
        }
    }

    @Test(timeout = 60000)
    public void cameraFramesReachThePreviewReceiver() throws Exception {
        final CountDownLatch firstFrame = new CountDownLatch(1);
        openCameraScreen(firstFrame);
        assertTrue(pipeline.getActiveManager().isActive());
        // Activation by default starts the preview through the controller.
        assertTrue(controllerCalls.contains("startPreview"));
        cameraPostsFrames(firstFrame);
        assertEquals("the preview showed a camera frame", 0, firstFrame.getCount());

        pipeline.onPause(null);
        assertFalse(pipeline.getActiveManager().isActive());
        assertTrue(controllerCalls.contains("stopPreview"));
    }

    @Test(timeout = 60000)
    public void aLostGlContextStopsThePipelineAndIsReportedOnce() {
        // The reporter is set inactive first. Only errors reported after the count taken here are
        // compared, so earlier reports do not matter.
        CameraReporter.getInstance().onInactive();
        int before = CameraReporter.getInstance().getReportedErrors().size();
        assertFalse(pipeline.isPipelineStopped());
        // The primary thread lost its EGL context (code 18), twice.
        pipeline.getEngineProxy().getPrimaryEngine().notifyError(18, "lost context");
        pipeline.getEngineProxy().getPrimaryEngine().notifyError(18, "lost context");
        assertTrue(pipeline.isPipelineStopped());
        assertTrue("the source stops giving frames", source.isStoppedOnError());
        List<Integer> reported = CameraReporter.getInstance().getReportedErrors();
        // The two notifications of code 18 give exactly one new report.
        assertEquals(Collections.singletonList(18), reported.subList(before, reported.size()));
    }

    @Test(timeout = 60000)
    public void theLifecycleActivatesOnlyByDefaultAndNeverOverTheApp() {
        pipeline.onInternalCreate(null, null);
        // Not active by default: the screen's creation does not start the camera.
        pipeline.onCreate(null, null);
        assertFalse(pipeline.getActiveManager().isActive());
        assertTrue(controllerCalls.isEmpty());

        // The app activates it: the input resumes rather than the preview starting.
        pipeline.getActiveManager().activatePipeline(false, 0);
        assertTrue(pipeline.getActiveManager().isActive());
        assertEquals(Collections.singletonList("resumeInput"), controllerCalls);

        // The app deactivates it; the screen resuming does not bring it back.
        pipeline.getActiveManager().deactivatePipeline(false, 0, true);
        assertFalse(pipeline.getActiveManager().isActive());
        pipeline.onResume(null);
        assertFalse(pipeline.getActiveManager().isActive());
        // stopPreview never appears: deactivation by the app pauses the input, and onResume adds
        // no call.
        assertEquals(java.util.Arrays.asList("resumeInput", "pauseInput"), controllerCalls);
    }

    @Test(timeout = 60000)
    public void aPipelineOnASharedEngineAnotherPreparedHearsItPreparedAndActivates() throws Exception {
        // The engine is prepared before build, so the pipeline is attached to an engine that is
        // already prepared.
        MTCustomLifecycleEglEngine shared = new MTCustomLifecycleEglEngine.Builder().build();
        shared.setCustomLifecycle(true);
        shared.prepare(); // as an earlier camera screen's pipeline did
        try {
            build(shared);
            pipeline.onInternalCreate(null, null);
            pipeline.getActiveManager().activatePipeline(false, 0);
            assertTrue(pipeline.getActiveManager().isActive());
            // Deactivation waits until the engine, input, producer and consumer are all prepared.
            Thread deactivation = new Thread(() -> pipeline.getActiveManager().deactivatePipeline(false, 0, true));
            deactivation.start();
            // Waits up to 5 s. If the thread is still blocked, it is interrupted and joined, so it
            // is gone before the assertions run.
            deactivation.join(5000);
            boolean heard = !deactivation.isAlive();
            deactivation.interrupt();
            deactivation.join();
            assertTrue("the pipeline heard the engine prepared", heard);
            assertFalse(pipeline.getActiveManager().isActive());
        } finally {
            // The shared engine is released here even when an assertion failed.
            shared.forceRelease();
        }
    }

    @Test(timeout = 60000)
    public void theSourceManagerBindsItsSourceAndItsSwitchesToThePipeline() {
        // The source manager bound its first source to the pipeline when it was built.
        assertTrue(source != null && source.getPipeline() == pipeline);
        assertEquals(source, pipeline.getCurrentSource());
        assertTrue(sourceManager.switchSource("video"));
        AbsBaseSource video = sourceManager.getCurrentSource();
        assertTrue(video != source);
        assertEquals("the pipeline renders the new source", video, pipeline.getCurrentSource());
        // No factory is named arcore, so the switch fails and the current source stays the video
        // one.
        assertFalse("no such kind of source", sourceManager.switchSource("arcore"));
        assertEquals(video, pipeline.getCurrentSource());
    }

    @Test(timeout = 60000)
    public void aPausedPreviewShowsNoFramesUntilResumed() throws Exception {
        final CountDownLatch firstFrame = new CountDownLatch(1);
        MTRenderPreviewManager preview = openCameraScreen(firstFrame);
        // The preview is paused before any frame is posted, so the first round of posting runs its
        // full 2 s or so without a frame being shown.
        preview.pauseRender();
        cameraPostsFrames(firstFrame);
        assertEquals("nothing is drawn while paused", 1, firstFrame.getCount());
        preview.resumeRender();
        cameraPostsFrames(firstFrame);
        assertEquals(0, firstFrame.getCount());
    }
}
