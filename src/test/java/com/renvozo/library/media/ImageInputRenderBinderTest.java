/*
 * Drives one still image through the image-mode render pipeline, with no camera input, and checks
 * that a frame reaches the output receiver and can be turned back into a bitmap of the input's
 * size. The test wires up a nodes server, a media controller that does nothing, the binder bound
 * to the pipeline, and an image source whose input is the binder's engine. It then runs the
 * pipeline's create steps before setting a bitmap and requesting a render. Polling waits for the
 * frame, and the bitmap read runs as a task on the render engine's thread.
 */
package com.renvozo.library.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.renvozo.library.media.camera.component.preview.CachedTextureOutputReceiver;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.renderarch.arch.eglengine.MTEngine;
import com.renvozo.library.media.renderarch.arch.input.AbsInput;
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline;
import com.renvozo.library.media.renderarch.arch.source.AbsBaseSource;
import com.renvozo.library.media.renderarch.arch.source.AbsSourceFactory;
import com.renvozo.library.media.renderarch.arch.source.MediaController;
import com.renvozo.library.media.renderarch.arch.source.SourceManager;
import com.renvozo.library.media.renderarch.image.input.data.MTImageInputData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Still images on the GPU path: a bitmap set on the image input is rendered by the image pipeline and read back. */
@RunWith(RobolectricTestRunner.class)
public class ImageInputRenderBinderTest {
    private ProcessPipeline pipeline;

    @After
    public void tearDown() {
        // Pausing happens only while the pipeline is still active; the engine is released either
        // way.
        if (pipeline.getActiveManager().isActive()) {
            pipeline.onPause(null);
        }
        pipeline.getEngineProxy().getEngine().release();
    }

    /** The image source: its input is the engine the binder made on the pipeline. */
    private SourceManager imageSource(final ImageInputRenderBinder binder) {
        // Each source this manager creates hands back the binder's engine as its input, so
        // whatever is set on that engine is what the pipeline renders.
        return new SourceManager.Builder().setPipeline(pipeline).setSourceType("image")
                .addSourceFactory(new AbsSourceFactory<Void>(null, null) {
                    @Override
                    public AbsBaseSource createSource() {
                        return new AbsBaseSource("image") {
                            @Override
                            public AbsInput getInput() {
                                return binder.getEngine();
                            }
                        };
                    }

                    @Override
                    public String getSourceName() {
                        return "image";
                    }
                }).build();
    }

    @Test(timeout = 60000)
    public void aBitmapThroughTheImageInputComesBackFromTheRenderedFrame() throws Exception {
        pipeline = new ProcessPipeline.Builder().setImageMode(true).setUseCameraInput(false)
                .setCameraName("image")
                .setEngine(new MTEngine.Builder().setName("image-pipeline-test").build()).build();
        NodesServer server = new NodesServer.Builder().build(1, "image");
        server.addNodes(pipeline);
        // None of the controller's calls do anything, since no camera preview runs in image mode
        // here.
        pipeline.setMediaController(new MediaController() {
            public void setNodesServer(NodesServer nodesServer) { }
            public void startPreview() { }
            public void stopPreview() { }
            public void pauseInput() { }
            public void resumeInput() { }
            public void pauseRenderToTarget() { }
        });
        ImageInputRenderBinder binder = new ImageInputRenderBinder();
        binder.bindPipeline(pipeline);
        server.addNodes(binder);
        server.addNodes(imageSource(binder));
        // The rendered frame is kept by the receiver that caches frames for a later bitmap.
        CachedTextureOutputReceiver receiver = new CachedTextureOutputReceiver();
        // Caching keeps the frame in the receiver after delivery, so captureBitmap can read it
        // later.
        receiver.setCaching(true);
        pipeline.setOutputReceiver(receiver);
        pipeline.getSuperClassManager().setOutputStreamDataId(1);
        // Internal create, default activation and create run in this order before any image is
        // set.
        pipeline.onInternalCreate(null, null);
        pipeline.getActiveManager().setDefaultActive(true);
        pipeline.onCreate(null, null);

        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        binder.getEngine().setInputData(new MTImageInputData(bitmap, false), false);
        binder.getEngine().requestRender();
        // Polls every 20 ms for up to 250 rounds, about 5 seconds, and stops as soon as a frame
        // arrives.
        for (int i = 0; i < 250 && !receiver.hasFrame(); i++) {
            Thread.sleep(20);
        }
        assertTrue("the image's frame went through producer and consumer to the receiver", receiver.hasFrame());

        final Bitmap[] back = new Bitmap[1];
        final CountDownLatch read = new CountDownLatch(1);
        // The capture is posted to the render engine so it runs on that engine's thread. If post
        // returns false the test fails, and the latch limits the wait to 5 seconds.
        assertTrue(pipeline.getEngineProxy().getRenderEngine().post(() -> {
            back[0] = receiver.captureBitmap();
            read.countDown();
        }));
        assertTrue(read.await(5, TimeUnit.SECONDS));
        assertNotNull(back[0]);
        // The read-back bitmap keeps the 40 by 30 size of the blue input.
        assertEquals(40, back[0].getWidth());
        assertEquals(30, back[0].getHeight());
    }
}
