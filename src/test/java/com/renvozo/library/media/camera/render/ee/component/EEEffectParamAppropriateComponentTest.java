/*
 * Checks EEEffectParamAppropriateComponent against a small JSON config written to a temporary
 * file. The config has a gender field and one item, blurDegree, with two age bands: "20" (factor
 * 2.0, offset 0) and "60" (factor 0.5, offset 0.1). onFaceDetected reports the ID of each face it
 * accepts to the change listener. applyFaceParams then rewrites that face's degree as value *
 * factor + offset, using the band its age selected. The tests cover the band choice, filtering by
 * gender, and suppression of repeat reports.
 */
package com.renvozo.library.media.camera.render.ee.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvozo.mtee.params.MTEEEffectParams;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFace;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Effects adapted per face: a face's age picks the adjustment of its beauty degrees. */
@RunWith(RobolectricTestRunner.class)
public class EEEffectParamAppropriateComponentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final EEEffectParamAppropriateComponent component = new EEEffectParamAppropriateComponent();
    private final List<Integer> changed = new ArrayList<>();

    @Before
    public void setUp() {
        // Collects the face IDs the component reports as changed, in order.
        component.setOnConditionChangeListener(changed::add);
    }

    /**
     * The tests pass 3 where any face is adjusted and 2 where only the face with the high
     * femaleScore is reported. init reads the file from the given path.
     */
    private void load(int gender) throws Exception {
        File json = folder.newFile();
        Files.write(json.toPath(), ("{\"gender\":" + gender + ",\"items\":[{\"name\":\"blurDegree\",\"ages\":["
                + "{\"20\":{\"factor\":2.0,\"offset\":0}},{\"60\":{\"factor\":0.5,\"offset\":0.1}}]}]}")
                .getBytes(StandardCharsets.UTF_8));
        component.init(RuntimeEnvironment.getApplication(), json.getPath());
    }

    /**
     * Builds a one-face result; maleScore is set to the complement of femaleScore.
     */
    private static MTFaceResult face(int id, int age, float femaleScore) {
        MTFace face = new MTFace();
        face.ID = id;
        face.age = new MTFace.Age();
        face.age.value = age;
        face.gender = new MTFace.Gender();
        face.gender.femaleScore = femaleScore;
        face.gender.maleScore = 1f - femaleScore;
        MTFaceResult result = new MTFaceResult();
        result.faces = new MTFace[]{face};
        return result;
    }

    @Test
    public void aFacesAgeChoosesTheAdjustmentOfItsDegrees() throws Exception {
        load(3);
        // Age 30 lies between the keys 20 and 60.
        component.onFaceDetected(face(7, 30, 0.8f));
        assertEquals(1, changed.size());
        assertEquals(7, (int) changed.get(0));

        MTEEEffectParams params = new MTEEEffectParams();
        params.beautyParams.blurDegree.currentValue = 0.4f;
        component.applyFaceParams(7, params);
        // Age 30 takes the "60" band: 0.4 * 0.5 + 0.1 = 0.3.
        assertEquals(0.4f * 0.5f + 0.1f, params.beautyParams.blurDegree.currentValue, 1e-6f);
    }

    @Test
    public void aYoungFaceTakesTheFirstBand() throws Exception {
        load(3);
        // Age 18 lies below the first key, 20, so the "20" band applies: 0.3 * 2.0 + 0 = 0.6. With
        // these numbers, the band chosen is the first one whose key lies above the age.
        component.onFaceDetected(face(1, 18, 0.8f));
        MTEEEffectParams params = new MTEEEffectParams();
        params.beautyParams.blurDegree.currentValue = 0.3f;
        component.applyFaceParams(1, params);
        assertEquals(0.6f, params.beautyParams.blurDegree.currentValue, 1e-6f);
    }

    @Test
    public void aWomenOnlyGroupLeavesMenAlone() throws Exception {
        load(2);
        // With gender 2, the face with femaleScore 0.1 is not reported; the one with 0.9 is.
        component.onFaceDetected(face(2, 30, 0.1f));
        assertTrue(changed.isEmpty());
        component.onFaceDetected(face(3, 30, 0.9f));
        assertEquals(1, changed.size());
    }

    @Test
    public void anUnchangedAgeIsNotReportedAgain() throws Exception {
        load(3);
        component.onFaceDetected(face(4, 30, 0.8f));
        // The same face with the same age again adds no report.
        component.onFaceDetected(face(4, 30, 0.8f));
        assertEquals(1, changed.size());
        // Reports the known faces again even though nothing changed, so the count goes from 1 to
        // 2.
        component.notifyChangedFaces();
        assertEquals(2, changed.size());
    }
}
