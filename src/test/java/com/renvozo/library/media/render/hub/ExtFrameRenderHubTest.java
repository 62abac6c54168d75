/*
 * Runs an external-camera render hub end to end under Robolectric. A node added before the hub is
 * built receives the hub's input SurfaceTexture, frames are posted to that texture, and the test
 * waits until the hub's ExtSurfaceOutputNodes reports its first frame rendered on the output
 * SurfaceTexture. Cleanup follows a screen ending: the pipeline is paused, then every UI-status
 * observer is stopped, then each one is destroyed, and the static camera info cache is cleared.
 */
package com.renvozo.library.media.render.hub;

import com.renvozo.standin.HostFrames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;

import com.renvozo.library.media.camera.basecamera.CameraInfoManager;
import com.renvozo.library.media.camera.hub.MTRenderHubImpl;
import com.renvozo.library.media.camera.hub.observer.HubNodesSourceSurfaceTextureObserver;
import com.renvozo.library.media.camera.hub.output.surface.MTExtSurfaceOutputController;
import com.renvozo.library.media.camera.hub.source.surface.MTExtCameraSourceController;
import com.renvozo.library.media.camera.initializer.util.GlobalResource;
import com.renvozo.library.media.camera.nodes.BaseNodesObject;
import com.renvozo.library.media.camera.nodes.Nodes;
import com.renvozo.library.media.camera.nodes.observer.NodesUiStatusObserver;
import com.renvozo.library.media.renderarch.arch.eglengine.MTEngine;
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ExtFrameRenderHubTest {
    /**
     * Written from the observer callback and read on the test thread when frames are posted.
     */
    private volatile SurfaceTexture sourceTexture;

    /** Where the external camera hears of the hub's input texture. */
    private final class CameraSide extends BaseNodesObject implements HubNodesSourceSurfaceTextureObserver {
        /**
         * Counted down once the hub hands over its input texture; the test waits on it for up to
         * ten seconds.
         */
        final CountDownLatch available = new CountDownLatch(1);

        @Override
        public void onSourceSurfaceTextureAvailable(SurfaceTexture surfaceTexture) {
            sourceTexture = surfaceTexture;
            available.countDown();
        }

        @Override
        public void onSourceSurfaceTextureReleased() {
        }
    }

    @Test(timeout = 60000)
    public void externalCameraFrameGoesThroughTheHubToTheOutputSurface() throws Exception {
        GlobalResource.getInstance().setContext(RuntimeEnvironment.getApplication());
        MTEngine engine = new MTEngine.Builder().setName("ext-test").build();
        MTRenderHubImpl.Builder builder = new MTRenderHubImpl.Builder().setEngine(engine);
        CameraSide camera = new CameraSide();
        // Added to the builder's server before build so it is among the hub's nodes when the
        // source texture is announced.
        builder.nodesServer.addNodes(camera);
        MTRenderHubImpl hub = builder.build(null);
        ExtSurfaceOutputNodes output = null;
        // The output node is looked up among the hub's nodes; if more than one matches, the last
        // one wins.
        for (Nodes nodes : hub.getNodesServer().getAllNodes()) {
            if (nodes instanceof ExtSurfaceOutputNodes) {
                output = (ExtSurfaceOutputNodes) nodes;
            }
        }
        CountDownLatch shown = new CountDownLatch(1);
        output.addFirstFrameRenderCallback(shown::countDown);
        // The output surface is given before the pipeline and view lifecycle calls run.
        hub.getController(MTExtSurfaceOutputController.class).setOutputSurfaceTexture(new SurfaceTexture(7));
        ProcessPipeline pipeline = output.processPipeline;
        try {
            // The screen's lifecycle: the pipeline is created (and activated), the view is there.
            pipeline.onInternalCreate(null, null);
            pipeline.onCreate(null, null);
            output.onViewCreated(null, null);
            MTExtCameraSourceController source = hub.getController(MTExtCameraSourceController.class);
            // Opening camera "0" and setting a 1280 by 720 source size lead the hub to announce
            // its input texture to CameraSide.
            source.onCameraOpen("0");
            source.setSourceSize(1280, 720);
            assertTrue("the hub's input texture reached the camera", camera.available.await(10, TimeUnit.SECONDS));
            // Up to twenty rounds of posting a frame and waiting 200 ms for the output's
            // first-frame callback.
            for (int i = 0; i < 20 && shown.getCount() > 0; i++) {
                HostFrames.post(sourceTexture);
                shown.await(200, TimeUnit.MILLISECONDS);
            }
            assertEquals("the camera's frame reached the output surface", 0, shown.getCount());
        } finally {
            pipeline.onPause(null);
            // The screen ends: the hub's nodes hear it stop and be destroyed (the pipeline releases the
            // engine, the hub leaves its resource's hub list).
            List<NodesUiStatusObserver> screen = hub.getNodesServer().getObserverGroup().uiStatusObservers;
            // Every node hears onStop before any node hears onDestroy.
            for (NodesUiStatusObserver node : screen) {
                node.onStop(null);
            }
            for (NodesUiStatusObserver node : screen) {
                node.onDestroy(null);
            }
            // The camera list looked up for the opened camera id is kept statically.
            CameraInfoManager.clearCache();
        }
    }
}
