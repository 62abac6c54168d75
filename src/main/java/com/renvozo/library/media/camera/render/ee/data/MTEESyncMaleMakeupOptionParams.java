package com.renvozo.library.media.camera.render.ee.data;

import com.renvozo.mtee.MTEEInterface;
import com.renvozo.mtee.option.MTEEMaleMakeupOption;

/**
 * The engine's male-makeup option as edited on the render thread; sync hands it to the engine.
 */
public class MTEESyncMaleMakeupOptionParams {
    private MTEEInterface mteeInterface;
    private final MTEEMaleMakeupOption params;

    public MTEESyncMaleMakeupOptionParams(MTEEInterface mteeInterface, MTEEMaleMakeupOption params) {
        this.mteeInterface = mteeInterface;
        this.params = params;
    }

    public MTEEMaleMakeupOption getParams() {
        return params;
    }

    public void sync() {
        mteeInterface.setMaleMakeupOption(params);
    }

    /** The engine these go to (a new engine after the old one was released). */
    public void setInterface(MTEEInterface mteeInterface) {
        this.mteeInterface = mteeInterface;
    }
}
