package com.renvozo.library.media.camera.render.ee.nodes;

import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;
import com.renvozo.library.media.camera.render.ee.MTEEController;
import com.renvozo.library.media.camera.render.ee.data.MTEEMaterial;

import java.util.List;

/** Told when a material load was applied by the engine: the material loaded and all now applied. */
public interface HubNodesEEMaterialChangedObserver extends NodesObserver {
    void onMaterialApplied(MTEEController controller, MTEEMaterial loadedMaterial, List<MTEEMaterial> appliedMaterials);
}
