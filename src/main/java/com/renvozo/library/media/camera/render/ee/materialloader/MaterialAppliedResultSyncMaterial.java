package com.renvozo.library.media.camera.render.ee.materialloader;

import com.renvozo.library.media.camera.render.ee.data.AbsMaterialAppliedResult;

/**
 * Applied results of the loader that keeps one whole material and reloads it on each change.
 */
public class MaterialAppliedResultSyncMaterial extends AbsMaterialAppliedResult {
}
