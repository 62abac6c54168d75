/*
 * Tests that build the camera hub on a FragmentActivity with two shadow Camera1 devices, front at
 * id 0 and back at id 1. They drive the activity or fragment lifecycle and check that the shadow
 * device previews, switches, takes the flash mode, and sends a JPEG to a hub node. setUp builds
 * the hub, resumes the screen, waits for the preview and then waits until the camera is no longer
 * processing; tearDown waits for the state camera to go back to IDLE. Tests reach private
 * internals through a reflective field lookup that walks up the class hierarchy.
 */
package com.renvozo.library.media.camera.hub;

import com.renvozo.standin.HostFrames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.renvozo.library.media.camera.BaseMTCamera;
import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.MTCameraLayout;
import com.renvozo.library.media.camera.common.PictureInfo;
import com.renvozo.library.media.camera.initializer.MTCameraInitializer;
import com.renvozo.library.media.camera.nodes.HubCameraNodes;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.HubNodesJpegPictureObserver;
import com.renvozo.library.media.renderarch.arch.input.camerainput.CameraInputEngine;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/**
 * The camera hub as the app builds it: Builder.build on an activity opens the host camera and
 * starts its preview once the screen resumes; switch, flash and capture reach the device.
 */
@RunWith(RobolectricTestRunner.class)
public class MTCameraHubTest {
    /**
     * Tests that rebuild the screen replace this, and tearDown destroys whichever controller it
     * holds at the end.
     */
    private ActivityController<FragmentActivity> controller;
    private MTCameraHubImpl hub;
    /**
     * A copy-on-write list, so the test thread can poll it while the picture callback adds to it.
     */
    private final List<PictureInfo> pictures = new CopyOnWriteArrayList<>();

    /** The app's picture callback: a hub node that receives the pictures taken. */
    private class PictureNodes implements HubCameraNodes, HubNodesJpegPictureObserver {
        /**
         * The node needs nothing from the server, so binding does nothing.
         */
        @Override
        public void bindServer(NodesServer nodesServer) {
        }

        @Override
        public void onJpegPictureReceived(PictureInfo info) {
            // Each picture is kept, so a test can check that one capture gives exactly one
            // picture.
            pictures.add(info);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The camera list is cached for the process: this test's cameras replace an earlier test's.
        com.renvozo.library.media.camera.basecamera.CameraInfoManager.clearCache();
        // Cameras registered by an earlier test are cleared so that only the two below exist.
        ShadowCamera.clearCameraInfo();
        // Id 0 is the front camera, so the first open is expected on id 0 and a picture taken
        // there reports FRONT_FACING.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        // Id 1 is the back camera; the switch test waits for this id to be opened.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(1, back);
        // The activity is only created, not started, so the hub is built before any resume reaches
        // it.
        controller = Robolectric.buildActivity(FragmentActivity.class).create();
        FragmentActivity activity = controller.get();
        // The screen's camera layout, where the preview is shown.
        MTCameraLayout layout = new MTCameraLayout(activity, Robolectric.buildAttributeSet().build());
        // A generated id lets the Builder find this layout by id among the activity's views.
        layout.setId(View.generateViewId());
        activity.setContentView(layout);
        // The camera permission is granted before the hub is built and the screen resumes.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MTCameraInitializer.INSTANCE.init(activity, false);
        // build(null) passes no saved state; the PictureNodes node is registered so captured
        // pictures reach the list.
        hub = (MTCameraHubImpl) new MTCameraHub.Builder(activity, layout.getId())
                .addNodes(new PictureNodes())
                .build(null);
        // Resuming the screen is what lets the hub open the device and start its preview.
        controller.start().resume().visible();
        // waitFor returns quietly on timeout, so a preview that never starts shows up as a failed
        // assertion in the tests.
        waitFor(() -> devicePreviewing());
        // Until the screen shows its first frame the camera counts as busy: the device delivers
        // frames (preview data, then its texture's new frame).
        SurfaceTexture texture = ((CameraInputEngine) hub.processPipeline.getCurrentSource().getInput()).getSurfaceTexture();
        // The last argument is the condition the frames are sent until: the camera no longer
        // reports it is processing.
        HostFrames.deliver(device(), texture, true, () -> !camera().isCameraProcessing());
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        // The hub's camera is closed and its device released before the next test opens one.
        waitFor(() -> "IDLE".equals(((com.renvozo.library.media.camera.basecamera.StateCamera) field(camera(), "mStateCamera")).getState()));
        // Tasks still queued on the main looper run before the next test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Uses a default limit of 8000 ms.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 8000);
    }

    /**
     * Polls the condition, running the main looper's pending tasks each round and sleeping 10 ms
     * so other threads can progress. It returns without failing once the time runs out, so callers
     * follow it with an assertion.
     */
    private static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private MTCamera camera() {
        // The hub's source controller is cast to CameraSourceCtrl to reach its camera.
        return ((CameraSourceCtrl) hub.getCameraController().getSourceCtrl()).camera;
    }

    /** The host's camera device under the hub's camera (its open Camera1 device). */
    private Camera device() throws Exception {
        // Follows mStateCamera, then camera, then camera to reach the android.hardware.Camera that
        // the shadow tracks.
        Object stateCamera = field(camera(), "mStateCamera");
        Object baseCamera = field(stateCamera, "camera");
        return (Camera) field(baseCamera, "camera");
    }

