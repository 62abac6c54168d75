package com.renvozo.library.media.camera.render.ee.data;

import com.renvozo.mtee.MTEEInterface;
import com.renvozo.mtee.params.MTEEEffectParams;

/**
 * The effect parameters of one face, edited on the render thread; sync hands them to the engine
 * for that face.
 */
public class MTEESyncEffectParamsFaceId extends MTEESyncEffectParams {
    private final int faceId;

    public MTEESyncEffectParamsFaceId(int faceId, MTEEInterface mteeInterface, MTEEEffectParams params) {
        super(mteeInterface, params);
        this.faceId = faceId;
    }

    public int getFaceId() {
        return faceId;
    }

    @Override
    public void sync() {
        if (isChanged()) {
            mteeInterface.setFaceEffectParams(faceId, params);
            markSynced();
        }
    }
}
