/*
 * Merges every load into one whole material kept in the shared render info, then clears the
 * engine's configuration and reloads every path of that whole. loadIntoEngine runs on the resource
 * thread under the shared info's lock (see AbsMaterialLoader.load). Each call returns a one-item
 * list holding that same shared whole.
 */
package com.renvozo.library.media.camera.render.ee.materialloader;

import com.renvozo.library.media.camera.render.core.protocol.ControllerState;
import com.renvozo.library.media.camera.render.core.sharedee.MTSharedEERenderInfo;
import com.renvozo.library.media.camera.render.ee.data.MTEEMaterial;
import com.renvozo.mtee.MTEEInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps one whole material (the shared info's) merged from every load, and reloads it into the
 * engine on each change.
 */
public class MaterialLoaderSyncMaterial extends AbsMaterialLoader {

    public MaterialLoaderSyncMaterial(String hubTag, boolean quickOpt, MaterialAppliedResultSyncMaterial appliedResult,
                                      MTSharedEERenderInfo sharedInfo, ControllerState controllerState) {
        super(hubTag, quickOpt, appliedResult, sharedInfo, controllerState);
    }

    private MTEEMaterial whole() {
        Object material = sharedInfo.getMaterial();
        // Creates and stores an empty material when the shared info holds none or an object of
        // another type, so later loads merge into that same object.
        if (!(material instanceof MTEEMaterial)) {
            material = new MTEEMaterial();
            sharedInfo.setMaterial(material);
        }
        return (MTEEMaterial) material;
    }

    @Override
    protected List<MTEEMaterial> loadIntoEngine(MTEEInterface engine, MTEEMaterial material, int optType) {
        MTEEMaterial whole = whole();
        // Replace and clear-all both start from an empty whole. Clear-all with a null material
        // leaves the engine with no configuration at all.
        if (optType == OPT_CLEAR_ALL || optType == OPT_REPLACE) {
            whole.clear();
        }
        if (material != null) {
            // Example: whole {1:"a", 2:"b"} and material {2:"", 3:"c"}. Apply gives {1:"a",
            // 3:"c"}, while clear-material removes keys 2 and 3 and gives {1:"a"}.
            merge(whole.getConfigPaths(), material.getConfigPaths(), optType == OPT_CLEAR_MATERIAL);
            merge(whole.getBackgroundPaths(), material.getBackgroundPaths(), optType == OPT_CLEAR_MATERIAL);
        }
        // The engine is cleared first so that paths dropped from the whole also leave the engine.
        // Configuration paths then load before background paths, each in insertion order.
        engine.clearConfig();
        for (String path : whole.getConfigPaths().values()) {
            engine.loadConfig(path);
        }
        for (String path : whole.getBackgroundPaths().values()) {
            engine.loadConfig(path);
        }
        List<MTEEMaterial> applied = new ArrayList<>();
        // The list holds the shared whole itself rather than a copy, so a later load changes what
        // this result refers to.
        applied.add(whole);
        return applied;
    }

    private static void merge(Map<Integer, String> into, Map<Integer, String> from, boolean clear) {
        for (Map.Entry<Integer, String> e : from.entrySet()) {
            if (clear || e.getValue() == null || e.getValue().isEmpty()) {
                into.remove(e.getKey());
            } else {
                into.put(e.getKey(), e.getValue());
            }
        }
    }
}
