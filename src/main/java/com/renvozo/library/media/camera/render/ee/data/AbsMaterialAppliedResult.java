package com.renvozo.library.media.camera.render.ee.data;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * The material loads that finished on the resource thread and wait to be applied on the render
 * thread, oldest first.
 */
public abstract class AbsMaterialAppliedResult {
    private final ArrayDeque<AppliedResult> results = new ArrayDeque<>();

    public synchronized void add(AppliedResult result) {
        results.addLast(result);
    }

    /** The next result to apply, or null. */
    public synchronized AppliedResult poll() {
        return results.pollFirst();
    }

    public synchronized int size() {
        return results.size();
    }

    public synchronized void clear() {
        results.clear();
    }

    /** One finished load: the material asked for, the materials now applied, and who to tell. */
    public static class AppliedResult {
        private final MTEEMaterial loadedMaterial;
        private final List<MTEEMaterial> appliedMaterials;
        private final List<Object> listeners = new ArrayList<>();
        private final boolean keepParams;

        public AppliedResult(MTEEMaterial loadedMaterial, List<MTEEMaterial> appliedMaterials, Object listener,
                             boolean keepParams) {
            this.loadedMaterial = loadedMaterial;
            this.appliedMaterials = appliedMaterials;
            if (listener != null) {
                listeners.add(listener);
            }
            this.keepParams = keepParams;
        }

        public MTEEMaterial getLoadedMaterial() {
            return loadedMaterial;
        }

        public List<MTEEMaterial> getAppliedMaterials() {
            return appliedMaterials;
        }

        public List<Object> getListeners() {
            return listeners;
        }

        public boolean isKeepParams() {
            return keepParams;
        }
    }
}
