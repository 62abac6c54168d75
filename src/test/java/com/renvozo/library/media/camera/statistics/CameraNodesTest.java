/*
 * Runs MTCamera on Robolectric's shadow camera, set up with a front camera (id 0, orientation 270)
 * and a back camera (id 1, orientation 90), with the node under test registered on the camera's
 * NodesServer. openPreviewing drives onCreate, onStart, onResume and onSurfaceChanged, waits for
 * the PREVIEWING state, dispatches the first frame and waits until the camera stops processing.
 * Only then do the tests act on statistics collection, hold focus, pinch zoom, status callbacks or
 * the focus manager. tearDown runs pause, stop and destroy and waits for IDLE. Every wait idles
 * the main looper, so callbacks posted there run while the test polls.
 */
package com.renvozo.library.media.camera.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.basecamera.StateCamera;
import com.renvozo.library.media.camera.camera3a.ManualHoldFocusExposure;
import com.renvozo.library.media.camera.component.MTCameraZoomer;
import com.renvozo.library.media.camera.camera3a.DefaultManualFocusExposure;
import com.renvozo.library.media.camera.component.focusmanager.MTCameraFocusManager;
import com.renvozo.library.media.camera.initializer.MTCameraInitializer;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.statistics.deviceinfo.CameraInfoCollector;
import com.renvozo.library.vchatbeauty.camera.observer.MTCameraStatusObserver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/**
 * Camera statistics (the device info collected from the opened camera), the hold focus strategy
 * and pinch zoom, as nodes of Robolectric's camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraNodesTest {

    private Activity activity;
    private MTCamera.Builder builder;
    private MTCamera camera;

    @Before
    public void setUp() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // Registers the two cameras with the shadow before the activity and initializer are set
        // up.
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(1, back);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Grants the camera permission before MTCameraInitializer is initialised and before any
        // camera is opened.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MTCameraInitializer.INSTANCE.init(activity, false);
    }

    /**
     * Runs only when a test built a camera; the builder is kept in a field so its stateCamera can
     * be polled.
     */
    @After
    public void tearDown() throws Exception {
        if (camera != null) {
            camera.onPause();
            camera.onStop();
            camera.onDestroy();
            waitFor(() -> "IDLE".equals(builder.stateCamera.getState()));
        }
    }

    /**
     * Polls for up to 5000 ms, idling the main looper and sleeping 10 ms per pass. It returns
     * quietly on timeout, so the assertions that follow are what report a failure.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Stores the builder and camera in the fields tearDown uses. The node is cast to Nodes, so
     * passing any other object throws a ClassCastException.
     */
    private MTCamera openPreviewing(Object node) throws Exception {
        builder = new MTCamera.Builder(activity);
        builder.nodesServer = new NodesServer.Builder().build(0, "nodes-test");
        if (node != null) {
            builder.nodesServer.addNodes((com.renvozo.library.media.camera.nodes.Nodes) node);
        }
        camera = builder.build();
        camera.onCreate(null);
        camera.onStart();
        camera.onResume();
        camera.onSurfaceChanged(new SurfaceTexture(0));
        final StateCamera state = builder.stateCamera;
        waitFor(() -> "PREVIEWING".equals(state.getState()));
        // The first frame is dispatched by hand once the camera is previewing.
        camera.dispatchFirstFrameCallback();
        waitFor(() -> !camera.isCameraProcessing());
        return camera;
    }

    @Test
    public void collectsTheOpenedCameraOncePerCameraId() throws Exception {
        MTCamera camera = openPreviewing(null);
        StatisticsStoreUtil.setAppContext(activity.getApplication());
        CameraInfoCollector collector = new CameraInfoCollector();
        // Collection is switched on before initCameraInfo for camera index 1 fills the info map.
        collector.setCollectOpen(true);
        collector.initCameraInfo(1, camera.getCameraInfo(), camera.getCameraParameters());
        Map<String, String> info = collector.getInfoMap();
        String id = camera.getCameraInfo().getCameraId();
        assertEquals(id, info.get("camera_id"));
        assertEquals("true", info.get("is_primary_camera"));
        // Sizes are joined smallest first, width x height.
        String previews = info.get("preview_size");
        assertNotNull(previews);
        // Entries are split on "|" and each one on "x"; the widths must never decrease.
        String[] sizes = previews.split("\\|");
        int lastWidth = 0;
        for (String size : sizes) {
            int width = Integer.parseInt(size.split("x")[0]);
            assertTrue(previews, width >= lastWidth);
            lastWidth = width;
        }

        // Once the id is recorded as collected, the next collector leaves it out.
        StatisticsStoreUtil.addCollectedCameraId(id);
        // A new collector must leave the map empty for an id already recorded as collected.
        CameraInfoCollector again = new CameraInfoCollector();
        again.setCollectOpen(true);
        again.initCameraInfo(1, camera.getCameraInfo(), camera.getCameraParameters());
        assertTrue(again.getInfoMap().isEmpty());
        // id + "0" (for example "10" for id "1") must not count as collected, so the lookup
        // matches the whole id.
        assertFalse(StatisticsStoreUtil.isCameraCollected(id + "0"));
    }

    @Test
    public void holdFocusMetersOverOneAndAHalfTimesTheFocusArea() throws Exception {
        MTCamera camera = openPreviewing(new ManualHoldFocusExposure());
        Rect display = new Rect(0, 0, 720, 960);
        // A touch at the centre of a 720x960 display with a 100x100 area, run as a TOUCH focus.
        camera.triggerTouchFocus(360, 480, display, 100, 100, true, true, MTCamera.FocusOptType.TOUCH);
        // Waits until the camera parameters hold both areas.
        waitFor(() -> camera.getCameraParameters().getMeteringAreas() != null
                && camera.getCameraParameters().getFocusAreas() != null);
        List<Camera.Area> focus = camera.getCameraParameters().getFocusAreas();
        List<Camera.Area> metering = camera.getCameraParameters().getMeteringAreas();
        assertNotNull(focus);
        assertNotNull(metering);
        // The metering rect must be 1.5 times as wide as the focus rect, within 0.1.
        assertEquals(1.5f, metering.get(0).rect.width() / (float) focus.get(0).rect.width(), 0.1f);
        assertEquals("auto", camera.getCameraParameters().getFocusMode());
    }

    @Test
    public void aPinchScalesTheZoomWithinTheCameraRange() throws Exception {
        final List<Float> told = new java.util.ArrayList<>();
        // The listener collects every value the zoomer reports.
        MTCameraZoomer zoomer = new MTCameraZoomer(told::add, true);
        MTCamera camera = openPreviewing(zoomer);
        // The host camera reports zoom ratios 1x..3x.
        Camera.Parameters parameters = camera.getCameraParameters();
        // The zoom values are set on the parameters after preview: ratios 100 to 300 at indices 0
        // to 3, with max-zoom 3.
        parameters.set("zoom-supported", "true");
        parameters.set("zoom-ratios", "100,150,200,300");
        parameters.set("max-zoom", "3");
        assertTrue(camera.getCameraInfo() != null && camera.getCameraParameters().isZoomSupported());

        assertTrue(zoomer.onPinchStarted());
        // A pinch scale of 2 must land on zoom index 2, which is ratio 200.
        zoomer.onPinchScale(2f);
        waitFor(() -> camera.getCameraParameters().getZoom() == 2);
        assertEquals(2, camera.getCameraParameters().getZoom());
        // Beyond the camera's range the zoom stops at its maximum.
        zoomer.onPinchScale(10f);
        waitFor(() -> camera.getCameraParameters().getZoom() == 3);
        assertEquals(3, camera.getCameraParameters().getZoom());
        zoomer.onPinchFinished();
        // Two reports for the two pinch steps; the last one, at the top of the range, is 1.
        assertEquals(2, told.size());
        // The listener hears where the zoom stands in the camera's range: at its top.
        assertEquals(1f, told.get(1), 0.01f);

        // While pinching is off, a pinch does nothing.
        zoomer.setPinchEnabled(false);
        // With pinching disabled, onPinchStarted refuses to start.
        assertFalse(zoomer.onPinchStarted());
    }

    @Test
    public void theScreensStatusNodeHearsTheCameraOpenPreviewAndFirstFrame() throws Exception {
        final List<String> heard = new java.util.ArrayList<>();
        // Each status callback records its own name, so the order of the names shows the order of
        // the events.
        MTCameraStatusObserver observer = new MTCameraStatusObserver(new MTCameraStatusObserver.OnCameraStatusCallback() {
            public void onCameraOpened() { heard.add("opened"); }
            public void onCameraClosed() { heard.add("closed"); }
            public void onCameraError() { heard.add("error"); }
            public void onCameraResumed() { heard.add("resumed"); }
            public void onCameraPaused() { heard.add("paused"); }
            public void onFirstFrame() { heard.add("first frame"); }
            public void onAspectRatioChanged() { heard.add("ratio"); }
            public void onPreviewStateChanged() { heard.add("preview"); }
        });
        openPreviewing(observer);
        waitFor(() -> heard.contains("first frame"));
        // A missing entry gives indexOf -1, which fails the first comparison; the message prints
        // everything heard.
        assertTrue(heard.toString(), heard.indexOf("opened") >= 0
                && heard.indexOf("opened") < heard.indexOf("preview")
                && heard.indexOf("preview") < heard.indexOf("first frame"));
        assertFalse(heard.contains("error"));
    }

    @Test
    public void theFocusManagerMetersOnAFaceAndLocksTheExposure() throws Exception {
        MTCameraFocusManager focusManager = new MTCameraFocusManager();
        // The camera is built inline because this test registers two nodes, while openPreviewing
        // takes only one.
        builder = new MTCamera.Builder(activity);
        builder.nodesServer = new NodesServer.Builder().build(0, "nodes-test");
        builder.nodesServer.addNodes(new DefaultManualFocusExposure());
        builder.nodesServer.addNodes(focusManager);
        camera = builder.build();
        camera.onCreate(null);
        camera.onStart();
        camera.onResume();
        camera.onSurfaceChanged(new SurfaceTexture(0));
        waitFor(() -> "PREVIEWING".equals(builder.stateCamera.getState()));
        camera.dispatchFirstFrameCallback();
        waitFor(() -> !camera.isCameraProcessing());

        focusManager.setDisplayRect(new Rect(0, 0, 720, 960));
        // A FACE focus at the centre of the display with a 120x120 area must be accepted, and
        // metering areas must follow.
        assertTrue(focusManager.triggerFocusExposure(MTCamera.FocusOptType.FACE, 360, 480, 120, 120, false, true, true));
        waitFor(() -> camera.getCameraParameters().getMeteringAreas() != null);
        assertNotNull(camera.getCameraParameters().getMeteringAreas());

        // The lock and the unlock are each waited for on the camera parameters.
        focusManager.lockAutoExposure(true);
        waitFor(() -> camera.getCameraParameters().getAutoExposureLock());
        assertTrue(camera.getCameraParameters().getAutoExposureLock());
        focusManager.lockAutoExposure(false);
        waitFor(() -> !camera.getCameraParameters().getAutoExposureLock());
        assertFalse(camera.getCameraParameters().getAutoExposureLock());

        // Turned off (a capture owns the preview), no run starts.
        focusManager.setFocusEnabled(false);
        // With focus disabled, the same trigger must return false.
        assertFalse(focusManager.triggerFocusExposure(MTCamera.FocusOptType.FACE, 360, 480, 120, 120, false, true, true));
    }
}
