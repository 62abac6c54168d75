/*
 * Drives a ConsumerDispatcher on a real EGL engine thread under Robolectric. setUp wires a nodes
 * server that holds an AI camera component and an effects face component, adds a preview receiver
 * that records each output frame's texture id, and prepares the dispatcher on the engine thread.
 * Each test builds a frame for stream 5 whose detection data is keyed by the AI component's
 * provider key. It runs handleFrame or outputTexture through onEngine, so they execute on the
 * render thread, and then checks the outputs, the effects' native data or the renderer calls from
 * the test thread. The last test drives the one-by-one framebuffer cache by itself, without the
 * engine.
 */
package com.renvozo.library.media.renderarch.arch.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renvozo.library.media.camera.detector.core.MTAiEngineManager;
import com.renvozo.library.media.camera.detector.core.camera.MTAiEngineCameraComponent;
import com.renvozo.library.media.camera.initializer.util.GlobalResource;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.render.ee.component.EEFaceComponent;
import com.renvozo.library.media.camera.render.ee.data.MTNativeDataFactory;
import com.renvozo.library.media.renderarch.arch.DetectData;
import com.renvozo.library.media.renderarch.arch.RenderTexturePrograms;
import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;
import com.renvozo.library.media.renderarch.arch.data.frame.MTTexture;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineThreadProvider;
import com.renvozo.library.media.renderarch.arch.output.AbsTextureOutputReceiver;
import com.renvozo.library.media.renderarch.arch.producer.Detector;
import com.renvozo.library.media.renderarch.gles.EglCore;
import com.renvozo.library.media.renderarch.gles.res.MTFboFactory;
import com.renvozo.library.media.renderarch.gles.res.cache.MTFboTextureCacheOneByOneImpl;
import com.renvozo.mtee.MTEEInterface;
import com.renvozo.mtee.MTEEManager;
import com.renvozo.mtee.data.MTEEFaceData;
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFace;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The render thread's side of the frame pipeline: detections handed back, renderers run, outputs fed. */
@RunWith(RobolectricTestRunner.class)
public class ConsumerDispatcherTest {
    /**
     * The render thread the dispatcher works on; it is created and prepared in setUp and released
     * in tearDown.
     */
    private EglEngineThreadProvider engine;
    private ConsumerDispatcher dispatcher;
    private MTAiEngineCameraComponent aiComponent;
    private MTEEInterface mtee;
    /**
     * Texture ids of the frames the preview receiver was given, in call order. They are written on
     * the engine thread and read only after onEngine's latch has opened, and the latch orders
     * those writes before the reads.
     */
    private final List<Integer> outputTextures = new ArrayList<>();

    /**
     * An output receiver that accepts every frame and records the id of the frame's own
     * framebuffer texture, not the textureId argument it is passed.
     */
    private class PreviewReceiver extends AbsTextureOutputReceiver {
        @Override
        public String getName() {
            return "preview";
        }

        @Override
        protected void onPrepareGLContext(EglCore eglCore) {
        }

        @Override
        protected boolean onOutputTexture(RenderTexturePrograms programs, RenderFrameData frameData, int textureId) {
            outputTextures.add(frameData.fbo.getTextureId());
            return true;
        }

        @Override
        protected void onReleaseGLContext() {
        }
    }

    /**
     * Runs the runnable on the engine thread and blocks for up to 5 s until it ends. A throwable
     * raised there is caught, carried out through a one-element array and rethrown as an
     * AssertionError on the test thread, so a failure inside the render thread fails the test
     * instead of being lost.
     */
    private void onEngine(Runnable runnable) throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        Throwable[] failure = new Throwable[1];
        // post must accept the task: if it returned false, the latch would stay at 1 and the wait
        // below could only time out.
        assertTrue(engine.post(() -> {
            try {
                runnable.run();
            } catch (Throwable t) {
                failure[0] = t;
            } finally {
                latch.countDown();
            }
        }));
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The global resource supplies the application context and config that the components
        // read, so it is set before the engine and the components are built.
        GlobalResource.Companion.getInstance().setContext(RuntimeEnvironment.getApplication());
        GlobalResource.Companion.getInstance().getConfig().setSkipEmptyFaceData(true);
        engine = new EglEngineThreadProvider("consumer-test");
        engine.prepare(null);
        mtee = MTEEManager.getInstance().createInterface(0);
        aiComponent = new MTAiEngineCameraComponent.Builder()
                .setEngineManager(new MTAiEngineManager.Builder(1).setName("consumer-test").build()).build();
        EEFaceComponent face = new EEFaceComponent(new MTNativeDataFactory());
        face.setInterface(mtee);
        // Both components join one nodes server, and the dispatcher reaches them through that
        // server once setNodesServer is called.
        NodesServer server = new NodesServer.Builder().build(2, "consumer");
        server.addNodes(aiComponent);
        server.addNodes(face);

