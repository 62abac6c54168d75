// Stand-in for the native MTEE render engine's TextureData object: the values set on it are kept (see
// MTEENativeData).
package com.renvozo.mtee.data;

public class MTEETextureData extends MTEENativeData {
    private int count;

    /** Hands the engine a texture of a type (source image, masks...); returns its index. */
    public int pushTextureData(int type, int textureId, int width, int height) {
        putIndexed("TextureData", count, type, textureId, width, height);
        return count++;
    }

    public int getTextureCount() {
        return count;
    }

    @Override
    public void reset() {
        super.reset();
        count = 0;
    }

    public void setAffineTransformMatrix(int textureIndex, float[] matrix) {
        putIndexed("AffineTransformMatrix", textureIndex, matrix);
    }
}
