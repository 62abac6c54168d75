package com.renvozo.library.media.camera.render.ee.materialloader;

import com.renvozo.library.media.camera.render.ee.data.AbsMaterialAppliedResult;

/**
 * Applied results of the loader that loads the paths of each material as they come.
 */
public class MaterialAppliedResultSyncPath extends AbsMaterialAppliedResult {
}
