/*
 * Drives the effects processor end to end against a real renderer made by the hub's factory. setUp
 * builds that renderer, registers it with a node server and initialises its GL resources on a
 * single-thread executor used as the GL thread. It then binds the processor to the renderer's
 * controller and draws one frame. Nearly every test draws a frame before reading the engine,
 * because settings made through the processor are expected to arrive with rendering. The engine is
 * taken from the shared render info that several hubs can hold. tearDown releases GL resources on
 * the same thread before releasing the renderer.
 */
package com.renvozo.library.vchatbeauty.camera.mtee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renvozo.library.media.camera.hub.util.MTCreateRenderUtils;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.render.core.protocol.MTRenderProtocolFactory;
import com.renvozo.library.media.camera.render.core.sharedee.MTSharedEERenderInfo;
import com.renvozo.library.media.camera.render.ee.MTEERender;
import com.renvozo.library.media.renderarch.arch.consumer.RendererManager;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.mtee.MTEEInterface;
import com.renvozo.mtee.interaction.MTEELayerInteraction;
import com.renvozo.mtee.interaction.MTEETextInteraction;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Effects: filters, sliders and text chosen in the app go through the hub's effects renderer
 * (MTEERender, made by the hub's factory and drawn on its own GL thread) to the render engine.
 */
@RunWith(RobolectricTestRunner.class)
public class MTEEProcessorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * GL init, every render and GL release all go through this one thread, so they run on the same
     * thread and in submission order.
     */
    private final ExecutorService glThread = Executors.newSingleThreadExecutor();
    private MTSharedEERenderInfo sharedInfo;
    private RendererManager.Renderer renderer;
    private MTEEInterface engine;
    private MTEEProcessor processor;
    private MTEERender render;

    @Before
    public void setUp() throws Exception {
        MTRenderProtocolFactory factory = MTCreateRenderUtils.createEERenderProtocolFactory();
        sharedInfo = new MTSharedEERenderInfo();
        factory.setHubTag("camera");
        factory.setSharedEERenderInfo(sharedInfo);
        render = (MTEERender) factory.create();
        new NodesServer.Builder().build(0, "camera").addNodes(render);
        renderer = render.getRenderer();
        // get() blocks until GL init has finished, so the engine read next from the shared info is
        // taken only after init.
        glThread.submit(renderer::onGLResourceInit).get();
        engine = sharedInfo.getInterface();
        processor = new MTEEProcessor();
        processor.initController(render.getController(), false);
        // theSamePublicConfigIsLoadedOnce reads the public config without drawing first, so it
        // relies on this frame or the steps before it.
        drawFrame();
    }

    @After
    public void tearDown() throws Exception {
        glThread.submit(renderer::onGLResourceRelease).get();
        glThread.shutdown();
        render.release();
    }

    private int drawFrame() throws Exception {
        // 5 is the input texture id that aChosenMaterialIsLoadedByTheEngineAndDrawn later expects
        // from getLastInputTexture; the call blocks until the frame is rendered and returns the
        // renderer's int result.
        return glThread.submit(() -> renderer.render(null, new RenderFrameData(), 5, 9, 720, 1280)).get();
    }

    /** Draws frames until the material's callback came (materials load on the resource thread). */
    private void applyAndDraw(int type, String path) throws Exception {
        CountDownLatch applied = new CountDownLatch(1);
        // applyMaterial must return true at once; the callback comes later, after the load.
        assertTrue(processor.applyMaterial(type, path, applied::countDown));
        // There are up to 200 timed waits of 10 ms, about 2 s plus draw time, with a frame drawn
        // after each one that times out; the count check below fails if the callback never
        // arrives.
        for (int i = 0; i < 200 && !applied.await(10, TimeUnit.MILLISECONDS); i++) {
            drawFrame();
        }
        assertEquals(0, applied.getCount());
    }

    @Test
    public void aChosenMaterialIsLoadedByTheEngineAndDrawn() throws Exception {
        File material = folder.newFolder("ar_cat");
        applyAndDraw(21, material.getPath());
        assertTrue(engine.getLoadedConfigs().contains(material.getPath()));
        // One more frame after the load must raise the engine's draw count by exactly 1 and pass
        // texture 5 as its input.
        int drawn = engine.getDrawCount();
        drawFrame();
        assertEquals(drawn + 1, engine.getDrawCount());
        assertEquals(5, engine.getLastInputTexture());
    }

    @Test
    public void sliderValuesReachTheEngineParametersWithTheNextFrame() throws Exception {
        // Both values are set without drawing; they are read from the engine's float params only
        // after one frame, keyed by the filter alpha constant and by the raw id 6.
        processor.setFilterAlpha(0.7f);
        processor.setFaceLiftParam(6, 0.25f);
        drawFrame();
        assertEquals(0.7f, engine.getEffectParams().floatParams.get(MTEEProcessor.MBC_FILTER_CAPTURE_ALPHA), 1e-6f);
        assertEquals(0.25f, engine.getEffectParams().floatParams.get(6), 1e-6f);
    }

    @Test
    public void aMakeupSliderSetsItsPartsAlpha() throws Exception {
        // Unlike id 6, whose value the previous test reads from floatParams, id 1186 is checked on
        // the lipstick params' alpha value.
        processor.setFaceLiftParam(1186, 0.5f);
        drawFrame();
        assertEquals(0.5f, engine.getEffectParams().lipstickParams.alpha.currentValue, 1e-6f);
    }

    @Test
    public void theSamePublicConfigIsLoadedOnce() throws Exception {
        // Slot 0 already holds the plist after setUp. The engine tag must then survive a second
        // initController and a frame, which the test takes to mean the same config was not loaded
        // again.
        assertEquals("ARKernel/ARKernelPublicParamConfiguration.plist", engine.getPublicConfig(0));
        long tag = engine.getTag();
        processor.initController(render.getController(), false);
        drawFrame();
        assertEquals(tag, engine.getTag());
    }

    @Test
    public void aGlobalConfigUnderTheAppliedOneIsLoadedToo() throws Exception {
        // The second path lies under the first, and slot 4 must end up holding the second path,
        // not the earlier one.
        processor.loadBeautyGlobalConfig("beauty/global");
        drawFrame();
        processor.loadBeautyGlobalConfig("beauty/global/v2");
        drawFrame();
        assertEquals("beauty/global/v2", engine.getPublicConfig(4));
    }

    @Test
    public void aClearedGlobalConfigIsClearedInTheEngine() throws Exception {
        processor.loadBeautyGlobalConfig("beauty/global");
        drawFrame();
        processor.loadBeautyGlobalConfig(null);
        drawFrame();
        assertNull(engine.getPublicConfig(4));
    }

    @Test
    public void disablingComplexPartAlphaReachesTheEngine() throws Exception {
        processor.setDisableComplexPartAlpha(true);
        drawFrame();
        assertTrue(engine.getOptionParams().disableComplexPartAlpha);
    }

    @Test
    public void anInactiveHubDrawsNoEffects() throws Exception {
        // The render call still runs; only the engine's draw count must stay where it was.
        render.setActiveState(false);
        int drawn = engine.getDrawCount();
        drawFrame();
        assertEquals(drawn, engine.getDrawCount());
    }

    @Test
    public void aSecondHubReleasedAndInitialisedAgainLeavesTheSharedEngineInPlace() throws Exception {
        // A second hub with its own tag shares the same render info. Its GL init and release run
        // twice, and afterwards the shared engine must be the same object and must still draw the
        // first hub's frames.
        MTRenderProtocolFactory factory = MTCreateRenderUtils.createEERenderProtocolFactory();
        factory.setHubTag("camera2");
        factory.setSharedEERenderInfo(sharedInfo);
        MTEERender second = (MTEERender) factory.create();
        new NodesServer.Builder().build(0, "camera2").addNodes(second);
        RendererManager.Renderer secondRenderer = second.getRenderer();
        for (int i = 0; i < 2; i++) {
            glThread.submit(secondRenderer::onGLResourceInit).get();
            glThread.submit(secondRenderer::onGLResourceRelease).get();
        }
        assertSame(engine, sharedInfo.getInterface());
        int drawn = engine.getDrawCount();
        drawFrame();
        assertEquals(drawn + 1, engine.getDrawCount());
        second.release();
    }

    @Test
    public void anEmptyPathClearsNothingThatWasNotApplied() throws Exception {
        // An empty path for a type that was never applied is accepted, and must leave slot 21
        // empty and load nothing.
        assertTrue(processor.applyMaterial(21, "", null));
        drawFrame();
        assertNull(engine.getPublicConfig(21));
        assertTrue(engine.getLoadedConfigs().isEmpty());
    }

    @Test
    public void clearingTheFaceConfigRunsItsCallback() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The callback for an empty face config must run before applyFaceConfigWithCallback
        // returns, since the count is checked at once with no frame drawn.
        processor.applyFaceConfigWithCallback("", done::countDown);
        assertEquals(0, done.getCount());
    }

    @Test
    public void aTextLayersTextIsFilledInAndReachesTheEngine() throws Exception {
        // A layer with one text holding the {date} placeholder is added to the engine's layer
        // controller before the material loads; after the load, the render's text controller must
        // see exactly one layer.
        MTEELayerInteraction layer = new MTEELayerInteraction("title", 0.5f, 0.8f, 300, 80);
        MTEETextInteraction text = new MTEETextInteraction();
        text.text = "Shot on {date}";
        layer.addText(text);
        engine.getLayerController().addLayer(layer);
        applyAndDraw(21, folder.newFolder("text_sticker").getPath());
        assertEquals(1, render.getTextController().getLayers().size());

        // After one frame, the placeholder must be replaced by four digits, two digits and two
        // digits joined by dots in the engine's text object, and the render's text controller must
        // no longer show {date}.
        processor.updateTextLayers();
        drawFrame();
        assertTrue(text.text, text.text.matches("Shot on \\d{4}\\.\\d{2}\\.\\d{2}"));
        assertFalse(render.getTextController().getLayers().get(0).getTexts().get(0).getText().contains("{date}"));
    }
}
