package com.renvozo.library.media.camera.render.ee.data;

import com.renvozo.mtee.MTEEInterface;
import com.renvozo.mtee.option.MTEEOptionParams;

/**
 * The engine's option flags as edited on the render thread; sync hands them to the engine.
 */
public class MTEESyncOptionParams {
    private final MTEEInterface mteeInterface;
    private final MTEEOptionParams params;

    public MTEESyncOptionParams(MTEEInterface mteeInterface, MTEEOptionParams params) {
        this.mteeInterface = mteeInterface;
        this.params = params;
    }

    public MTEEOptionParams getParams() {
        return params;
    }

    public void sync() {
        mteeInterface.setOptionParams(params);
    }
}
