/*
 * Hubs on one screen share an MTHubCommonResource: one engine, and an active state that moves from
 * hub to hub. Each test hub builds a ProcessPipeline over a CameraInputEngine, with a source
 * manager offering one camera source, and adds both to its nodes server. The first hub becomes
 * active when its pipeline lifecycle runs. A second hub built on that hub's resource does not,
 * until active() is called, and that call deactivates the first. tearDown pauses every hub still
 * active before releasing the shared engine.
 */
package com.renvozo.library.media.camera.hub;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.renderarch.arch.eglengine.MTEngine;
import com.renvozo.library.media.renderarch.arch.input.AbsInput;
import com.renvozo.library.media.renderarch.arch.input.camerainput.CameraInputEngine;
import com.renvozo.library.media.renderarch.arch.input.camerainput.ProcessPipeline;
import com.renvozo.library.media.renderarch.arch.source.AbsBaseSource;
import com.renvozo.library.media.renderarch.arch.source.AbsSourceFactory;
import com.renvozo.library.media.renderarch.arch.source.MediaController;
import com.renvozo.library.media.renderarch.arch.source.SourceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Hubs of one screen share a common resource: one engine, and the active state handed from hub to
 * hub.
 */
@RunWith(RobolectricTestRunner.class)
public class MTBaseMediaHubTest {
    /**
     * Every hub made through hub(), kept so tearDown can pause the ones still active.
     */
    private final List<TestHub> hubs = new ArrayList<>();
    /**
     * One engine per test instance, passed to every hub the test builds.
     */
    private final MTEngine engine = new MTEngine.Builder().setName("hub-test").build();

    /**
     * Gives each builder its own nodes server, tagged with the hub's name.
     */
    static final class TestBuilder extends MTMediaHub.BaseBuilder<TestBuilder> {
        TestBuilder(String tag) {
            nodesServer = new NodesServer.Builder().build(1, tag);
        }
    }

    /** A hub over a camera-input pipeline, as the camera hub makes it. */
    static final class TestHub extends MTBaseMediaHub<TestBuilder> {
        /**
         * A controller whose methods all do nothing; the hub only needs one to exist, and these
         * tests never check preview or input.
         */
        final MediaController controller = new MediaController() {
            @Override
            public void setNodesServer(NodesServer nodesServer) {
            }

            @Override
            public void startPreview() {
            }

            @Override
            public void stopPreview() {
            }

            @Override
            public void pauseInput() {
            }

            @Override
            public void resumeInput() {
            }

            @Override
            public void pauseRenderToTarget() {
            }
        };

        TestHub(TestBuilder builder, MTEngine engine) {
            super(builder, engine, null);
        }

        @Override
        public ProcessPipeline createProcessPipeline(TestBuilder builder) {
            // The pipeline runs on the shared engine and is added as a node of the hub's server.
            final ProcessPipeline pipeline = new ProcessPipeline.Builder().setUseCameraInput(false)
                    .setCameraName(builder.nodesServer.getTag()).setEngine(engine).build();
            builder.nodesServer.addNodes(pipeline);
            // The camera input runs on the pipeline's primary engine, and the one camera source
            // below returns it as its input.
            final CameraInputEngine input = new CameraInputEngine(pipeline.getEngineProxy().getPrimaryEngine(), 1);
            SourceManager sources = new SourceManager.Builder().setPipeline(pipeline).setSourceType("camera")
                    .addSourceFactory(new AbsSourceFactory<Void>(null, null) {
                        @Override
                        public AbsBaseSource createSource() {
                            return new AbsBaseSource("camera") {
                                @Override
                                public AbsInput getInput() {
                                    return input;
                                }
                            };
                        }

                        @Override
                        public String getSourceName() {
                            return "camera";
                        }
                    }).build();
            // The source manager is a node of the hub's server too, next to the pipeline.
            builder.nodesServer.addNodes(sources);
            return pipeline;
        }

        /**
         * Gives tests access to the pipeline the hub built, so they can drive its lifecycle.
         */
        ProcessPipeline pipeline() {
            return processPipeline;
        }

        /**
         * These overrides return null, zero or false, and nothing in these tests depends on them.
         */
        @Nullable
        @Override
        public Integer getFrameResolutionRatioType(TestBuilder builder) {
            return null;
        }

        @Override
        public int getLoadMaterialMode(TestBuilder builder) {
            return 0;
        }

        @Override
        public MediaController getMediaController() {
            return controller;
        }

        @Override
        public int getHubType() {
            return 0;
        }

        @Override
        public boolean getControllerQueueOptType(TestBuilder builder) {
            return false;
        }

        @Override
        public boolean isResumePlayMusic(TestBuilder builder) {
            return false;
        }

        @Override
        public boolean isSupportGyroscopeSensor() {
            return false;
        }

        @Override
        public boolean isSupportArCore(TestBuilder builder) {
            return false;
        }

        @Override
        public int getRenderMode(TestBuilder builder) {
            return 0;
        }

        @Override
        public void onInit(@Nullable Bundle fromBundle) {
        }
    }

    /**
     * A hub built with a null resource gets its own, which later hubs can share; each hub is put
     * in the hub list and tracked for tearDown.
     */
    private TestHub hub(String tag, @Nullable MTHubCommonResource shared) {
        TestBuilder builder = new TestBuilder(tag);
        builder.commonResource = shared;
        TestHub hub = new TestHub(builder, engine);
        hub.addToHubList();
        hubs.add(hub);
        return hub;
    }

    /** The pipeline's screen lifecycle starts it (as the fragment's onCreate does). */
    private static void startScreen(TestHub hub) {
        // Runs the internal create and then the create step, in that order, as the screen's
        // creation would.
        hub.pipeline().onInternalCreate(null, null);
        hub.pipeline().onCreate(null, null);
    }

    @After
    public void tearDown() {
        // Pauses only the hubs that are still active, before the engine they share is released.
        for (TestHub hub : hubs) {
            if (hub.isActive()) {
                hub.pipeline().onPause(null);
            }
        }
        engine.release();
    }

    /**
     * A 60-second timeout fails the test instead of letting it hang.
     */
    @Test(timeout = 60000)
    public void secondHubOnTheSharedResourceTakesTheActiveStateOver() {
        TestHub first = hub("first", null);
        startScreen(first);
        assertTrue("the first hub of a screen is activated by its lifecycle", first.isActive());

        // The second hub gets the first hub's resource, so the two share one engine and one active
        // state.
        TestHub second = hub("second", first.getHubCommonResource());
        assertSame("hubs of one screen share the engine", first.getHubCommonResource().getEngine(),
                second.getHubCommonResource().getEngine());
        startScreen(second);
        assertFalse("a hub added beside an active one is not activated by its lifecycle", second.isActive());

        // active() returns true when it makes the hub active.
        assertTrue(second.active());
        assertTrue(second.isActive());
        assertFalse("activating a hub deactivates the one that was active", first.isActive());
        assertFalse("a hub already active is not activated twice", second.active());

        // deactivate() returns true when it turns an active hub off, and false when the hub is
        // already off.
        assertTrue(second.deactivate());
        assertFalse(second.isActive());
        assertFalse("a hub already inactive is not deactivated twice", second.deactivate());
    }
}
