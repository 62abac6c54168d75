// Stand-in for the native MTEE render engine's TextureData object: the values set on it are kept (see
// MTEENativeData).
package com.renvozo.mtee.data;

public class MTEETextureData extends MTEENativeData {

    public void setAffineTransformMatrix(int a0, float[] a1) {
        putIndexed("AffineTransformMatrix", a0, a1);
    }
}
