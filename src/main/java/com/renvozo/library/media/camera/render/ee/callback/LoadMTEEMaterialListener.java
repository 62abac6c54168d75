package com.renvozo.library.media.camera.render.ee.callback;

import com.renvozo.library.media.camera.render.ee.MTEEController;
import com.renvozo.library.media.camera.render.ee.data.MTEEMaterial;

import java.util.List;

/**
 * Told when a material load has been applied: the loaded material and those applied with it.
 */
public interface LoadMTEEMaterialListener {
    void onMaterialApplied(MTEEController controller, MTEEMaterial loaded, List<MTEEMaterial> applied);
}
