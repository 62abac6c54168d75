/*
 * Checks EESegmentComponent. updateRequireData, given an MTEEDataRequire, turns segment or CG
 * style detection on or off. The configure*Option methods write the detector's option bits and
 * modes. Detected results are stored, and updateNativeData hands them to the engine as one
 * MTEETextureData with "TextureData#n" and "AffineTransformMatrix#n" entries. The order in the
 * tests is detect, then updateNativeData, then afterRender, which clears the per-frame texture
 * entries and releases an upload texture the component holds.
 */
package com.renvozo.library.media.camera.render.ee.component;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorFrameData;
import com.renvozo.library.media.camera.render.ee.data.MTNativeDataFactory;
import com.renvozo.mtee.MTEEInterface;
import com.renvozo.mtee.MTEEManager;
import com.renvozo.mtee.data.MTEETextureData;
import com.renvozo.mtee.query.MTEEDataRequire;
import com.renvozo.mtlab.MTAiInterface.MTCgStyleModule.MTCgStyle;
import com.renvozo.mtlab.MTAiInterface.MTCgStyleModule.MTCgStyleOption;
import com.renvozo.mtlab.MTAiInterface.MTCgStyleModule.MTCgStyleResult;
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegment;
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentOption;
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentResult;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AI segmentation to effects: the masks the engine asks for are detected and handed to it as textures. */
@RunWith(RobolectricTestRunner.class)
public class EESegmentComponentTest {
    private MTEEInterface engine;
    private EESegmentComponent component;

    @Before
    public void setUp() {
        engine = MTEEManager.getInstance().createInterface(0);
        component = new EESegmentComponent(new MTNativeDataFactory());
        component.setInterface(engine);
    }

    /**
     * Returns the first texture data the engine holds, or null when there is none.
     */
    private MTEETextureData texturesOfEngine() {
        for (Object data : engine.getNativeData()) {
            if (data instanceof MTEETextureData) {
                return (MTEETextureData) data;
            }
        }
        return null;
    }

    /**
     * A GPU mask with the given texture id and a fixed 64x48 size.
     */
    private static MTSegment mask(int texture) {
        MTSegment segment = new MTSegment();
        segment.textureID = texture;
        segment.textureWidth = 64;
        segment.textureHeight = 48;
        return segment;
    }

    @Test
    public void aHairMaskTheEngineAsksForReachesItAsAHairTexture() {
        MTEEDataRequire require = new MTEEDataRequire();
        require.requireHairMask = true;
        component.updateRequireData(require);
        MTSegmentOption option = new MTSegmentOption();
        component.configureSegmentOption(option, new MTCameraDetectorFrameData());
        assertTrue(component.isSegmentEnabled());
        // A hair mask alone yields option 4.
        assertEquals(4L, option.option);

        MTSegmentResult result = new MTSegmentResult();
        result.hairSegment = mask(7);
        component.onSegmentDetected(result);
        component.updateNativeData();

        // The leading 3 is the value the component puts first for a hair texture; the remaining
        // values are the mask's texture id, width and height.
        assertArrayEquals(new Object[]{3, 7, 64, 48}, texturesOfEngine().get("TextureData#0"));
        component.afterRender();
        // After the render, the per-frame entry is gone.
        assertNull(texturesOfEngine().get("TextureData#0"));
    }

    @Test
    public void skyIsAskedForBesideTheSingleSegmentsAndCameraSkinTakesTheRealtimeMode() {
        MTEEDataRequire require = new MTEEDataRequire();
        require.requireBodyMask = true;
        require.requireSkyMask = true;
        require.requireSkinMask = true;
        require.requireSkinMaskAdditionCPU = true;
        component.updateRequireData(require);
        MTSegmentOption option = new MTSegmentOption();
        component.configureSegmentOption(option, new MTCameraDetectorFrameData());
        // Three mask requirements together give three bits, 0x1 | 0x8 | 0x10 = 0x19.
        assertEquals(0x1L | 0x8L | 0x10L, option.option);
        // For a camera frame, the skin mask with the CPU addition takes mode 7 and asks for CPU
        // data.
        assertEquals(Integer.valueOf(7), option.getMode(MTSegmentOption.MTSegmentModuleMode.MTSegmentModuleMode_SKIN));
        assertTrue(option.isRTNeedCpuDataArray(MTSegmentOption.MTSegmentModuleMode.MTSegmentModuleMode_SKIN));
    }

    @Test
    public void aCgImageGoesInWithItsPlacementOnlyWhenTheMatrixIs3x3() {
        MTEEDataRequire require = new MTEEDataRequire();
        require.requireCG = true;
        component.updateRequireData(require);
        assertTrue(component.isCgStyleEnabled());
        MTCgStyleOption option = new MTCgStyleOption();
        component.configureCgStyleOption(option, new MTCameraDetectorFrameData());
        // CG style alone yields option 2.
        assertEquals(2L, option.option);

        MTCgStyleResult result = new MTCgStyleResult();
        result.cgImage = new MTCgStyle();
        result.cgImage.textureID = 9;
        // A 3x3 matrix is expanded to 4x4 row by row: each row of three gains a trailing 0 (1,2,3
        // becomes 1,2,3,0), and the last row is 0,0,0,1.
        result.cgMatrix = new float[]{1, 2, 3, 4, 5, 6, 7, 8, 9};
        component.onCgStyleDetected(result);
        // The same result object is reused with a 4-value matrix; entry #0 must keep the 3x3
        // matrix from the first call, and entry #1 gets a texture but no matrix.
        result.cgMatrix = new float[]{1, 0, 0, 1};
        component.onCgStyleDetected(result);
        component.updateNativeData();

        MTEETextureData textures = texturesOfEngine();
        assertArrayEquals(new float[]{1, 2, 3, 0, 4, 5, 6, 0, 7, 8, 9, 0, 0, 0, 0, 1},
                (float[]) textures.get("AffineTransformMatrix#0")[0], 0f);
        assertNotNull(textures.get("TextureData#1"));
        assertNull(textures.get("AffineTransformMatrix#1"));

        // An empty requirement turns CG style off again.
        component.updateRequireData(new MTEEDataRequire());
        assertFalse(component.isCgStyleEnabled());
    }

    @Test
    public void theTextureACpuOnlyBodyMaskOfACameraFrameIsUploadedIntoIsReleasedAfterTheRender() throws Exception {
        MTEEDataRequire require = new MTEEDataRequire();
        require.requireBodyMask = true;
        require.requireBodyMaskAdditionGPU = true;
        component.updateRequireData(require);
        MTSegmentResult result = new MTSegmentResult();
        result.halfBodySegment = new MTSegment();
        // An 8x4 grey mask in a 32-byte direct buffer, one byte per pixel, with no GPU texture.
        result.halfBodySegment.mask = MTAiEngineImage.createImageFromFormatByteBuffer(8, 4,
                java.nio.ByteBuffer.allocateDirect(32), MTAiEngineImage.PIXEL_FORMAT_GRAY, 1, 8);
        // Reads the private field halfBodyTexture by name, so renaming that field breaks this
        // test.
        java.lang.reflect.Field held = EESegmentComponent.class.getDeclaredField("halfBodyTexture");
        held.setAccessible(true);

        component.onSegmentDetected(result);
        // Uploading the CPU-only mask leaves a texture held in the field until afterRender
        // releases it.
        assertNotNull("the upload texture is held for release", held.get(component));
        component.afterRender();
        assertNull(held.get(component));
    }
}
