/*
 * Checks that the preview size chosen for a picture size comes back null when no supported preview
 * size shares the picture's aspect ratio. The camera info is a dynamic proxy and the control panel
 * is a bare anonymous subclass.
 */
package com.renvozo.library.vchatbeauty.camera.config;

import static org.junit.Assert.assertNull;

import com.renvozo.library.media.camera.common.CameraInfo;
import com.renvozo.library.media.camera.common.PictureSize;
import com.renvozo.library.media.camera.common.PreviewSize;
import com.renvozo.library.vchatbeauty.camera.AbsCameraControlPanel;
import com.renvozo.library.vchatbeauty.camera.delegater.CameraDelegaterImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Collections;

/** The camera screen's preview size for the chosen picture size. */
@RunWith(RobolectricTestRunner.class)
public class SimpleCameraPreviewParamConfigTest {

    @Test
    public void noPreviewOfThePictureRatioGivesNoPreviewSize() {
        // The camera previews only at 16:9, the picture is 4:3: no preview size matches.
        CameraInfo info = (CameraInfo) Proxy.newProxyInstance(CameraInfo.class.getClassLoader(),
                new Class<?>[]{CameraInfo.class}, (proxy, method, args) ->
                        "getSupportedPreviewSizes".equals(method.getName())
                                ? Collections.singletonList(new PreviewSize(1920, 1080)) : null);
        CameraDelegaterImpl delegater = new CameraDelegaterImpl();
        // The panel supplies only a fresh delegater; together with the null second argument, that
        // is all the config is given.
        AbsCameraControlPanel panel = new AbsCameraControlPanel() {
            @Override
            public CameraDelegaterImpl getDelegater() {
                return delegater;
            }
        };
        SimpleCameraPreviewParamConfig config = new SimpleCameraPreviewParamConfig(panel, null);

        // 1600x1200 has a ratio of about 1.33 and 1920x1080 about 1.78, so the two ratios differ.
        assertNull(config.getPreviewSize(info, new PictureSize(1600, 1200)));
    }
}
