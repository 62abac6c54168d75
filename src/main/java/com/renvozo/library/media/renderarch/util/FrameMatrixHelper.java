package com.renvozo.library.media.renderarch.util;

import com.renvozo.library.media.renderarch.arch.ConstantValues;

/**
 * Texture matrices that turn a texture drawn at one rotation to another orientation.
 */
public final class FrameMatrixHelper {
    private FrameMatrixHelper() {
    }

    /** The matrix turning a texture at rotation degrees to orientation degrees. */
    public static float[] getTextureMatrix(int rotation, int orientation) {
        return getTextureMatrix(orientation - rotation, false);
    }

    /** The matrix of a texture at orientation degrees, mirrored when mirror. */
    public static float[] getTextureMatrix(int orientation, boolean mirror) {
        return ConstantValues.rotation((orientation % 360 + 360) % 360, mirror);
    }
}
