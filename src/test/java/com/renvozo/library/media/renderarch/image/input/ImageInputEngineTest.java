/*
 * Runs an ImageInputEngine on a prepared EglEngineThreadProvider and collects every
 * StageDataContainer its frame flow listener receives. One test sets an 8x6 red bitmap, requests a
 * render, and checks the single sent frame's input type, texture size and framebuffer. It also
 * checks the frame's RGBA pixels against the bitmap's own copy. The other test requests a render
 * with no image and expects nothing to be sent. waitForEngine lets queued engine work finish
 * before the checks, and tearDown releases whichever engine a test made.
 */
package com.renvozo.library.media.renderarch.image.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.renvozo.library.media.renderarch.arch.AbsRenderPartner;
import com.renvozo.library.media.renderarch.arch.data.frame.MTRgbaData;
import com.renvozo.library.media.renderarch.arch.data.frame.innerstream.InputStageData;
import com.renvozo.library.media.renderarch.arch.data.frame.innerstream.StageDataContainer;
import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineThreadProvider;
import com.renvozo.library.media.renderarch.image.input.data.MTImageInputData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Still-image input: a bitmap set on the image input comes out as a packaged frame with its pixels for detection. */
@RunWith(RobolectricTestRunner.class)
public class ImageInputEngineTest {
    private EglEngineThreadProvider engine;

    @After
    public void tearDown() {
        if (engine != null) {
            engine.release();
        }
    }

    @Test
    public void aBitmapIsPackagedWithItsSizeAndPixels() throws Exception {
        engine = new EglEngineThreadProvider("image-input-test");
        engine.prepare(null);
        ImageInputEngine input = new ImageInputEngine(engine, 1, 1);
        // Copy-on-write because onFrameSent may run on the engine thread while the test thread
        // reads the list.
        List<StageDataContainer> sent = new CopyOnWriteArrayList<>();
        input.addFrameFlowListener(new AbsRenderPartner.FrameFlowListener() {
            @Override
            public void onFrameSent(int type, StageDataContainer data) {
                sent.add(data);
            }
        });
        input.prepare();
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        input.setInputData(new MTImageInputData(bitmap, false), false);
        // The render may run later on the engine thread; the checks wait for it through
        // waitForEngine.
        input.requestRender();
        waitForEngine();

        assertEquals(1, sent.size());
        InputStageData data = sent.get(0).inputData;
        assertEquals("image", data.inputType);
        assertEquals(8, data.textureData.textureSize.width);
        assertEquals(6, data.textureData.textureSize.height);
        assertNotNull(sent.get(0).fbo);
        MTRgbaData rgba = data.detectData.rgbaData;
        assertEquals(8, rgba.width);
        // 8 by 6 pixels at 4 bytes each for ARGB_8888 is 192 bytes. copyPixelsToBuffer fills the
        // buffer in the bitmap's own byte layout, so the comparison does not depend on channel
        // order.
        java.nio.ByteBuffer expected = java.nio.ByteBuffer.allocate(8 * 6 * 4);
        bitmap.copyPixelsToBuffer(expected);
        // Both buffers are rewound because ByteBuffer.equals compares only the bytes between
        // position and limit.
        expected.rewind();
        rgba.data.rewind();
        assertEquals(expected, rgba.data);
        // The RGBA and YUV detection data of one frame share a single id.
        assertEquals(rgba.id, data.detectData.yuvData.id);
    }

    @Test
    public void refreshWithoutAnImageRendersNothing() throws Exception {
        engine = new EglEngineThreadProvider("image-input-test");
        engine.prepare(null);
        ImageInputEngine input = new ImageInputEngine(engine, 1, 1);
        List<StageDataContainer> sent = new CopyOnWriteArrayList<>();
        input.addFrameFlowListener(new AbsRenderPartner.FrameFlowListener() {
            @Override
            public void onFrameSent(int type, StageDataContainer data) {
                sent.add(data);
            }
        });
        input.prepare();
        input.requestRender();
        waitForEngine();
        assertTrue(sent.isEmpty());
    }

    /**
     * Posts a countDown behind the work already queued. If the engine runs posted tasks in order,
     * an open latch means earlier work has ended. It fails if post is refused or 5 s pass.
     */
    private void waitForEngine() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        assertTrue(engine.post(latch::countDown));
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }
}
