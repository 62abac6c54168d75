package com.renvozo.library.vchatbeauty.camera.mtee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvozo.library.media.camera.render.core.protocol.ee.MTEERenderProtocol;
import com.renvozo.library.media.camera.render.ee.MTEEController;
import com.renvozo.library.media.camera.render.ee.MTEEControllerOptQuickImpl;
import com.renvozo.library.media.camera.render.ee.action.OnEEMaleMakeupOptionEditAction;
import com.renvozo.library.media.camera.render.ee.action.OnEEOptionEditAction;
import com.renvozo.library.media.camera.render.ee.action.OnEEParamsEditAction;
import com.renvozo.library.media.camera.render.ee.action.OnEEPublicConfigEditAction;
import com.renvozo.library.media.camera.render.ee.callback.LoadMTEEMaterialListener;
import com.renvozo.library.media.camera.render.ee.data.MTEEAiEngineParams;
import com.renvozo.library.media.camera.render.ee.data.MTEEMaterial;
import com.renvozo.library.media.camera.render.ee.data.MTEESyncPublicConfig;
import com.renvozo.library.media.camera.render.ee.text.interaction.EETextController;
import com.renvozo.library.media.camera.util.thread.NamedRunnable;
import com.renvozo.mtee.MTEEInterface;
import com.renvozo.mtee.MTEEManager;
import com.renvozo.mtee.query.MTEEFeatureQuery;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/** Effects: filters and sliders chosen in the app reach the render engine with their path and value. */
@RunWith(RobolectricTestRunner.class)
public class MTEEProcessorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MTEEInterface engine;
    private MTEEProcessor processor;

    /** The renderer side as MTEERender drives the engine: loads on apply, edits on the live parameters. */
    private class EngineRender implements MTEERenderProtocol<Object> {
        final MTEEController controller = new MTEEControllerOptQuickImpl(this);

        @Override
        public void applyMaterial(MTEEMaterial material, LoadMTEEMaterialListener listener) {
            for (Map.Entry<Integer, String> e : material.getConfigPaths().entrySet()) {
                if (e.getValue().isEmpty()) {
                    engine.clearConfig();
                } else {
                    engine.loadConfig(e.getValue());
                }
            }
            if (listener != null) {
                ArrayList<MTEEMaterial> applied = new ArrayList<>();
                applied.add(material);
                listener.onMaterialApplied(controller, material, applied);
            }
        }

        @Override
        public void replaceMaterial(MTEEMaterial material, LoadMTEEMaterialListener listener) {
            engine.clearConfig();
            applyMaterial(material, listener);
        }

        @Override
        public void clearMaterial(LoadMTEEMaterialListener listener) {
            engine.clearConfig();
        }

        @Override
        public void editParams(Integer faceId, OnEEParamsEditAction action, boolean clearOldParams, boolean child) {
            action.onEditParams(engine.getEffectParams());
        }

        @Override
        public void editOptionParams(OnEEOptionEditAction action) {
            action.onEditOption(engine.getOptionParams());
        }

        @Override
        public void editMaleMakeupOptionParams(OnEEMaleMakeupOptionEditAction action) {
            action.onEditMaleMakeupOption(engine.getMaleMakeupOption());
        }

        @Override
        public void editPublicConfig(OnEEPublicConfigEditAction action) {
            MTEESyncPublicConfig config = new MTEESyncPublicConfig(engine);
            action.onEditPublicConfig(config);
            config.sync();
        }

        @Override
        public void setFrameType(int frameType) {
        }

        @Override
        public void setSkinType(int skinType) {
        }

        @Override
        public EETextController getTextController() {
            return null;
        }

        @Override
        public MTEEFeatureQuery getFeatureQuery() {
            return engine.getFeatureQuery();
        }

        @Override
        public MTEEAiEngineParams getAiEngineParams() {
            return null;
        }

        @Override
        public void updateAiEngineParams(MTEEAiEngineParams params) {
        }

        @Override
        public void runOnControllerQueue(NamedRunnable runnable) {
            runnable.run();
        }

        @Override
        public MTEEController getController() {
            return controller;
        }

        @Override
        public com.renvozo.library.media.renderarch.arch.consumer.RendererManager.Renderer getRenderer() {
            return null;
        }

        @Override
        public void addInnerNodes(java.util.List<com.renvozo.library.media.camera.nodes.Nodes> nodes) {
        }

        @Override
        public void dump(com.renvozo.library.media.utils.dump.DumpInfoCallback callback) {
        }

        @Override
        public void bindServer(com.renvozo.library.media.camera.nodes.NodesServer nodesServer) {
        }
    }

    @Before
    public void setUp() {
        engine = MTEEManager.getInstance().createInterface(0);
        engine.initial();
        processor = new MTEEProcessor();
        processor.initController(new EngineRender().getController(), false);
    }

    @Test
    public void aChosenMaterialIsLoadedByTheEngineWithItsPath() throws Exception {
        File material = folder.newFolder("ar_cat");
        assertTrue(processor.applyMaterial(21, material.getPath(), null));
        assertTrue(engine.getLoadedConfigs().contains(material.getPath()));
    }

    @Test
    public void sliderValuesReachTheEngineParameters() {
        processor.setFilterAlpha(0.7f);
        processor.setFaceLiftParam(6, 0.25f);
        assertEquals(0.7f, engine.getEffectParams().floatParams.get(MTEEProcessor.MBC_FILTER_CAPTURE_ALPHA), 1e-6f);
        assertEquals(0.25f, engine.getEffectParams().floatParams.get(6), 1e-6f);
    }

    @Test
    public void aMakeupSliderSetsItsPartsAlpha() {
        processor.setFaceLiftParam(1186, 0.5f);
        assertEquals(0.5f, engine.getEffectParams().lipstickParams.alpha.currentValue, 1e-6f);
    }

    @Test
    public void theSamePublicConfigIsLoadedOnce() {
        assertEquals("ARKernel/ARKernelPublicParamConfiguration.plist", engine.getPublicConfig(0));
        long tag = engine.getTag();
        processor.initController(new EngineRender().getController(), false);
        assertEquals(tag, engine.getTag());
    }

    @Test
    public void anEmptyPathClearsNothingThatWasNotApplied() {
        assertTrue(processor.applyMaterial(21, "", null));
        assertNull(engine.getPublicConfig(21));
        assertTrue(engine.getLoadedConfigs().isEmpty());
    }
}
