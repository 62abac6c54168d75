package com.renvozo.library.media.camera.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;

import android.media.ExifInterface;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.initializer.MTCameraInitializer;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.renderarch.arch.eglengine.MTEngine;
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/** The camera source's render binder as a node of the camera: it hands the camera the preview texture. */
@RunWith(RobolectricTestRunner.class)
public class CameraSourceRenderBinderTest {

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void handsTheTextureToTheOpenedCameraWhichStartsThePreview() throws Exception {
        // The camera list is cached for the process: this test's cameras replace an earlier test's.
        com.renvozo.library.media.camera.basecamera.CameraInfoManager.clearCache();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MTCameraInitializer.INSTANCE.init(activity, false);

        CameraSourceRenderBinder binder = new CameraSourceRenderBinder() {
        };
        // The pipeline the camera source renders through; binding it makes the camera input engine.
        binder.bindPipeline(new ProcessPipeline.Builder().setUseCameraInput(false).setCameraName("test")
                .setEngine(new MTEngine.Builder().setName("binder-test").build()).build());
        assertNotNull(binder.getEngine());
        MTCamera.Builder builder = new MTCamera.Builder(activity);
        builder.nodesServer = new NodesServer.Builder().build(0, "test");
        builder.nodesServer.addNodes(binder);
        MTCamera camera = builder.build();
        binder.camera = camera;
        // The texture is there before the camera opens; the camera gets it from the binder.
        binder.surfaceTexture = new SurfaceTexture(0);
        camera.onCreate(null);
        camera.onStart();
        camera.onResume();
        waitFor(() -> "PREVIEWING".equals(builder.stateCamera.getState()));
        try {
            assertEquals("PREVIEWING", builder.stateCamera.getState());
            assertEquals("FRONT_FACING", binder.environmentProvider.getFacing());
            assertEquals(270, binder.environmentProvider.getCameraOrientation());
            // The front camera's frames are mirrored as well as turned.
            assertEquals(ExifInterface.ORIENTATION_TRANSPOSE, binder.environmentProvider.getExifData());
        } finally {
            camera.onPause();
            camera.onStop();
            camera.onDestroy();
            waitFor(() -> "IDLE".equals(builder.stateCamera.getState()));
        }
    }
}
