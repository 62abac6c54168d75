package com.renvozo.library.media.renderarch.util;

/**
 * The matrix with which a frame is read out (into an image reader) upright: the frame's sensor
 * orientation less the rotation it was already drawn at, mirrored when asked.
 */
public final class ProcessPipelineRotationUtil {
    private ProcessPipelineRotationUtil() {
    }

    public static float[] getReaderMatrix(int drawnRotation, int orientation, boolean mirror) {
        return FrameMatrixHelper.getTextureMatrix(orientation - drawnRotation, mirror);
    }
}
