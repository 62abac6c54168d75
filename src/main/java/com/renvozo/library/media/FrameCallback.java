package com.renvozo.library.media;

import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.renvozo.library.media.renderarch.arch.DetectData;

/**
 * Told by a frame source when the detection of the current frame has ended (with its result and the
 * region it was made on, or nulls).
 */
public interface FrameCallback {
    void onDetectEnd(@Nullable DetectData detectData, @Nullable RectF previewRect);
}
