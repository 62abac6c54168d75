package com.renvozo.library.media.camera.render.ee.action;

import androidx.annotation.Nullable;

import com.renvozo.mtee.params.MTEEEffectParams;

/**
 * Edits the render engine's effect parameters on the render thread (null when the engine is not ready).
 */
public interface OnEEParamsEditAction {
    void onEditParams(@Nullable MTEEEffectParams value);
}