        dispatcher = new ConsumerDispatcher(engine, 0);
        dispatcher.setNodesServer(server);
        // Stream 5 matches the streamId that frame() puts on every test frame;
        // framesOfAnotherStreamAreNotOutput changes it to 4 to get a frame that is left out.
        dispatcher.setStreamId(5);
        dispatcher.setEglListenerExists(true);
        dispatcher.addOutputReceiver(new PreviewReceiver());
        // Preparation needs the engine's EglCore and, like all GL work here, runs on the engine
        // thread.
        onEngine(() -> dispatcher.onEnginePrepareAfter(engine.getEglCore()));
    }

    @After
    public void tearDown() {
        engine.release();
    }

    /**
     * Builds a 32x32 frame for stream 5 whose detection data maps the AI component's provider key
     * to aiResult; passing null gives a frame with no result under that key.
     */
    private RenderFrameData frame(MTAiEngineResult aiResult) {
        RenderFrameData data = new RenderFrameData();
        data.streamId = 5;
        data.fbo = MTFboFactory.create(32, 32);
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put(aiComponent.getProviderKey(), aiResult);
        data.detectData = new DetectData(new Detector.DetectedDataWrapper(null, 1L, dataMap));
        return data;
    }

    @Test
    public void aFrameReachesTheOutputsWithItsFacesHandedToTheEffects() throws Exception {
        MTAiEngineResult ai = new MTAiEngineResult();
        ai.faceResult = new MTFaceResult();
        MTFace f = new MTFace();
        f.ID = 9;
        ai.faceResult.faces = new MTFace[]{f};
        RenderFrameData data = frame(ai);
        RenderTexturePrograms programs = new RenderTexturePrograms();

        // handleFrame and outputTexture run in one task, so the output step sees the frame exactly
        // as handleFrame left it.
        onEngine(() -> {
            dispatcher.handleFrame(data, new MTFboTextureCacheOneByOneImpl());
            dispatcher.outputTexture(programs, data, 0);
        });

        assertEquals(1, outputTextures.size());
        MTEEFaceData faceData = null;
        // If the native data held several face data objects, the last one would be kept.
        for (Object o : mtee.getNativeData()) {
            if (o instanceof MTEEFaceData) {
                faceData = (MTEEFaceData) o;
            }
        }
        assertNotNull(faceData);
        assertEquals(9, faceData.get("FaceID#0")[0]);
    }

    @Test
    public void aDisabledRendererIsSkipped() throws Exception {
        List<String> rendered = new ArrayList<>();
        // This renderer records its name whenever render is called; because isEnabled answers
        // false, handleFrame must not call render at all.
        dispatcher.addRenderers(new RendererManager.Renderer() {
            @Override
            public String getRendererName() {
                return "effects";
            }

            @Override
            public boolean isEnabled() {
                return false;
            }

            @Override
            public int render(RenderTexturePrograms programs, RenderFrameData data, int inputTexture, int outputFbo,
                              int width, int height) {
                rendered.add(getRendererName());
                return inputTexture;
            }
        });
        RenderFrameData data = frame(null);
        MTFbo input = data.fbo;
        onEngine(() -> dispatcher.handleFrame(data, new MTFboTextureCacheOneByOneImpl()));
        assertTrue(rendered.isEmpty());
        // With no renderer run, the frame keeps its input framebuffer instead of receiving one
        // taken from the cache.
        assertSame(input, data.fbo);
    }

    @Test
    public void framesOfAnotherStreamAreNotOutput() throws Exception {
        RenderFrameData data = frame(null);
        // A stream id other than the dispatcher's 5.
        data.streamId = 4;
        onEngine(() -> dispatcher.outputTexture(new RenderTexturePrograms(), data, 0));
        assertTrue(outputTextures.isEmpty());
    }

    @Test
    public void aFullFramebufferCacheReleasesItsOldestFramebuffer() {
        List<MTFbo> released = new ArrayList<>();
        // A framebuffer whose release only records itself, so the cache's evictions can be seen
        // without any GL work.
        class CachedFbo extends MTFbo {
            CachedFbo(int size) {
                super(1, new MTTexture(2, size, size));
            }

            @Override
            public void release() {
                released.add(this);
            }
        }
        MTFboTextureCacheOneByOneImpl cache = new MTFboTextureCacheOneByOneImpl();
        cache.setMaxCount(2);
        MTFbo small = new CachedFbo(32);
        cache.recycle(small);
        assertSame(small, cache.obtain(32, 32));
        MTFbo oldest = new CachedFbo(64);
        cache.recycle(oldest);
        cache.recycle(new CachedFbo(64));
        // Back in the first size's bucket as the newest, it goes over the limit: the oldest goes.
        cache.recycle(small);
        assertEquals(1, released.size());
        assertSame(oldest, released.get(0));
        assertSame(small, cache.obtain(32, 32));
    }
}
