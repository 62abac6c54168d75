/*
 * Checks EEFaceComponent against a real engine interface from MTEEManager. A face result handed to
 * onFaceDetected must show up in the engine's native data as an MTEEFaceData whose values are read
 * by string keys such as "FaceCount" and "FaceRect#0". The component must also drop empty or null
 * results while the skip flag is on, and it sets face detection bits on an MTFaceOption only after
 * updateRequireData says the engine needs face data. Finally, refreshNativeData must push the
 * stored face data to a new interface set through setInterface.
 */
package com.renvozo.library.media.camera.render.ee.component;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;

import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorFrameData;
import com.renvozo.library.media.camera.initializer.util.GlobalResource;
import com.renvozo.library.media.camera.render.ee.data.MTNativeDataFactory;
import com.renvozo.mtee.MTEEInterface;
import com.renvozo.mtee.MTEEManager;
import com.renvozo.mtee.data.MTEEFaceData;
import com.renvozo.mtee.query.MTEEDataRequire;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFace;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceOption;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineSize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AI detection to effects: a face result reaches the render engine as its face data. */
@RunWith(RobolectricTestRunner.class)
public class EEFaceComponentTest {
    private MTEEInterface engine;
    private EEFaceComponent component;

    @Before
    public void setUp() {
        engine = MTEEManager.getInstance().createInterface(0);
        component = new EEFaceComponent(new MTNativeDataFactory());
        component.setInterface(engine);
    }

    /**
     * One face with ID 3, bounds from (10, 20) to (110, 220) and two points, on a 640x480 frame.
     */
    private static MTFaceResult oneFace() {
        MTFace face = new MTFace();
        face.ID = 3;
        face.faceBounds = new RectF(10, 20, 110, 220);
        face.facePoints = new PointF[]{new PointF(1, 2), new PointF(3, 4)};
        MTFaceResult result = new MTFaceResult();
        result.faces = new MTFace[]{face};
        result.size = new MTAiEngineSize(640, 480);
        return result;
    }

    /**
     * Returns the first face data the engine holds, or null when none has been handed over.
     */
    private MTEEFaceData faceDataOfEngine() {
        for (Object data : engine.getNativeData()) {
            if (data instanceof MTEEFaceData) {
                return (MTEEFaceData) data;
            }
        }
        return null;
    }

    @Test
    public void aDetectedFaceIsHandedToTheEngine() {
        component.onFaceDetected(oneFace());

        MTEEFaceData data = faceDataOfEngine();
        assertArrayEquals(new Object[]{1}, data.get("FaceCount"));
        assertEquals(3, data.get("FaceID#0")[0]);
        // The rect is stored as x, y, width, height: 110 - 10 = 100 wide and 220 - 20 = 200 high.
        assertArrayEquals(new Object[]{10f, 20f, 100f, 200f}, data.get("FaceRect#0"));
    }

    @Test
    public void emptyResultsAreDroppedWhileSkippingEmptyFaces() {
        // Sets a flag on the process-wide GlobalResource config.
        GlobalResource.Companion.getInstance().getConfig().setSkipEmptyFaceData(true);
        MTFaceResult empty = new MTFaceResult();
        empty.faces = new MTFace[0];
        component.onFaceDetected(empty);
        component.onFaceDetected(null);
        // Neither the empty array nor the null result may produce face data on the engine.
        assertNull(faceDataOfEngine());
    }

    @Test
    public void theEnginesFaceRequirementTurnsFaceDetectionOn() {
        MTFaceOption option = new MTFaceOption();
        component.configureFaceOption(option, new MTCameraDetectorFrameData());
        // Before any requirement arrives, the option stays 0.
        assertEquals(0L, option.option);

        MTEEDataRequire require = new MTEEDataRequire();
        require.requireFaceData = true;
        component.updateRequireData(require);
        component.configureFaceOption(option, new MTCameraDetectorFrameData());

        assertTrue(component.isFaceOptionEnabled());
        // Only the bits in this mask are checked, so the component may set other bits as well.
        assertEquals(0x100000003L, option.option & 0x100000003L);
    }

    @Test
    public void aNewEngineGetsTheFaceDataAgain() {
        component.onFaceDetected(oneFace());
        // A new interface starts without the face data; setInterface followed by refreshNativeData
        // must hand over the face stored earlier.
        MTEEInterface fresh = MTEEManager.getInstance().createInterface(0);
        component.setInterface(fresh);
        component.refreshNativeData();
        boolean found = false;
        for (Object data : fresh.getNativeData()) {
            // Scans every native data item rather than stopping at the first match.
            found |= data instanceof MTEEFaceData;
        }
        assertTrue(found);
    }
}
