package com.renvozo.library.media.camera.render.ee.data;

import com.renvozo.mtee.MTEEInterface;
import com.renvozo.mtee.params.MTEEEffectParams;

/**
 * A copy of the engine's effect parameters edited on the render thread; sync hands it to the engine
 * when it changed.
 */
public class MTEESyncEffectParams {
    protected final MTEEInterface mteeInterface;
    protected final MTEEEffectParams params;
    private boolean changed;

    public MTEESyncEffectParams(MTEEInterface mteeInterface, MTEEEffectParams params) {
        this.mteeInterface = mteeInterface;
        this.params = params;
    }

    public MTEEEffectParams getParams() {
        return params;
    }

    public void markChanged() {
        changed = true;
    }

    public void markSynced() {
        changed = false;
    }

    /** Whether the engine holds these parameters as they are. */
    public boolean isSynced() {
        return !changed;
    }

    public boolean isChanged() {
        return changed;
    }

    public void sync() {
        if (changed) {
            mteeInterface.setEffectParams(params);
            changed = false;
        }
    }
}
