/*
 * Exercises MTCamera against Robolectric's shadow camera: opening, switching, restarting the
 * preview, taking a picture, flash, exposure, touch focus, security-program reports, display-rect
 * dispatch, statistics and preview-size choice. Each test builds a camera from an MTCamera.Builder
 * with a fresh NodesServer whose nodes observe what the camera does. Most tests drive the camera
 * through onCreate, onStart, onResume and onSurfaceChanged until its state camera reports
 * PREVIEWING. Since camera work finishes asynchronously, waitFor polls conditions while flushing
 * the main looper. The builder, the current camera and the picture list are fields shared with
 * tearDown, which takes the camera back to IDLE.
 */
package com.renvozo.library.media.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;

import com.renvozo.library.media.camera.basecamera.BaseCameraImpl;
import com.renvozo.library.media.camera.camera3a.DefaultManualFocusExposure;
import com.renvozo.library.media.camera.basecamera.StateCamera;
import com.renvozo.library.media.camera.initializer.MTCameraInitializer;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.strategy.CameraCoreStrategy;
import com.renvozo.library.media.camera.strategy.MTCameraCoreStrategyAdapter;
import com.renvozo.library.media.camera.strategy.config.MTRatioConfigKey;
import com.renvozo.library.media.camera.strategy.config.MTSimplePropertyConfig;
import com.renvozo.library.media.camera.strategy.config.MTSizeConfigValue;
import com.renvozo.library.media.camera.strategy.config.MTStrategyConfig;
import com.renvozo.library.media.camera.strategy.config.camera.MTCamera1StrategyConfig;
import com.renvozo.library.media.camera.strategy.config.camera.MTCamera2StrategyConfig;
import com.renvozo.library.media.camera.strategy.config.camera.MTCameraCoreCommonConfig;
import com.renvozo.library.media.camera.strategy.config.camera.MTCameraStrategyConfig;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.common.PictureInfo;
import com.renvozo.library.media.camera.common.SecurityProgram;
import com.renvozo.library.media.camera.nodes.observer.NodesBaseCameraStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesCameraPermissionDeniedObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesJpegPictureObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesDisplayRectObserver;
import com.renvozo.library.media.camera.nodes.observer.core.CrossCameraNodes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MTCameraDeviceTest {

    private Activity activity;

    @Before
    public void setUp() {
        // Robolectric's log output goes to the console.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // Two shadow cameras are set up: id 0 faces front with orientation 270, and id 1 faces
        // back with orientation 90.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(1, back);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The camera permission is granted so that opening is not refused.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MTCameraInitializer.INSTANCE.init(activity, false);
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Polls for up to 5 seconds, running pending main-looper tasks each round, since camera
        // callbacks may be posted there. On timeout it returns quietly and the next assertion
        // reports the failure.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Set by each test that builds a camera; tearDown reads its state camera.
     */
    private MTCamera.Builder builder;
    private final List<PictureInfo> pictures = new ArrayList<>();

    /**
     * A hub node that keeps the pictures the camera hands on.
     */
    private class PictureNode implements NodesJpegPictureObserver {
        @Override
        public void bindServer(NodesServer nodesServer) {
        }

        @Override
        public void onJpegPictureTaken(@NonNull MTCamera camera, PictureInfo pictureInfo) {
            pictures.add(pictureInfo);
        }
    }

    /**
     * Only tests that open a camera set this, so tearDown shuts down only those cameras.
     */
    private MTCamera current;

    @After
    public void tearDown() throws Exception {
        if (current != null) {
            current.onPause();
            current.onStop();
            current.onDestroy();
            // The wait for IDLE lets the close finish before the next test opens a camera.
            waitFor(() -> "IDLE".equals(builder.stateCamera.getState()));
        }
    }

    private MTCamera openPreviewingCamera() throws Exception {
        builder = new MTCamera.Builder(activity);
        builder.nodesServer = new NodesServer.Builder().build(0, "test");
        // The picture node is registered before build, so it is among the camera's nodes from the
        // start.
        builder.nodesServer.addNodes(new PictureNode());
        MTCamera camera = builder.build();
        current = camera;
        camera.onCreate(null);
        camera.onStart();
        camera.onResume();
        // After resume, a surface texture is given as the preview target, and the wait below lasts
        // until the state camera reports PREVIEWING.
        camera.onSurfaceChanged(new SurfaceTexture(0));
        final StateCamera state = builder.stateCamera;
        waitFor(() -> "PREVIEWING".equals(state.getState()));
        // The render pipeline reports the first frame; here the test does.
        camera.dispatchFirstFrameCallback();
        // Returns only once the camera reports it is no longer processing, so each test starts
        // from a settled preview.
        waitFor(() -> !camera.isCameraProcessing());
        return camera;
    }

    @Test
    public void opensPreviewsOnTheHostCamera() throws Exception {
        MTCamera camera = openPreviewingCamera();
        assertEquals("PREVIEWING", builder.stateCamera.getState());
        assertTrue(camera.isCameraOpened());
        // The front camera is preferred when no facing is configured.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(camera.isFrontCameraOpened());
    }

    @Test
    public void switchesToTheOtherCamera() throws Exception {
        MTCamera camera = openPreviewingCamera();
        assertTrue(camera.switchCamera());
        // The switch counts as done once camera id 1 has been opened and its preview is running
        // again.
        waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 1 && "PREVIEWING".equals(builder.stateCamera.getState()));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals("BACK_FACING", camera.getCameraInfo().getFacing());
    }

    @Test
    public void restartPreviewStartsThePreviewAgain() throws Exception {
        MTCamera camera = openPreviewingCamera();
        final AtomicInteger starts = new AtomicInteger();
        // The observer is added after the first preview started, so it counts only the restart.
        builder.nodesServer.addNodes(new NodesBaseCameraStatusObserver() {
            @Override
            public void bindServer(NodesServer nodesServer) {
            }

            @Override
            public void afterCameraStartPreview() {
                starts.incrementAndGet();
            }
        });
        camera.restartPreview();
        waitFor(() -> starts.get() == 1 && "PREVIEWING".equals(builder.stateCamera.getState()));
        assertEquals(1, starts.get());
        assertEquals("PREVIEWING", builder.stateCamera.getState());
    }

    @Test
    public void takesAPictureIntoTheNodes() throws Exception {
        MTCamera camera = openPreviewingCamera();
        ((BaseMTCamera) camera).takeJpegPicture();
        waitFor(() -> !pictures.isEmpty());
        assertEquals(1, pictures.size());
        assertNotNull(pictures.get(0).data);
        // The front camera was the one opened, so the picture is marked front-facing.
        assertEquals("FRONT_FACING", pictures.get(0).facing);
    }

    @Test
    public void setsTheFlashModeOnTheDevice() throws Exception {
        MTCamera camera = openPreviewingCamera();
        // The editor's flash-mode setter sets the flash mode of the device.
        assertTrue(camera.getParametersEditor().setFlashMode("on").apply());
        // The change reaches the device parameters asynchronously, so the test waits for it; the
        // camera info then reports the same mode.
        waitFor(() -> "on".equals(camera.getCameraParameters().getFlashMode()));
        assertEquals("on", camera.getCameraParameters().getFlashMode());
        assertEquals("on", camera.getCameraInfo().getFlashMode());
    }

    @Test
    public void reportsInstalledSecurityProgramsWhenTheCameraFailsToOpen() throws Exception {
        // A package is installed on the shadow package manager so the error report has a program
        // to name.
        android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
        installed.packageName = "com.lbe.security";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        final List<SecurityProgram> reported = new ArrayList<>();
        builder = new MTCamera.Builder(activity);
        builder.nodesServer = new NodesServer.Builder().build(0, "test");
        builder.nodesServer.addNodes(new NodesCameraPermissionDeniedObserver() {
            @Override
            public void bindServer(NodesServer nodesServer) {
            }

            @Override
            public void onDoubtfulSecurityPrograms(@NonNull List<SecurityProgram> securityPrograms) {
                reported.addAll(securityPrograms);
            }
        });
        MTCamera camera = builder.build();
        ((BaseMTCamera) camera).onCameraEvent(builder.stateCamera, "OPEN_CAMERA_ERROR");
        assertEquals(1, reported.size());
        assertEquals("com.lbe.security", reported.get(0).getPackageName());
    }

    @Test
    public void setsExposureOnTheDevice() throws Exception {
        MTCamera camera = openPreviewingCamera();
        Camera.Parameters before = camera.getCameraParameters();
        // Compensation is 1 when the device allows positive values and 0 otherwise, so the
        // assertion holds for either kind of device.
        int target = before.getMaxExposureCompensation() > 0 ? 1 : 0;
        // A true return means the value was accepted; the device parameters are then polled until
        // they show it.
        assertTrue(camera.setExposure(target));
        waitFor(() -> camera.getCameraParameters().getExposureCompensation() == target);
        assertEquals(target, camera.getCameraParameters().getExposureCompensation());
    }

    @Test
    public void tapToFocusSetsTheFocusAreaOnTheDevice() throws Exception {
        builder = new MTCamera.Builder(activity);
        builder.nodesServer = new NodesServer.Builder().build(0, "test");
        // Touch focus is handled by this manual focus and exposure node.
        builder.nodesServer.addNodes(new DefaultManualFocusExposure());
        MTCamera camera = builder.build();
        current = camera;
        camera.onCreate(null);
        camera.onStart();
        camera.onResume();
        camera.onSurfaceChanged(new SurfaceTexture(0));
        waitFor(() -> "PREVIEWING".equals(builder.stateCamera.getState()));
        camera.dispatchFirstFrameCallback();
        waitFor(() -> !camera.isCameraProcessing());
        Rect display = new Rect(0, 0, 720, 960);
        // The touch at (360, 480) is the center of a 720 by 960 display, with a 100 by 100 area.
        camera.triggerTouchFocus(360, 480, display, 100, 100, true, true, MTCamera.FocusOptType.TOUCH);
        waitFor(() -> camera.getCameraParameters().getFocusAreas() != null);
        List<Camera.Area> areas = camera.getCameraParameters().getFocusAreas();
        assertNotNull(areas);
        assertEquals(1, areas.size());
        // The center of the display is the center of the sensor.
        assertEquals(0, areas.get(0).rect.centerX(), 20);
        assertEquals(0, areas.get(0).rect.centerY(), 20);
    }

    /** A display-rect node that may act only while cross-camera changes are allowed. */
    private static class CrossCameraRectNode implements CrossCameraNodes, NodesDisplayRectObserver {
        @Override
        public void bindServer(NodesServer nodesServer) {
        }
    }

    @Test
    public void aHeldBackCrossCameraNodeDoesNotStopTheDisplayRectDispatch() {
        final List<Rect> heard = new ArrayList<>();
        builder = new MTCamera.Builder(activity);
        // With flip on, cross-camera nodes are held back until the preview stops.
        builder.flipEnabled = true;
        builder.nodesServer = new NodesServer.Builder().build(0, "test");
        builder.nodesServer.addNodes(new CrossCameraRectNode());
        builder.nodesServer.addNodes(new NodesDisplayRectObserver() {
            @Override
            public void bindServer(NodesServer nodesServer) {
            }

            @Override
            public void onValidRectChange(android.graphics.RectF validDisplayRect, boolean isDisplayRectChanged, Rect displayRect,
                                          boolean isCropRectChanged, Rect cropRect) {
                heard.add(displayRect);
            }
        });
        MTCamera camera = builder.build();
        Rect display = new Rect(0, 0, 720, 960);
        ((BaseMTCamera) camera).onValidRectChange(new android.graphics.RectF(0, 0, 1, 1), true, display, false, display);
        assertEquals(1, heard.size());
    }

    /** A statistics node among the camera's nodes hears the build: its session starts with the camera. */
    @Test
    public void theBuildStartsTheStatisticsSession() {
        // The manager is taken from a statistics controller and added as one of the camera's
        // nodes.
        com.renvozo.library.media.camera.statistics.MTCameraStatisticsManager manager =
                new com.renvozo.library.media.camera.hub.StatisticsControllerImpl(
                        new com.renvozo.library.media.renderarch.common.MTCameraHubContext(false), 1).getStatisticsManager();
        builder = new MTCamera.Builder(activity);
        builder.nodesServer = new NodesServer.Builder().build(0, "test");
        builder.nodesServer.addNodes(manager);
        // No statistics id exists before build, and one exists right after it.
        org.junit.Assert.assertNull(manager.getStatisticsId());
        builder.build();
        assertNotNull(manager.getStatisticsId());
    }

    @Test
    public void theSizeStrategyChoosesThePreviewSize() throws Exception {
        // A common camera config limits preview sizes; the camera1 and camera2 parts are freshly
        // constructed.
        MTCameraCoreCommonConfig common = new MTCameraCoreCommonConfig();
        // The wildcard key enables the common config on every device.
        common.enabled.put(new MTSimplePropertyConfig("*", "*"), true);
        // No preview larger than 320x240 for 4:3 on any device.
        common.getPreviewSizeConfig().maxSizes.put(new MTRatioConfigKey("*", "*", 4f / 3), new MTSizeConfigValue(320, 240));
        MTStrategyConfig config = new MTStrategyConfig(new MTCameraStrategyConfig(
                new MTCamera1StrategyConfig(), new MTCamera2StrategyConfig(), common));
        builder = new MTCamera.Builder(activity);
        builder.nodesServer = new NodesServer.Builder().build(0, "test");
        // The camera gets its size rules from this adapter, which is built from the config above.
        builder.strategyAdapter = new CameraCoreStrategy(new MTCameraCoreStrategyAdapter.Builder().setStrategyConfig(config));
        MTCamera camera = builder.build();
        current = camera;
        camera.onCreate(null);
        camera.onStart();
        camera.onResume();
        camera.onSurfaceChanged(new SurfaceTexture(0));
        waitFor(() -> "PREVIEWING".equals(builder.stateCamera.getState()));
        Camera.Size preview = camera.getCameraParameters().getPreviewSize();
        // The chosen preview equals the configured cap of 320 by 240.
        assertEquals(320, preview.width);
        assertEquals(240, preview.height);
    }
}
