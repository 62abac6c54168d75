/*
 * Checks ImageStateController on a NodesServer alongside a recording observer, with the
 * controller's hub callback writing into the same list as the observer. The order of the entries
 * in that list therefore shows that the hub hears a result before the observers do. setUp feeds
 * one input image, and the later results are reported against it. One test follows a successful
 * bitmap result through the pending count and the state. The other follows error results while the
 * pipeline is active and after it goes inactive.
 */
package com.renvozo.library.media.camera.hub.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.camera.nodes.observer.HubNodesImageProcessObservers;
import com.renvozo.library.media.renderarch.arch.DetectData;
import com.renvozo.library.media.renderarch.image.input.data.MTImageInputData;
import com.renvozo.library.media.renderarch.image.output.data.MTImageBitmapOutputData;
import com.renvozo.library.media.renderarch.image.output.data.MTImageFboOutputData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Still images: the image hub's state controller counts pending images and hands each result on. */
@RunWith(RobolectricTestRunner.class)
public class ImageStateControllerTest {
    /**
     * Shared by the hub callback and the observer; the tests assert on the position of each entry.
     */
    private final List<Object> seen = new ArrayList<>();
    private ImageStateController controller;
    private MTImageInputData input;

    @Before
    public void setUp() {
        controller = new ImageStateController();
        NodesServer server = new NodesServer.Builder().build(1, "image");
        server.addNodes(controller);
        server.addNodes(new Observer());
        // The cast gives the lambda its target type, ImageHub.DetectDataCallback.
        controller.callback = (ImageHub.DetectDataCallback) data -> seen.add(data);
        input = new MTImageInputData(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), false);
        // This becomes the last input the controller knows of; the observer receives it even when
        // a result arrives with a null input.
        controller.onImageInputDataUpdate(input);
    }

    @Test
    public void aProcessedBitmapGoesToTheHubAndItsObserversAgainstTheLastInput() {
        // Activates the pipeline and then sets one pending image and state 1, so the single result
        // below should bring both back to 0.
        controller.onPipelineActive("image", 0);
        controller.pendingCount.set(1);
        controller.switchState(1);
        DetectData data = new DetectData("faces");
        MTImageBitmapOutputData out = new MTImageBitmapOutputData(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The input argument is null, but seen.get(1) must be the input from setUp, so the
        // controller reports results against its last recorded input.
        controller.onImageProcessed(null, out, data);
        assertEquals(0, controller.pendingCount.get());
        assertEquals(0, controller.state);
        // The detect data reaches the hub callback first (index 0), then the observer records
        // input and output (indices 1 and 2).
        assertSame(data, seen.get(0));
        assertSame(input, seen.get(1));
        assertSame(out, seen.get(2));
    }

    @Test
    public void anExtraResultClampsTheCountAtZeroAndAnInactivePipelineKeepsIt() {
        controller.onPipelineActive("image", 0);
        // Nothing has been made pending, so this extra error result must leave the count at zero
        // rather than drive it negative.
        controller.onImageProcessedError(input, "1", "failed");
        assertEquals(0, controller.pendingCount.get());
        // Once the pipeline is inactive, a further error must leave both the pending count of 2
        // and the state of 1 untouched.
        controller.onPipelineInactive("image", 0);
        controller.pendingCount.set(2);
        controller.switchState(1);
        controller.onImageProcessedError(input, "1", "failed");
        assertEquals(2, controller.pendingCount.get());
        assertEquals(1, controller.state);
    }

    /**
     * Records the input and output for both result overloads; an error records only its code,
     * which no assertion here reads.
     */
    private class Observer implements HubNodesImageProcessObservers {
        @Override
        public void bindServer(NodesServer nodesServer) {
        }

        @Override
        public void onImageProcessed(MTImageInputData inputData, MTImageFboOutputData outputData) {
            seen.add(inputData);
            seen.add(outputData);
        }

        @Override
        public void onImageProcessed(MTImageInputData inputData, MTImageBitmapOutputData outputData) {
            seen.add(inputData);
            seen.add(outputData);
        }

        @Override
        public void onImageProcessedError(MTImageInputData inputData, String errorCode, String errorMsg) {
            seen.add(errorCode);
        }
    }
}
