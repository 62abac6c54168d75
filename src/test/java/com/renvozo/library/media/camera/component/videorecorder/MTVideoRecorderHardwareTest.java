/*
 * This test records from a frame pipeline, a microphone and a camera into a file. setUp builds a
 * ProcessPipeline with its own MTEngine and no camera input, gives it a no-op MediaController, and
 * adds a SourceManager whose "camera" source yields a CameraInputEngine. openRecorder adds the
 * hardware recorder, the audio processor and a preview manager, creates the pipeline, and then
 * brings a camera on a separate nodes server to previewing. The test then posts frames to the
 * input's SurfaceTexture for about a second and checks the listener events, the file and the
 * reported progress. The config's shadows supply a codec input surface and clock-based
 * SurfaceTexture timestamps.
 */
package com.renvozo.library.media.camera.component.videorecorder;

import com.renvozo.standin.HostFrames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.MTCameraContainer;
import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.media.camera.component.preview.MTRenderPreviewManager;
import com.renvozo.library.media.camera.initializer.MTCameraInitializer;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.NodesDisplayRectObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.renderarch.arch.eglengine.MTEngine;
import com.renvozo.library.media.renderarch.arch.input.AbsInput;
import com.renvozo.library.media.renderarch.arch.input.camerainput.CameraInputEngine;
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline;
import com.renvozo.library.media.renderarch.arch.source.AbsBaseSource;
import com.renvozo.library.media.renderarch.arch.source.AbsSourceFactory;
import com.renvozo.library.media.renderarch.arch.source.MediaController;
import com.renvozo.library.media.renderarch.arch.source.SourceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Recording from the camera screen: the hardware recorder, a node beside the frame pipeline and
 * the camera, records the pipeline's frames and the microphone into a file between start and stop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSurfaceInputMediaCodec.class, ShadowStampedSurfaceTexture.class})
public class MTVideoRecorderHardwareTest {
    // `camera` and `cameraBuilder` stay null until openRecorder runs, which tearDown relies on.
    private Activity activity;
    private NodesServer nodesServer;
    private ProcessPipeline pipeline;
    private CameraInputEngine input;
    private MTCamera camera;
    private MTCamera.Builder cameraBuilder;
    // Recorder callbacks write these fields and waitFor loops read them. A copy-on-write list and
    // volatile fields keep those reads current across threads.
    private final List<String> events = new CopyOnWriteArrayList<>();
    private volatile MTVideoRecorder.RecordResultData finished;
    // The value stays -1 until the first progress callback.
    private volatile long lastProgressMs = -1;

    @Before
    public void setUp() {
        // Camera id 0 is registered as front-facing so that Robolectric's Camera has a device to
        // open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MTCameraInitializer.INSTANCE.init(activity, false);

        ProcessPipeline.Builder builder = new ProcessPipeline.Builder().setUseCameraInput(false).setCameraName("test-record");
        builder.setEngine(new MTEngine.Builder().setName("record-test").build());
        pipeline = builder.build();
        // The pipeline's nodes server is id 2; the camera later gets its own server, id 3.
        nodesServer = new NodesServer.Builder().build(2, "record");
        nodesServer.addNodes(pipeline);
        // Every MediaController call from the pipeline does nothing here.
        pipeline.setMediaController(new MediaController() {
            @Override
            public void setNodesServer(NodesServer nodesServer) {
            }

            @Override
            public void startPreview() {
            }

            @Override
            public void stopPreview() {
            }

            @Override
            public void pauseInput() {
            }

            @Override
            public void resumeInput() {
            }

            @Override
            public void pauseRenderToTarget() {
            }
        });
        input = new CameraInputEngine(pipeline.getEngineProxy().getPrimaryEngine(), 1);
        // The factory's source hands the pipeline `input`, whose SurfaceTexture the test later
        // polls for and posts frames to.
        nodesServer.addNodes(new SourceManager.Builder().setPipeline(pipeline).setSourceType("camera")
                .addSourceFactory(new AbsSourceFactory<Void>(null, null) {
                    @Override
                    public AbsBaseSource createSource() {
                        return new AbsBaseSource("camera") {
                            @Override
                            public AbsInput getInput() {
                                return input;
                            }
                        };
                    }

                    @Override
                    public String getSourceName() {
                        return "camera";
                    }
                }).build());
    }

    // The camera is shut down through pause, stop and destroy and is waited on until IDLE. The
    // pipeline is paused only while active. The engine is released last, after everything using it
    // has stopped.
    @After
    public void tearDown() throws Exception {
        if (camera != null) {
            camera.onPause();
            camera.onStop();
            camera.onDestroy();
            waitFor(() -> "IDLE".equals(cameraBuilder.stateCamera.getState()));
        }
        if (pipeline.getActiveManager().isActive()) {
            pipeline.onPause(null);
        }
        pipeline.getEngineProxy().getEngine().release();
    }

