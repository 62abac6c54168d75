package com.renvozo.library.media.camera.render.ee.action;

import androidx.annotation.Nullable;

import com.renvozo.mtee.option.MTEEOptionParams;

/**
 * Edits the render engine's option parameters on the render thread (null when the engine is not ready).
 */
public interface OnEEOptionEditAction {
    void onEditOption(@Nullable MTEEOptionParams value);
}
