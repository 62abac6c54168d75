/*
 * A value holder for a draw target's surface size and the display rectangle inside it, with a copy
 * constructor and isSameAs, which compares all three.
 */
package com.renvozo.library.media.renderarch.arch.data.frame;

import android.graphics.Rect;

/**
 * Where a frame is drawn: the surface size and the display rectangle inside it.
 */
public class MTDrawScene {
    public int surfaceWidth;
    public int surfaceHeight;
    public final Rect displayRect = new Rect();

    public MTDrawScene() {
    }

    public MTDrawScene(int surfaceWidth, int surfaceHeight, Rect displayRect) {
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
        // A null rect leaves displayRect empty. The rect is copied, so later changes to the
        // argument do not reach this scene.
        if (displayRect != null) {
            this.displayRect.set(displayRect);
        }
    }

    public MTDrawScene(MTDrawScene other) {
        this(other.surfaceWidth, other.surfaceHeight, other.displayRect);
    }

    public boolean isSameAs(MTDrawScene other) {
        return other != null && surfaceWidth == other.surfaceWidth && surfaceHeight == other.surfaceHeight
                && displayRect.equals(other.displayRect);
    }

    @Override
    public String toString() {
        return "MTDrawScene{" + surfaceWidth + "x" + surfaceHeight + ", " + displayRect + "}";
    }
}
