package com.renvozo.library.media.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;

import com.renvozo.library.media.camera.basecamera.BaseCameraImpl;
import com.renvozo.library.media.camera.basecamera.StateCamera;
import com.renvozo.library.media.camera.initializer.MTCameraInitializer;
import com.renvozo.library.media.camera.nodes.NodesServer;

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
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(1, back);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MTCameraInitializer.INSTANCE.init(activity, false);
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void opensPreviewsOnTheHostCamera() throws Exception {
        MTCamera.Builder builder = new MTCamera.Builder(activity);
        builder.nodesServer = new NodesServer.Builder().build(0, "test");
        MTCamera camera = builder.build();
        camera.onCreate(null);
        camera.onStart();
        camera.onResume();
        camera.onSurfaceChanged(new SurfaceTexture(0));
        final StateCamera state = builder.stateCamera;
        waitFor(() -> "PREVIEWING".equals(state.getState()));
        assertEquals("PREVIEWING", state.getState());
        assertTrue(camera.isCameraOpened());
        assertNotNull(ShadowCamera.getLastOpenedCameraId());
    }
}
