package com.renvozo.library.media.camera.nodes.observer;

import android.graphics.Rect;
import android.graphics.RectF;
import com.renvozo.library.media.camera.nodes.observer.core.NodesObserver;

/**
 * Observer of the valid display rect of the preview.
 */
public interface NodesDisplayRectObserver extends NodesObserver {
    default void onValidRectChange(RectF validDisplayRect, boolean isDisplayRectChanged, Rect displayRect, boolean isCropRectChanged, Rect cropRect) {
    }
}
