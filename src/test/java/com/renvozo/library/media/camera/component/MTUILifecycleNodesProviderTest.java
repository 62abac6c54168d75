/*
 * This test checks how MTUILifecycleNodesProvider relays its container's lifecycle calls to the
 * other nodes on the same NodesServer. A Recorder implements both the public and the internal UI
 * status observer interfaces and appends one tag per callback to a shared list. The list's order
 * is therefore the order of dispatch across both interfaces.
 */
package com.renvozo.library.media.camera.component;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.renvozo.library.media.camera.MTCameraContainer;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesUiStatusObserver;
import com.renvozo.library.media.camera.nodes.observer.NodesUiStatusObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MTUILifecycleNodesProviderTest {

    /**
     * Callbacks append here in the order they are dispatched, so the final equality checks order
     * as well as content.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * One object serves both interfaces, so public and internal steps interleave in a single list.
     * bindServer records nothing.
     */
    private class Recorder implements NodesUiStatusObserver, InternalNodesUiStatusObserver {
        @Override
        public void bindServer(NodesServer nodesServer) {
        }

        @Override
        public void onCreate(MTCameraContainer container, Bundle savedInstanceState) {
            calls.add("create");
        }

        @Override
        public void onInternalCreate(MTCameraContainer container, Bundle savedInstanceState) {
            calls.add("internalCreate");
        }

        @Override
        public void onViewCreated(MTCameraContainer container, Bundle savedInstanceState) {
            calls.add("viewCreated");
        }

        @Override
        public void onResume(MTCameraContainer container) {
            calls.add("resume");
        }

        @Override
        public void onPause(MTCameraContainer container) {
            calls.add("pause");
        }

        @Override
        public void onInternalPause(MTCameraContainer container) {
            calls.add("internalPause");
        }
    }

    @Test
    public void theContainersLifecycleReachesTheNodesInOrder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The container wraps a Robolectric-built activity.
        MTUILifecycleNodesProvider provider = new MTUILifecycleNodesProvider.Builder(new MTCameraContainer(activity)).build();
        NodesServer server = new NodesServer.Builder().build(0, "test");
        // The provider is itself a node on the server, added before the recorder.
        server.addNodes(provider);
        server.addNodes(new Recorder());

        // Three provider calls yield six entries. Create becomes create, internalCreate and
        // viewCreated; resume becomes resume alone; pause becomes pause then internalPause. The
        // Recorder records no internal resume step.
        provider.onCreated(null);
        provider.onResumed();
        provider.onPaused();

        // Public observers hear each step before internal ones; an activity dispatches its
        // view-created step right after create.
        assertEquals(Arrays.asList("create", "internalCreate", "viewCreated", "resume", "pause", "internalPause"),
                calls);
    }
}
