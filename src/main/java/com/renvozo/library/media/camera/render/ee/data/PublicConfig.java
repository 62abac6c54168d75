package com.renvozo.library.media.camera.render.ee.data;

import android.util.SparseArray;

/**
 * The render engine's public configuration: configuration files by slot (0 the public parameter
 * combination, 4 the global beauty configuration, ...).
 */
public class PublicConfig {
    protected final SparseArray<String> configPaths = new SparseArray<>();
    protected boolean changed;

    /** Sets (or with null clears) the configuration file of a slot. */
    public void setConfigPath(int slot, String path) {
        String old = configPaths.get(slot);
        if (path == null ? old != null : !path.equals(old)) {
            // A cleared slot keeps a null path, so that sync clears it in the engine too.
            configPaths.put(slot, path);
            changed = true;
        }
    }

    public String getConfigPath(int slot) {
        return configPaths.get(slot);
    }
}