    // The wait lasts up to 5 s. Each round advances the main looper by 10 ms of Robolectric time
    // and sleeps 10 ms of real time, so both main-looper posts and other threads move forward. At
    // timeout it returns without failing; the caller's next assertion then fails.
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    // Start, finish and error are logged as strings in arrival order. Progress keeps only the
    // latest time, and finish keeps its result.
    private final MTVideoRecorder.OnVideoRecordListener2 listener = new MTVideoRecorder.OnVideoRecordListener2() {
        @Override
        public void onRecordStart(MTVideoRecorder.RecordResultData result) {
            events.add("start");
        }

        @Override
        public void onRecordProgress(long timeMs) {
            lastProgressMs = timeMs;
        }

        @Override
        public void onRecordFinish(MTVideoRecorder.RecordResultData result) {
            events.add("finish");
            finished = result;
        }

        @Override
        public void onRecordError(String error) {
            events.add("error " + error);
        }
    };

    /** The hub's recorder with its audio processor, the screen created, the camera previewing. */
    private MTVideoRecorder openRecorder() throws Exception {
        // The recorder is given the audio processor before either is added to the server. The
        // audio processor is created before the pipeline.
        MTAudioProcessor audio = new MTAudioProcessor.Builder().build();
        MTVideoRecorder recorder = new MTVideoRecorderHardware.Builder().setRecordListener(listener).build();
        recorder.setAudioProcessor(audio);
        nodesServer.addNodes(recorder);
        nodesServer.addNodes(audio);
        MTCameraContainer container = new MTCameraContainer(activity);
        audio.onCreate(container, null);

        // The preview gets a 720×1280 screen and a surface. The loop then sends a full normalised
        // valid rect and a 720×1280 display rect to every display-rect observer on the server.
        MTRenderPreviewManager preview = new MTRenderPreviewManager.Builder(null, 0, pipeline).build();
        nodesServer.addNodes(preview);
        preview.getReceiver().setScreenSize(720, 1280);
        preview.onSurfaceChanged(new SurfaceTexture(1));
        Rect display = new Rect(0, 0, 720, 1280);
        for (NodesObserver observer : nodesServer.getNodesObservers()) {
            if (observer instanceof NodesDisplayRectObserver) {
                ((NodesDisplayRectObserver) observer).onValidRectChange(new RectF(0f, 0f, 1f, 1f), true, display, false, display);
            }
        }
        // The pipeline is given a stream id and a 720×1280 source size, and its texture size is
        // refreshed. It is then created internally, made active by default and created, all before
        // the recorder's onCreate.
        pipeline.getSuperClassManager().setOutputStreamDataId(1);
        pipeline.getSuperClassManager().setSourcePreviewSize(new PreviewSize(720, 1280));
        pipeline.getSuperClassManager().refreshSurfaceTextureSize();
        pipeline.onInternalCreate(null, null);
        pipeline.getActiveManager().setDefaultActive(true);
        pipeline.onCreate(null, null);
        recorder.onCreate(container, null);

        // The camera runs on its own nodes server, id 3, and is driven through create, start,
        // resume and a surface.
        cameraBuilder = new MTCamera.Builder(activity);
        cameraBuilder.nodesServer = new NodesServer.Builder().build(3, "camera");
        camera = cameraBuilder.build();
        camera.onCreate(null);
        camera.onStart();
        camera.onResume();
        camera.onSurfaceChanged(new SurfaceTexture(0));
        waitFor(() -> "PREVIEWING".equals(cameraBuilder.stateCamera.getState()));
        // The camera hub tells the recorder of the opened camera.
        recorder.onCameraOpenSuccess(camera, camera.getCameraInfo());
        return recorder;
    }

    // The test records about one second of posted frames and checks the reported result.
    @Test(timeout = 60000)
    public void startAndStopWriteAFileAndReportItsDuration() throws Exception {
        MTVideoRecorder recorder = openRecorder();
        SurfaceTexture cameraTexture = null;
        // The loop polls up to 50 × 20 ms, about 1 s, for the input's SurfaceTexture to exist.
        for (int i = 0; i < 50 && cameraTexture == null; i++) {
            cameraTexture = input.getSurfaceTexture();
            Thread.sleep(20);
        }
        assertNotNull(cameraTexture);

        File dir = activity.getCacheDir();
        // The clip goes to the activity's cache dir as clip.mp4 with a 320×240 viewport.
        recorder.startRecord(new MTVideoRecorder.RecordParams.Builder(dir.getPath(), "clip.mp4")
                .setViewportSize(320, 240).build());
        waitFor(() -> events.contains("start"));
        assertTrue(recorder.isRecording());
        // For about 1 s a frame is posted every 33 ms, roughly 30 frames, and each time the main
        // looper is advanced by the same 33 ms.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            HostFrames.post(cameraTexture);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            Thread.sleep(33);
        }
        recorder.stopRecord();
        waitFor(() -> !recorder.isRecording());
        // Exactly start then finish must arrive, so any error event fails this check.
        assertEquals("[start, finish]", events.toString());
        File clip = new File(dir, "clip.mp4");
        assertEquals(clip.getPath(), finished.getVideoPath());
        // The host's muxer keeps the encoded samples (the host's codec does not compress the
        // pixels, so the file is not checked as a playable MP4).
        assertTrue(clip.length() > 0);
        // The recorder reports the recorded time (ms) as it goes: about the second of frames.
        assertTrue("recorded " + lastProgressMs + " ms", lastProgressMs > 500 && lastProgressMs < 5000);
    }
}
