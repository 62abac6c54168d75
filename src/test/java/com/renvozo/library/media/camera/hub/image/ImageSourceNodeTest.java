/*
 * Checks that a bitmap frame sent through ImageSourceNode and then ImageOutputProcessor comes back
 * with the same bitmap, and that it carries RGBA or YUV pixel buffers only when a node on the
 * hub's NodesServer asks for them. The run helper registers the asking nodes first, binds the
 * source to that server and then feeds the source's output straight into the output processor. The
 * assertions compare buffer sizes against the bitmap scaled to half its width and height.
 */
package com.renvozo.library.media.camera.hub.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.renderarch.pipeline.framedata.MTPLFrameData;
import com.renvozo.library.media.renderarch.pipeline.framedata.image.MTImageFrame;
import com.renvozo.library.media.renderarch.pipeline.nodes.observers.PLNodesProcessRequireExtraDataObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Still images: a bitmap frame through the image pipeline's source and output stages. */
@RunWith(RobolectricTestRunner.class)
public class ImageSourceNodeTest {

    /** A node of the hub asking the source for the frame's pixels (as the detector does). */
    private static class PixelsWanted implements PLNodesProcessRequireExtraDataObserver {
        /**
         * Fixed answers the source reads when it asks the node which pixel formats it needs.
         */
        final boolean rgba;
        final boolean yuv;

        PixelsWanted(boolean rgba, boolean yuv) {
            this.rgba = rgba;
            this.yuv = yuv;
        }

        @Override
        public boolean requireRgbaData() {
            return rgba;
        }

        @Override
        public boolean requireYuvData() {
            return yuv;
        }

        @Override
        public void bindServer(NodesServer nodesServer) {
        }
    }

    /**
     * Builds a fresh server per call, so each test sees only the nodes it passes in. The nodes are
     * added before the source is bound to the server, which is the order this helper keeps.
     */
    private static MTPLFrameData run(Bitmap bitmap, PixelsWanted... nodes) {
        NodesServer server = new NodesServer.Builder().build(1, "image");
        for (PixelsWanted node : nodes) {
            server.addNodes(node);
        }
        ImageSourceNode source = new ImageSourceNode();
        source.setProcessorNodesServer(server);
        MTPLFrameData frame = new MTPLFrameData(new MTImageFrame(bitmap));
        return new ImageOutputProcessor().process(source.process(frame));
    }

    @Test
    public void aBitmapComesOutWithThePixelsItsDetectorAsksForAtThumbSize() {
        // With a 2048x1024 input the expected buffers are 1024x512. The RGBA buffer then holds
        // 1024*512*4 = 2,097,152 bytes.
        Bitmap bitmap = Bitmap.createBitmap(2048, 1024, Bitmap.Config.ARGB_8888);
        // One node wants only RGBA and the other only YUV, yet both buffers must come out, so the
        // requests of all nodes are combined.
        MTPLFrameData out = run(bitmap, new PixelsWanted(true, false), new PixelsWanted(false, true));

        assertSame(bitmap, out.getOutputImage().getBitmap());
        assertEquals(1024, out.rgbaData.width);
        assertEquals(512, out.rgbaData.height);
        assertEquals(1024 * 512 * 4, out.rgbaData.data.capacity());
        assertTrue(out.yuvData.hasData);
        assertEquals(1024, out.yuvData.width);
        // A YUV length of 1.5 times the pixel count (786,432 bytes here) fits a full luma plane
        // plus two quarter-size chroma planes; the check multiplies by 2/3 to get back 1024*512.
        assertEquals(1024 * 512, out.yuvData.data.length * 2 / 3);
    }

    @Test
    public void withoutANodeAskingNoPixelsAreLoaded() {
        // A node that asks for neither format leaves the RGBA data null and the YUV flag false,
        // while the bitmap still passes through unchanged.
        Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        MTPLFrameData out = run(bitmap, new PixelsWanted(false, false));
        assertNull(out.rgbaData.data);
        assertFalse(out.yuvData.hasData);
        assertSame(bitmap, out.getOutputImage().getBitmap());
    }
}
