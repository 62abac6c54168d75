/*
 * Checks how MTCacheDataUpdateManager reuses a cached detector result when a new one arrives. The
 * constructor's boolean decides whether option flags are compared. With false, a part the cache
 * has and the new result lacks is copied over together with its option entry. With true, a cached
 * part detected with different flags is dropped, except for face results, where parts are merged
 * and the flags are ORed. The last test checks how hasCachedOption and modifyOption strip a
 * request down to the bits the cache does not already cover.
 */
package com.renvozo.library.media.camera.detector.core.camera.detector.cachData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorResult;
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFace;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceOption;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentResult;
import com.renvozo.mtlab.MTAiInterface.MTSkinModule.MTSkinResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reusing cached AI results for a picture: which parts are carried over and which options are asked again. */
@RunWith(RobolectricTestRunner.class)
public class MTCacheDataUpdateManagerTest {

    /**
     * Each result starts with an empty engine result, so a test only sets the parts it cares
     * about.
     */
    private static MTCameraDetectorResult result() {
        MTCameraDetectorResult r = new MTCameraDetectorResult();
        r.aiEngineResult = new MTAiEngineResult();
        return r;
    }

    @Test
    public void aCachedPartTheNewResultLacksIsCarriedOver() {
        MTCameraDetectorResult cache = result();
        cache.aiEngineResult.segmentResult = new MTSegmentResult();
        // The option entry for the cached part's type is expected to travel with the part into the
        // combined result.
        cache.detectorTypeOptions.put(2, 1L);
        MTCameraDetectorResult update = result();

        // combineResult fills in the update object and returns that same object, not a new one.
        MTCameraDetectorResult combined = new MTCacheDataUpdateManager("t", false).combineResult(cache, update);

        assertSame(update, combined);
        assertSame(cache.aiEngineResult.segmentResult, combined.aiEngineResult.segmentResult);
        assertEquals(1L, combined.detectorTypeOptions.get(2));
    }

    @Test
    public void withOptionsRespectedAPartDetectedWithOtherFlagsIsNotReused() {
        MTCameraDetectorResult cache = result();
        cache.aiEngineResult.skinResult = new MTSkinResult();
        // Cached flags 0b01 and new flags 0b10 for the same type do not match, so with the boolean
        // set to true the cached skin part is not used.
        cache.detectorTypeOptions.put(3, 0b01L);
        MTCameraDetectorResult update = result();
        update.detectorTypeOptions.put(3, 0b10L);

        MTCameraDetectorResult combined = new MTCacheDataUpdateManager("t", true).combineResult(cache, update);

        assertNull(combined.aiEngineResult.skinResult);
        // The new result keeps its own flags rather than taking the cache's.
        assertEquals(0b10L, combined.detectorTypeOptions.get(3));
    }

    @Test
    public void faceResultsOfDifferentFlagsAreCombined() {
        MTCameraDetectorResult cache = result();
        cache.aiEngineResult.faceResult = new MTFaceResult();
        cache.aiEngineResult.faceResult.faces = new MTFace[]{new MTFace()};
        cache.aiEngineResult.faceResult.trglListData = new float[]{1f};
        cache.detectorTypeOptions.put(1, 0b01L);
        MTCameraDetectorResult update = result();
        update.aiEngineResult.faceResult = new MTFaceResult();
        update.aiEngineResult.faceResult.faces = new MTFace[]{new MTFace()};
        update.detectorTypeOptions.put(1, 0b10L);

        MTCameraDetectorResult combined = new MTCacheDataUpdateManager("t", true).combineResult(cache, update);

        // The cache's triangle data survives even though the new face result does not carry it.
        assertSame(cache.aiEngineResult.faceResult.trglListData, combined.aiEngineResult.faceResult.trglListData);
        // The flags are combined: 0b01 | 0b10 = 0b11.
        assertEquals(0b11L, combined.detectorTypeOptions.get(1));
    }

    @Test
    public void aRequestCoveredByTheCacheIsNotDetectedAgain() {
        MTCameraDetectorResult cache = result();
        cache.aiEngineResult.faceResult = new MTFaceResult();
        cache.detectorTypeOptions.put(1, 0b11L);
        MTCacheDataUpdateManager manager = new MTCacheDataUpdateManager("t", false);
        MTFaceOption option = new MTFaceOption();
        option.option = 0b01L;

        // The request 0b01 falls inside the cached 0b11, so the cache covers it.
        assertTrue(manager.hasCachedOption(cache, option));
        manager.modifyOption(cache, option);
        // modifyOption clears the covered bits: 0b01 with 0b11 removed is 0, so nothing is left to
        // detect.
        assertEquals(0L, option.option);

        MTFaceOption more = new MTFaceOption();
        more.option = 0b100L;
        // 0b100 has a bit the cached 0b11 lacks, so the cache does not cover this request.
        assertFalse(manager.hasCachedOption(cache, more));
    }
}
