/*
 * Holds flip and size settings in volatile fields and applies both to a BaseInput in applyTo, flip
 * before size.
 */
package com.renvozo.library.media;

import com.renvozo.library.media.renderarch.arch.input.BaseInput;

public class InputConfig {
    private volatile boolean flipped;
    private volatile int width;
    private volatile int height;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void applyTo(BaseInput input) {
        input.applyFlip(flipped);
        input.applySize(width, height);
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

}
