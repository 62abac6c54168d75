/*
 * Sets up UndistortRenderer with camera info carrying a focal length and physical sensor size, a
 * material path and bitmap output. It then feeds the renderer one face's points and a 16x12
 * half-body mask before undistorting a 32x24 texture through interceptTexture. The frame data must
 * come back with an RGBA buffer of 32 * 24 * 4 = 3072 bytes and an output bitmap 32 wide.
 */
package com.renvozo.library.media.camera.render.otherrender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.PointF;

import com.renvozo.library.media.camera.basecamera.v2.CameraInfoImpl2;
import com.renvozo.library.media.camera.initializer.util.GlobalResource;
import com.renvozo.library.media.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFace;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegment;
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.nio.ByteBuffer;

/** Lens undistortion of the camera texture, with the latest face points and half-body mask. */
@RunWith(RobolectricTestRunner.class)
public class UndistortRendererTest {

    @Test
    public void aFrameWithAFaceAndAMaskIsUndistortedOnceTheRendererIsSetUp() {
        // The global context is set before the renderer is created, which is the order this test
        // keeps.
        GlobalResource.Companion.getInstance().setContext(RuntimeEnvironment.getApplication());
        CameraInfoImpl2 info = new CameraInfoImpl2("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        info.setFocalLength(4.2f);
        info.setPhysicalSize(5.6f, 4.2f);
        UndistortRenderer renderer = new UndistortRenderer();
        renderer.setEnabled(true);
        renderer.setCameraInfo(info);
        renderer.setMaterialPath("undistort/model");
        renderer.setOutputBitmap(true);

        MTFaceResult faces = new MTFaceResult();
        faces.faces = new MTFace[]{new MTFace()};
        faces.faces[0].facePoints = new PointF[]{new PointF(10, 8), new PointF(20, 16)};
        renderer.onFaceDetected(faces);
        MTSegmentResult segment = new MTSegmentResult();
        segment.halfBodySegment = new MTSegment();
        // 16 * 12 = 192 bytes, one byte per mask pixel, matching the width and height set below.
        segment.halfBodySegment.maskDataBuffer = ByteBuffer.allocateDirect(16 * 12);
        segment.halfBodySegment.width = 16;
        segment.halfBodySegment.height = 12;
        renderer.onDetectedSegmentData(segment);

        RenderFrameData data = new RenderFrameData();
        // Texture id 5, 32x24, with null as the first argument; the results land in data.
        renderer.interceptTexture(null, 5, 32, 24, data);
        assertNotNull("the undistorted RGBA image", data.outputBuffer);
        assertEquals(32 * 24 * 4, data.outputBuffer.capacity());
        assertNotNull("the bitmap the camera consumer hands on", data.outputBitmap);
        assertEquals(32, data.outputBitmap.getWidth());
    }
}
