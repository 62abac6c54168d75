package com.renvozo.library.media.renderarch.arch.consumer;

import static org.junit.Assert.assertTrue;

import com.renvozo.library.media.renderarch.arch.RenderTexturePrograms;
import com.renvozo.library.media.renderarch.arch.data.frame.MTTexture;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.library.media.renderarch.arch.eglengine.MTEngine;
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline;
import com.renvozo.library.media.renderarch.gles.res.MTFboFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A recording interceptor takes each rendered frame while receiving and hands it to its work thread. */
@RunWith(RobolectricTestRunner.class)
public class AbsRecordThreadRenderInterceptorTest {
    private MTEngine engine;
    private final CountDownLatch started = new CountDownLatch(1);
    private final CountDownLatch recorded = new CountDownLatch(1);

    private class Recorder extends AbsRecordThreadRenderInterceptor {
        @Override
        protected void handleRecordFrame(FrameRenderInfo info, MTTexture inputTex) {
            recorded.countDown();
        }

        @Override
        public void onRecordInactive() {
        }

        @Override
        protected void onStartReceiving() {
            started.countDown();
        }

        @Override
        protected void onStopReceiving() {
        }

        @Override
        protected String getLogTag() {
            return "recorder-test";
        }
    }

    /** Starts receiving on the engine's pipeline, waits for the start, and renders one frame on its render thread. */
    private void renderOneFrame(MTEngine engine) throws Exception {
        this.engine = engine;
        engine.prepare();
        Recorder recorder = new Recorder();
        recorder.setPipeline(new ProcessPipeline.Builder().setUseCameraInput(false).setCameraName("test")
                .setEngine(engine).build());
        recorder.startReceiverFrame();
        // The start runs on the work thread; a frame rendered before it would be dropped.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        RenderFrameData frame = new RenderFrameData();
        frame.fbo = MTFboFactory.create(32, 32);
        assertTrue(engine.getRenderEngine().post(() -> {
            RenderTexturePrograms programs = new RenderTexturePrograms();
            programs.init();
            recorder.afterRender(programs, 0, null, frame, MTFboFactory.create(32, 32));
        }));
    }

    @After
    public void tearDown() {
        if (engine != null) {
            engine.release();
        }
    }

    @Test
    public void aFrameIsRecordedWhenNoFenceCanBeMade() throws Exception {
        // The test's GL makes no fence (glFenceSync answers 0): the render thread finishes the draw instead.
        renderOneFrame(new MTEngine.Builder().setName("recorder-test").build());
        assertTrue(recorded.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aFrameIsRecordedWhenTheWorkThreadIsTheRenderThread() throws Exception {
        renderOneFrame(new MTEngine.Builder() {
            {
                singleThread = true;
            }
        }.setName("recorder-test").build());
        assertTrue(recorded.await(5, TimeUnit.SECONDS));
    }
}
