/*
 * Builds an MTCamera on Robolectric's shadow camera with one front camera, and wraps it in the
 * CameraSourceCtrl that the hub's controller uses. The camera's lifecycle is driven until it is
 * previewing, the control's state and zoom behaviour are checked, and the camera is then driven
 * back to idle. waitFor polls while the main looper runs queued work. It does not fail by itself
 * on timeout; the assertions after it do.
 */
package com.renvozo.library.media.camera.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.hub.camera.listener.MTCameraListeners;
import com.renvozo.library.media.camera.hub.camera.params.MTCameraParamsImpl;
import com.renvozo.library.media.camera.initializer.MTCameraInitializer;
import com.renvozo.library.media.camera.nodes.NodesServer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/** The camera source's control, as the hub's camera controller uses it, on the host's camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraSourceCtrlTest {

    /**
     * Checks the condition every 10 ms, running the main looper each time, for up to five seconds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void reportsTheOpenCameraAndTurnsPinchZoomOff() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The camera permission is granted so that the camera is allowed to open.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MTCameraInitializer.INSTANCE.init(activity, false);
        MTCamera.Builder builder = new MTCamera.Builder(activity);
        builder.nodesServer = new NodesServer.Builder().build(0, "test");
        MTCamera camera = builder.build();
        ZoomerHolder zoomerHolder = new ZoomerHolder(new MTCameraListeners());
        // The control wraps the camera and the zoomer holder; it reports inactive until the camera
        // is previewing.
        CameraSourceCtrl ctrl = new CameraSourceCtrl(camera, zoomerHolder, null);
        assertFalse(ctrl.isActive());

        camera.onCreate(null);
        camera.onStart();
        camera.onResume();
        // The surface texture is given only after the lifecycle calls, and preview follows once it
        // is there.
        camera.onSurfaceChanged(new SurfaceTexture(0));
        waitFor(() -> "PREVIEWING".equals(builder.stateCamera.getState()));
        try {
            assertTrue(ctrl.isActive());
            assertTrue(ctrl.isReady());
            // getExtra gives camera params that refer back to the same camera.
            assertEquals(camera, ((MTCameraParamsImpl) ctrl.getExtra()).getCamera());
            // Something else owns the preview's gestures: pinching no longer zooms.
            ctrl.setEnableFlashlight(false);
            assertFalse(zoomerHolder.zoomer.isZoomEnabled());
        } finally {
            // Runs even when an assertion fails, shutting the camera down and waiting for IDLE so
            // it is not left open.
            camera.onPause();
            camera.onStop();
            camera.onDestroy();
            waitFor(() -> "IDLE".equals(builder.stateCamera.getState()));
        }
    }
}
