/*
 * Keeps the engine's loaded configuration paths in step with a material, one slot per effect type,
 * loading and unloading each path straight away on the calling thread. loadIntoEngine first wipes
 * the engine and the slot map for clear-all or replace operations. It then walks the material's
 * config paths and then its background paths, swapping a slot's path only when it is cleared,
 * differs, or the material forces a reload. loadedPaths is the only record of what the engine
 * holds, so every engine load or unload must be matched by a change to it.
 */
package com.renvozo.library.media.camera.render.ee.materialloader;

import com.renvozo.library.media.camera.render.core.protocol.ControllerState;
import com.renvozo.library.media.camera.render.core.sharedee.MTSharedEERenderInfo;
import com.renvozo.library.media.camera.render.ee.data.MTEEMaterial;
import com.renvozo.mtee.MTEEInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads each material's configuration paths as they come: a path replaces the one of its effect
 * type, an empty path clears the type.
 */
public class MaterialLoaderSyncPath extends AbsMaterialLoader {
    /**
     * Slot key to the path the engine holds for it; background paths are keyed at their type plus
     * 10000, so they never share a slot with a config path of the same type.
     */
    private final Map<Integer, String> loadedPaths = new HashMap<>();

    public MaterialLoaderSyncPath(String hubTag, boolean quickOpt, MaterialAppliedResultSyncPath appliedResult,
                                  MTSharedEERenderInfo sharedInfo, ControllerState controllerState) {
        super(hubTag, quickOpt, appliedResult, sharedInfo, controllerState);
    }

    @Override
    protected List<MTEEMaterial> loadIntoEngine(MTEEInterface engine, MTEEMaterial material, int optType) {
        if (optType == OPT_CLEAR_ALL || optType == OPT_REPLACE) {
            engine.clearConfig();
            // Cleared together with the engine, so the comparisons below never treat paths that
            // were just cleared as still loaded.
            loadedPaths.clear();
        }
        // A null material still gets the clear step above, and nothing is reported as applied.
        if (material == null) {
            return Collections.emptyList();
        }
        List<Map<Integer, String>> parts = new ArrayList<>();
        parts.add(material.getConfigPaths());
        parts.add(material.getBackgroundPaths());
        int offset = 0;
        for (Map<Integer, String> paths : parts) {
            for (Map.Entry<Integer, String> e : paths.entrySet()) {
                // Example: background type 3 is handled in the second pass with offset 10000, so
                // its key is 10003.
                int key = e.getKey() + offset;
                String old = loadedPaths.get(key);
                String path = e.getValue();
                // A slot is cleared when the whole material is being cleared or when its new path
                // is null or empty.
                boolean clear = optType == OPT_CLEAR_MATERIAL || path == null || path.isEmpty();
                // The old path goes when the slot is cleared, changed or force-reloaded; with old
                // "a", new "a" and no force it stays and nothing is reloaded.
                if (old != null && (clear || !old.equals(path) || material.isForceReload())) {
                    engine.unloadConfig(old);
                    loadedPaths.remove(key);
                }
                if (!clear && (old == null || !old.equals(path) || material.isForceReload())) {
                    // The slot is recorded only if the load succeeds, so after a failed load the
                    // slot stays empty and a later call retries it.
                    if (engine.loadConfig(path)) {
                        loadedPaths.put(key, path);
                    }
                }
            }
            offset += 10000;
        }
        // Only the material just loaded is reported as applied.
        List<MTEEMaterial> applied = new ArrayList<>();
        applied.add(material);
        return applied;
    }
}