    private static Object field(Object target, String name) throws Exception {
        // The search starts at the runtime class and moves up to the superclasses. The first
        // declaration found wins, so a subclass field hides a superclass field with the same name.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
                // the field is declared further up
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }

    private boolean devicePreviewing() throws Exception {
        Camera device = device();
        // The device is null until the camera is opened, which counts as not previewing.
        return device != null && shadowOf(device).isPreviewing();
    }

    @Test
    public void buildOpensTheCameraAndStartsThePreview() throws Exception {
        assertTrue(devicePreviewing());
        // The first camera opened is id 0, the front camera.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(hub.isOpened());
    }

    @Test
    public void switchAndFlashReachTheDevice() throws Exception {
        // switchCamera returns true when the switch is accepted; the new device opens
        // asynchronously, so the test then waits for id 1 to be open and previewing.
        assertTrue(camera().switchCamera());
        waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 1 && devicePreviewing());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(devicePreviewing());

        // The editor's flash-mode setter sets the device's flash mode.
        assertTrue(camera().getParametersEditor().setFlashMode("on").apply());
        waitFor(() -> "on".equals(device().getParameters().getFlashMode()));
        assertEquals("on", device().getParameters().getFlashMode());
    }

    @Test
    public void takePictureHandsThePictureToTheCallback() throws Exception {
        ((BaseMTCamera) camera()).takeJpegPicture();
        waitFor(() -> !pictures.isEmpty());
        // A single capture must give exactly one callback.
        assertEquals(1, pictures.size());
        assertNotNull(pictures.get(0).data);
        assertEquals("FRONT_FACING", pictures.get(0).facing);
    }

    @Test
    public void anotherActivitysLifecycleLeavesTheCameraPreviewing() throws Exception {
        // setup takes the second activity through create, start, resume and visible.
        ActivityController<FragmentActivity> other = Robolectric.buildActivity(FragmentActivity.class).setup();
        other.pause().stop().destroy();
        // Waits up to 500 ms for the preview to stop; the preview is expected to keep running, so
        // this wait normally times out.
        waitFor(() -> !devicePreviewing(), 500);
        assertTrue(devicePreviewing());
        assertTrue(hub.isActive());
    }

    /** A camera screen fragment that builds its hub in onCreate, as the app's camera fragment does. */
    public static class HubFragment extends androidx.fragment.app.Fragment {
        /**
         * Set in onCreate, so it is filled once the fragment has been created.
         */
        MTCameraHubImpl fragmentHub;

        @Override
        public void onCreate(@androidx.annotation.Nullable android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The Builder is given the fragment and id 0, with the fragment's saved state passed
            // to build.
            fragmentHub = (MTCameraHubImpl) new MTCameraHub.Builder(this, 0).build(savedInstanceState);
        }

        @Override
        public android.view.View onCreateView(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                                              android.view.ViewGroup parent, android.os.Bundle savedInstanceState) {
            // A plain FrameLayout serves as the fragment's view.
            return new android.widget.FrameLayout(inflater.getContext());
        }
    }

    @Test
    public void aFragmentsHubOpensTheCameraWhenTheFragmentResumes() throws Exception {
        // The activity's own hub goes; a new screen holds the camera fragment.
        controller.pause().stop().destroy();
        // The new activity is only created, so the fragment's onCreate runs before the screen
        // starts.
        controller = Robolectric.buildActivity(FragmentActivity.class).create();
        HubFragment fragment = new HubFragment();
        // commitNow attaches the fragment at once, which runs onCreate and builds its hub before
        // start and resume.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        controller.start().resume();
        // The fragment's hub replaces the field, so the shared helpers and tearDown act on it.
        hub = fragment.fragmentHub;
        waitFor(() -> devicePreviewing());
        assertTrue(devicePreviewing());
        assertTrue(hub.isOpened());
    }

    @Test
    public void aFocusAreaGivesTheSourceItsFocusComponent() throws Exception {
        // The setUp hub is torn down so that only the focus-configured hub below holds the camera.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(FragmentActivity.class).create();
        com.renvozo.library.media.renderarch.config.MTMediaConfiguration config =
                new com.renvozo.library.media.renderarch.config.MTMediaConfiguration().setTakePictureOnFocus(true);
        config.getCameraConfiguration().setTouchTakePictureEnabled(true).setTouchFocusEnabled(true);
        hub = (MTCameraHubImpl) new MTCameraHub.Builder(controller.get(), 0)
                .setMediaConfiguration(config).setFocusConfig(1, 120).build(null);
        controller.start().resume();
        waitFor(() -> devicePreviewing());
        CameraInputSource source = (CameraInputSource) hub.processPipeline.getCurrentSource();
        FocusComponentHolder focus = source.focusHolder;
        assertNotNull(focus);
        // Both switches from the configuration must have reached the focus component.
        assertTrue(focus.takePictureOnFocus && focus.touchFocusEnabled);
        assertEquals(120, focus.focusWidth);
        // A capture owning the preview turns touch focus off, and gives it back after.
        source.onTouchListenerRequired(true);
        assertTrue(!focus.focusManager.isFocusEnabled());
        source.onTouchListenerRequired(false);
        assertTrue(focus.focusManager.isFocusEnabled());
    }
}
