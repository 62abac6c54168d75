package com.renvozo.library.media.camera.detector.core.camera;

import com.renvozo.library.media.camera.detector.core.camera.nodes.MTRenderDetectorFrameData;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;

import java.nio.ByteBuffer;

/**
 * The renderer that the AI engine's camera component tells about the frame its results belong to.
 */
public interface MTAIEngineRenderComponentProxy {
    void updatePrimaryDetectFrameInfo(MTRenderDetectorFrameData frameData);

    /**
     * Draws the face colours (colour thief) of the render and camera face results into the YUV
     * buffers; returns the YUV format the buffers are in afterwards.
     */
    int drawColorThief(ByteBuffer renderBufferY, int renderBufferYStride,
                       int renderBufferYUVWidth, int renderBufferYUVHeight,
                       ByteBuffer renderBufferU, int renderBufferUStride,
                       int renderBufferV, int renderBufferVStride,
                       MTFaceResult renderMTFaceResult, int renderFaceResultWidth,
                       MTFaceResult cameraMTFaceResult, int cameraFaceResultWidth,
                       int renderYuvFormat,
                       int cameraBufferId, int cameraBufferWidth, int cameraBufferHeight,
                       int previewWidth, int previewHeight);
}
