package com.renvozo.library.media.camera.render.ee.action;

import androidx.annotation.Nullable;

import com.renvozo.mtee.option.MTEEMaleMakeupOption;

/**
 * Edits the render engine's male-makeup option on the render thread (null when the engine is not ready).
 */
public interface OnEEMaleMakeupOptionEditAction {
    void onEditMaleMakeupOption(@Nullable MTEEMaleMakeupOption value);
}
