/*
 * These tests check that MTAiEngineManager runs detection only for modules whose option enables
 * them, and hands the result to the face detector's listeners. The manager is built after
 * GlobalResource has the application context. Options are applied per detector name and are
 * checked against the detector's module. Frames are blank direct buffers with 4 bytes per pixel.
 * The last test shows that an option object is read again at each detect, so changing its field
 * after applying it changes the next pass.
 */
package com.renvozo.library.media.camera.detector.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.renvozo.library.media.camera.detector.core.camera.detector.MTCameraDetectorComponentFactoryReflectImpl;
import com.renvozo.library.media.camera.initializer.util.GlobalResource;
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceOption;
import com.renvozo.mtlab.MTAiInterface.MTSkinModule.MTSkinOption;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineFrame;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MTAiEngineManagerTest {
    private MTAiEngineManager manager;

    @Before
    public void setUp() {
        // The context is set before the manager is built.
        GlobalResource.Companion.getInstance().setContext(RuntimeEnvironment.getApplication());
        manager = new MTAiEngineManager.Builder(0).setName("test").build();
    }

    /**
     * The buffer is width × height × 4 zero bytes with a row stride of width × 4, so a 64×48 frame
     * is 12288 bytes.
     */
    private static MTAiEngineFrame frame(int width, int height) {
        MTAiEngineFrame frame = new MTAiEngineFrame();
        frame.colorImage = MTAiEngineImage.createImageFromFormatByteBuffer(width, height,
                ByteBuffer.allocateDirect(width * height * 4), 1, 1, width * 4);
        return frame;
    }

    /** Job: detection runs per frame and the face result reaches the face detector's listeners. */
    @Test
    public void detectHandsTheFaceResultOfTheFrameToTheFaceDetector() {
        // Only the face module is enabled, and the listener is attached before detect runs.
        MTFaceOption option = new MTFaceOption();
        option.option = MTFaceOption.MT_FACE_ENABLE_FACE;
        assertTrue(manager.applyDetectorOption(MTCameraDetectorComponentFactoryReflectImpl.FACE, option));
        final List<MTAiEngineResult> received = new ArrayList<>();
        manager.getDetector(MTCameraDetectorComponentFactoryReflectImpl.FACE)
                .addResultListener((detector, result) -> received.add(result));

        MTAiEngineResult result = manager.detect(frame(64, 48), true, null);

        assertNotNull(result);
        // The result reports the frame's own size.
        assertEquals(64, result.width);
        assertEquals(48, result.height);
        assertNotNull(result.faceResult);
        // The blank frame yields a face result with no faces, and no skin result because skin was
        // never enabled.
        assertEquals(0, result.faceResult.faces.length);
        assertNull(result.skinResult);
        assertEquals(1, received.size());
        // The listener receives the same object that detect returns.
        assertSame(result, received.get(0));
    }

    @Test
    public void nothingIsDetectedWhileNoDetectorAsksForIt() {
        // Before any option, detect returns null. A skin option of 0 enables nothing, so the
        // result is still null.
        assertNull(manager.detect(frame(16, 16), true, null));
        MTSkinOption skin = new MTSkinOption();
        skin.option = 0;
        manager.applyDetectorOption(MTCameraDetectorComponentFactoryReflectImpl.SKIN, skin);
        assertNull(manager.detect(frame(16, 16), true, null));
    }

    @Test
    public void anOptionOfAnotherModuleIsRefused() {
        MTSkinOption skin = new MTSkinOption();
        skin.option = 1;
        // A skin option is refused by the face detector, and an unknown detector name is refused
        // too.
        assertFalse(manager.applyDetectorOption(MTCameraDetectorComponentFactoryReflectImpl.FACE, skin));
        assertFalse(manager.applyDetectorOption("no-such-detector", skin));
    }

    @Test
    public void aModuleSwitchedOffIsLeftOutOfTheNextPass() {
        MTFaceOption face = new MTFaceOption();
        face.option = 1;
        MTSkinOption skin = new MTSkinOption();
        skin.option = 1;
        // Both modules are enabled, so the first pass carries both results.
        manager.applyDetectorOption(MTCameraDetectorComponentFactoryReflectImpl.FACE, face);
        manager.applyDetectorOption(MTCameraDetectorComponentFactoryReflectImpl.SKIN, skin);
        MTAiEngineResult both = manager.detect(frame(8, 8), true, null);
        assertNotNull(both.faceResult);
        assertNotNull(both.skinResult);

        // The option is changed after being applied and is not applied again. The next pass leaves
        // skin out, which shows the manager reads the option object at detect time.
        skin.option = 0;
        MTAiEngineResult faceOnly = manager.detect(frame(8, 8), true, null);
        assertNotNull(faceOnly.faceResult);
        assertNull(faceOnly.skinResult);
    }
}
