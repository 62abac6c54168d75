/*
 * These tests drive the face metering strategy by calling its callbacks directly. A uniform-luma
 * frame goes in through onTextureCallback, face results go in through onFaceDetected, and every
 * call the strategy makes on the focus manager is recorded in `triggered`. Brightness comes from a
 * test lambda that averages luma over the face rect, so the frame's fill value decides dark or in
 * range. A frame is handed in before the faces because a face seen before any frame is not
 * metered. The count of consecutive face results decides when metering fires, as the first test
 * traces.
 */
package com.renvozo.library.media.camera.camera3a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.RectF;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.camera3a.strategy.ManualFaceFocusExposureV1;
import com.renvozo.library.media.camera.component.focusmanager.MTCameraFocusManager;
import com.renvozo.library.media.camera.initializer.MTCameraInitializer;
import com.renvozo.library.media.camera.nodes.NodesServer;
import com.renvozo.library.media.renderarch.arch.data.frame.EffectFrameData;
import com.renvozo.library.media.renderarch.arch.data.frame.MTYuvData;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFace;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Face metering: a face held still for the stable frame count is metered when its brightness,
 * measured on the frame's YUV, is out of the normal range.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualFaceFocusExposureTest {
    /**
     * With a square frame, swapping width and height for the 90° rotation would give the same
     * pixel indices in meanLuma.
     */
    private static final int W = 64;
    private static final int H = 64;

    /**
     * Each entry holds the focus option type, x, y, width and height of one request. The three
     * boolean flags are dropped.
     */
    private final List<int[]> triggered = new ArrayList<>();
    /**
     * Overriding triggerFocusExposure means no request reaches a camera. Returning true reports
     * every request as accepted.
     */
    private final MTCameraFocusManager focusManager = new MTCameraFocusManager() {
        @Override
        public boolean triggerFocusExposure(int focusOptType, int x, int y, int width, int height,
                                            boolean focus, boolean metering, boolean enabled) {
            triggered.add(new int[]{focusOptType, x, y, width, height});
            return true;
        }
    };
    /** Mean luma over the face rect (normalised to the frame). */
    private final BaseFocusExposure.FaceBrightnessCalculator meanLuma = (data, width, height, stride, rect) -> {
        int l = (int) (rect.left * width), t = (int) (rect.top * height);
        int r = (int) (rect.right * width), b = (int) (rect.bottom * height);
        long sum = 0;
        for (int y = t; y < b; y++) {
            for (int x = l; x < r; x++) {
                // Masking with 0xff reads the signed byte as 0–255, so a fill of 250, stored as
                // byte -6, counts as 250. Rows are addressed with the stride, not the width.
                sum += data[y * stride + x] & 0xff;
            }
        }
        // Math.max(1, …) keeps an empty or inverted rect from dividing by zero; such a rect yields
        // 0.
        return (int) (sum / Math.max(1, (r - l) * (b - t)));
    };
    private ManualFaceFocusExposure strategy;
    private MTCamera camera;

    /**
     * The initializer runs before the camera is built. The nodes server is assigned on the builder
     * before build(). The strategy gets the camera and a full 1080×1920 valid rect before any
     * frame or face arrives.
     */
    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MTCameraInitializer.INSTANCE.init(activity, false);
        MTCamera.Builder builder = new MTCamera.Builder(activity);
        builder.nodesServer = new NodesServer.Builder().build(0, "face-metering");
        strategy = new ManualFaceFocusExposure(focusManager, meanLuma);
        camera = builder.build();
        strategy.attachCamera(camera, null);
        strategy.onValidRectChange(new RectF(0, 0, 1080, 1920), true, new Rect(0, 0, 1080, 1920),
                true, new Rect(0, 0, 1080, 1920));
    }

    /** A frame whose luma is `luma` everywhere, as the render thread hands it to the GL-status nodes. */
    private void frame(int luma) {
        strategy.onTextureCallback(frameData(luma));
    }

    /**
     * Every byte of the 64×64 YUV 4:2:0 buffer is filled, chroma too, so the luma plane is
     * uniform. Rotation is set to 90.
     */
    private static EffectFrameData frameData(int luma) {
        MTYuvData yuv = new MTYuvData();
        yuv.data = new byte[W * H * 3 / 2];
        Arrays.fill(yuv.data, (byte) luma);
        yuv.width = W;
        yuv.height = H;
        EffectFrameData data = new EffectFrameData();
        data.rotation = 90;
        data.yuvData = yuv;
        return data;
    }

    /** The AI engine's result with count faces at the same place (normalised bounds), as the face receivers get it. */
    private static MTFaceResult faces(int count) {
        // All faces share the same bounds, so the count is the only thing that varies between
        // results.
        MTFaceResult result = new MTFaceResult();
        result.faces = new MTFace[count];
        for (int i = 0; i < count; i++) {
            result.faces[i] = new MTFace();
            result.faces[i].faceBounds = new RectF(0.25f, 0.25f, 0.75f, 0.75f);
        }
        return result;
    }

    /**
     * holdFace(n) first sends a zero-face result and then n − 1 one-face results, so each spell
     * starts from no face. holdFace(25) gives 24 face results in a row.
     */
    private void holdFace(int frames) {
        strategy.onFaceDetected(faces(0));
        moreFace(frames - 1);
    }

    private void moreFace(int frames) {
        for (int i = 0; i < frames; i++) {
            strategy.onFaceDetected(faces(1));
        }
    }

    /**
     * 24 consecutive face results record nothing. The 25th records exactly one request. Ten more
     * results at the same place add none.
     */
    @Test
    public void aDarkFaceHeldStillIsMeteredOnceItIsStable() {
        frame(20);
        holdFace(25);
        assertTrue("not yet stable for the threshold of frames", triggered.isEmpty());
        moreFace(1);
        assertEquals(1, triggered.size());
        // Index 0 of the recorded entry is the focus option type.
        assertEquals("face focus/metering", 4, triggered.get(0)[0]);
        moreFace(10);
        assertEquals("metered once per stable spell", 1, triggered.size());
    }

    @Test
    public void aFaceMovingAwayAfterItWasMeteredIsReported() {
        // The counter lives in a one-element array so the lambda can increment it.
        int[] moves = {0};
        strategy.setFaceMoveListener(() -> moves[0]++);
        frame(20);
        holdFace(26);
        assertEquals(1, triggered.size());
        MTFaceResult moved = faces(1);
        // Offsetting by 0.3 moves the bounds to 0.55–1.05 horizontally, past the right edge of the
        // frame.
        moved.faces[0].faceBounds.offset(0.3f, 0);
        strategy.onFaceDetected(moved);
        assertEquals(1, moves[0]);
    }

    @Test
    public void aFaceMovingAwayAfterATouchIsMeteredAgainByV1() {
        // This calculator returns the first luma byte, which is 20 for this uniform frame,
        // whatever the rect. The V1 instance needs its own attach and valid rect because it is
        // separate from `strategy`.
        ManualFaceFocusExposureV1 v1 = new ManualFaceFocusExposureV1(focusManager,
                (data, width, height, stride, rect) -> data[0] & 0xff);
        v1.setFaceMoveListener(() -> { });
        v1.attachCamera(camera, null);
        v1.onValidRectChange(new RectF(0, 0, 1080, 1920), true, new Rect(0, 0, 1080, 1920),
                true, new Rect(0, 0, 1080, 1920));
        v1.onTextureCallback(frameData(20));
        v1.onFaceDetected(faces(1));
        // The touch lands at the centre of the 1080×1920 rect with a 100×100 area. Afterwards, 30
        // results with the face moved right by 0.3 leave exactly one recorded request in total.
        v1.triggerTouchFocus(540, 960, new Rect(0, 0, 1080, 1920), 100, 100, true, true,
                MTCamera.FocusOptType.TOUCH);
        MTFaceResult moved = faces(1);
        moved.faces[0].faceBounds.offset(0.3f, 0);
        for (int i = 0; i < 30; i++) {
            v1.onFaceDetected(moved);
        }
        assertEquals("the dark face is metered again where it went", 1, triggered.size());
    }

    @Test
    public void aFaceBeforeAnyFrameIsNotMetered() {
        ManualFaceFocusExposureV1 v1 = new ManualFaceFocusExposureV1(focusManager, meanLuma);
        // This instance is never attached and never receives a frame. The pixel rect 16–48 is the
        // normalised 0.25–0.75 rect on a 64×64 frame.
        v1.onFaceDetected(1, new RectF(0.25f, 0.25f, 0.75f, 0.75f), new RectF(16, 16, 48, 48));
        assertTrue(triggered.isEmpty());
    }

    @Test
    public void aWellLitFaceOrAMeteredAreaOrTwoFacesAreLeftAlone() {
        // The three phases share one strategy and one `triggered` list, so each assertion also
        // covers the phases before it. A mean luma of 120 meters nothing.
        frame(120);
        holdFace(30);
        assertTrue("brightness within range", triggered.isEmpty());

        frame(250);
        // A metering area is set before the face spell on the bright frame of 250.
        strategy.onMeteringAreasSet(Arrays.asList(new com.renvozo.library.media.camera.common.Area(1000, new Rect(0, 0, 10, 10))));
        holdFace(30);
        assertTrue("the user's metering area stands", triggered.isEmpty());

        // Passing null clears the areas. The frame of 250 is still the latest, and two faces per
        // result record nothing over 30 results.
        strategy.onMeteringAreasSet(null);
        for (int i = 0; i < 30; i++) {
            strategy.onFaceDetected(faces(2));
        }
        assertTrue("several faces are not metered", triggered.isEmpty());
    }
}
