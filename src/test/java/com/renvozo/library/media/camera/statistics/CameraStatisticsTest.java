package com.renvozo.library.media.camera.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;

import com.renvozo.library.analytics.Teemo;
import com.renvozo.library.analytics.sdk.db.EventStoreManager;
import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.basecamera.CameraInfoManager;
import com.renvozo.library.media.camera.basecamera.StateCamera;
import com.renvozo.library.media.camera.hub.StatisticsControllerImpl;
import com.renvozo.library.media.camera.initializer.MTCameraInitializer;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesRecordObserver;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.camera.statistics.event.ApmEventReporter;
import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;
import com.renvozo.library.media.renderarch.arch.data.frame.MTTexture;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.library.media.renderarch.arch.statistics.StatisticsReporter;
import com.renvozo.library.media.renderarch.arch.statistics.face.IStatisticsReporter;
import com.renvozo.library.media.renderarch.common.MTCameraHubContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** The camera's statistics as the hub adds them (StatisticsControllerImpl's manager among the camera's nodes). */
@RunWith(RobolectricTestRunner.class)
public class CameraStatisticsTest {
    private Activity activity;
    private MTCamera camera;
    private StateCamera stateCamera;

    @Before
    public void setUp() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(1, back);
        CameraInfoManager.clearCache();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MTCameraInitializer.INSTANCE.init(activity, false);
        // The analytics as the app starts it; with no server to take them, its events stay stored.
        System.setProperty("stub.server", "http://127.0.0.1:1");
        Teemo.resetForTesting();
        Teemo.setup(activity.getApplication()).setAppKey("5a3c1e0f7b9d2486").start();
    }

    @After
    public void tearDown() throws Exception {
        if (camera != null) {
            camera.onPause();
            camera.onStop();
            camera.onDestroy();
            waitFor(() -> "IDLE".equals(stateCamera.getState()));
        }
        Teemo.resetForTesting();
        System.clearProperty("stub.server");
        // The camera infos cached from this test's cameras and the process-wide camera singletons.
        CameraInfoManager.clearCache();
        setStatic(MTCameraInitializer.class, "initialized", false);
        setStatic(ApmEventReporter.class, "instance", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    private JSONObject storedEvent(String eventId) throws Exception {
        for (JSONObject e : EventStoreManager.queryEvents(activity, 200)) {
            if (eventId.equals(e.getString("event_id"))) {
                return e;
            }
        }
        return null;
    }

    private MTCameraStatisticsManager manager;
    private NodesServer nodesServer;

    private static RenderFrameData frame() {
        RenderFrameData frame = new RenderFrameData();
        frame.fbo = new MTFbo(1, new MTTexture(2, 720, 1280));
        return frame;
    }

    private void openCamera() throws Exception {
        StatisticsControllerImpl statistics = new StatisticsControllerImpl(new MTCameraHubContext(false), 1);
        manager = statistics.getStatisticsManager();
        MTCamera.Builder builder = new MTCamera.Builder(activity);
        builder.nodesServer = nodesServer = new NodesServer.Builder().build(0, "test");
        builder.nodesServer.addNodes(manager);
        long buildTime = SystemClock.elapsedRealtime();
        camera = builder.build();
        stateCamera = builder.stateCamera;
        manager.afterCameraBuild(camera, buildTime);
        camera.onCreate(null);
        camera.onStart();
        camera.onResume();
        camera.onSurfaceChanged(new SurfaceTexture(0));
        waitFor(() -> "PREVIEWING".equals(stateCamera.getState()));
        // The render pipeline reports the first frame and hands it to the statistics.
        camera.dispatchFirstFrameCallback();
        manager.processTexture(frame());
        waitFor(() -> !camera.isCameraProcessing());
    }

    /** Job: opening the camera (and switching its facing) is timed to the first frame and lands in the analytics. */
    @Test
    public void theOpenCameraEventReachesTheAnalytics() throws Exception {
        openCamera();

        waitFor(() -> storedEvent("open_camera") != null);
        JSONObject event = storedEvent("open_camera");
        assertNotNull(event);
        assertEquals(1004, event.getInt("event_source"));
        JSONObject params = event.getJSONObject("params");
        assertEquals(manager.getStatisticsId(), params.getString("statistics_id"));
        assertEquals("Camera1", params.getString("camera_api"));
        assertTrue(Long.parseLong(params.getString("total_time")) >= 0);
        assertTrue(params.has("camera_build"));
        // The camera's state changes are only logged, never sent.
        assertNull(storedEvent("camera_sdk_operate"));

        // Switching the facing is timed from before the switch to the new camera's first frame.
        assertTrue(camera.switchCamera());
        // The render binder hands its surface to each camera that opens.
        waitFor(() -> stateCamera.isBackCamera() && "OPENED".equals(stateCamera.getState()));
        camera.onSurfaceChanged(new SurfaceTexture(0));
        waitFor(() -> "PREVIEWING".equals(stateCamera.getState()));
        camera.dispatchFirstFrameCallback();
        manager.processTexture(frame());
        waitFor(() -> storedEvent("switch_camera") != null);
        JSONObject switched = storedEvent("switch_camera");
        assertNotNull(switched);
        assertEquals("true", switched.getJSONObject("params").getString("front_facing"));
    }

    /** The open-camera extension's last node, still running at the first frame, is timed in the open-camera report. */
    @Test
    public void theOpenCameraExtensionsLastNodeIsReported() throws Exception {
        ApmEventReporter.getInstance().getOpenCameraExt().markStage("preview_start", 1);
        openCamera();

        waitFor(() -> storedEvent("open_camera") != null);
        JSONObject event = storedEvent("open_camera");
        assertNotNull(event);
        assertTrue(event.getJSONObject("params").has("preview_start"));
    }

    /** The analytics events sent from here on, by their "operate" name (until the proxy is set back to null). */
    private static Map<String, Map<String, String>> recordSentEvents() {
        final Map<String, Map<String, String>> sent = java.util.Collections.synchronizedMap(new HashMap<>());
        StatisticsReporter.getInstance().setTeemoProxy(new IStatisticsReporter() {
            public void putCommonParams(Map<String, String> commonParams) { }
            public void putGlobalParams(Map globalData) { }
            public void putExtraParams(Map map) { }
            public void reportWithExtras(JSONObject mainParams, JSONObject extras) { }
            public void reportEvent(String tag, Map<String, String> params) {
                sent.put(params.get("operate"), params);
            }
            public void reportLog(String tag, String logKey, String logValue) { }
            public void reportJsonObject(JSONObject jsonObject) { }
        });
        return sent;
    }

    /** The camera's readiness (after its surface is gone and the preview stopped) reaches the statistics among its nodes and is sent. */
    @Test
    public void theCameraReadyEventIsSent() throws Exception {
        final Map<String, Map<String, String>> sent = recordSentEvents();
        try {
            openCamera();
            // With its surface gone, the stopped camera is ready to preview again.
            camera.onSurfaceDestroyed((SurfaceTexture) null);
            camera.onPause();
            waitFor(() -> sent.containsKey("camera_ready"));
        } finally {
            StatisticsReporter.getInstance().setTeemoProxy(null);
        }
        assertEquals(manager.getStatisticsId(), sent.get("camera_ready").get("statistics_id"));
    }

    /** The recorder's mode reaches the statistics among the hub's nodes: a live-photo recorder's frames are told as such. */
    @Test
    public void theRecordersLivePhotoModeLabelsTheFrames() throws Exception {
        openCamera();
        // As the recorder tells the record observers among its nodes when its container is created.
        for (NodesObserver observer : nodesServer.getNodesObservers()) {
            if (observer instanceof InternalNodesRecordObserver) {
                ((InternalNodesRecordObserver) observer).onRecordModeChanged("livePhoto");
            }
        }
        manager.processTexture(frame());
        final Map<String, Map<String, String>> sent = recordSentEvents();
        try {
            manager.reportCameraStop();
        } finally {
            // Nothing else sets the analytics proxy: the statistics go back to the APM reporter.
            StatisticsReporter.getInstance().setTeemoProxy(null);
        }
        assertEquals("livePhoto", sent.get("stop").get("capture_mode"));
    }

    /** A captured frame's event is told with the facing of the camera that took it. */
    @Test
    public void theCaptureEventTellsTheCamerasFacing() throws Exception {
        openCamera();
        RenderFrameData capture = frame();
        capture.isCapture = true;
        manager.processTexture(capture);
        waitFor(() -> storedEvent("capture_event") != null);
        JSONObject event = storedEvent("capture_event");
        assertNotNull(event);
        // The front camera opened: 0.
        assertEquals("0", event.getJSONObject("params").getString("camera_facing"));
    }
}
