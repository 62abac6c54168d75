package com.renvozo.library.media.camera.render.ee.data;

import com.renvozo.mtee.MTEEInterface;

/**
 * The public configuration as edited on the render thread; sync hands the changed slots to the
 * engine, which loads each configuration file.
 */
public class MTEESyncPublicConfig extends PublicConfig {
    private MTEEInterface mteeInterface;
    private boolean effectParamsChanged;

    public MTEESyncPublicConfig(MTEEInterface mteeInterface) {
        this.mteeInterface = mteeInterface;
    }

    public void sync() {
        effectParamsChanged = false;
        if (!changed) {
            return;
        }
        for (int i = 0; i < configPaths.size(); i++) {
            mteeInterface.setPublicConfig(configPaths.keyAt(i), configPaths.valueAt(i));
        }
        changed = false;
        // A new public configuration resets the engine's effect parameters.
        effectParamsChanged = true;
    }

    /** Whether the last sync changed the engine's effect parameters. */
    public boolean isEffectParamsChanged() {
        return effectParamsChanged;
    }

    /** The engine these go to (a new engine after the old one was released). */
    public void setInterface(MTEEInterface mteeInterface) {
        this.mteeInterface = mteeInterface;
    }
}
