package com.renvozo.library.media.camera.render.core.sharedee;

/**
 * What the portrait-blur renderers of the hubs share: the blur level and how many are active.
 */
public class MTSharedBlurRenderInfo {
    private volatile float blurLevel;
    private int activeCount;

    public float getBlurLevel() {
        return blurLevel;
    }

    public void setBlurLevel(float blurLevel) {
        this.blurLevel = blurLevel;
    }

    public synchronized int getActiveCount() {
        return activeCount;
    }

    public synchronized void increaseActiveCount() {
        activeCount++;
    }

    public synchronized void decreaseActiveCount() {
        if (activeCount > 0) {
            activeCount--;
        }
    }

    private volatile boolean released;

    /** Marks the shared info released: the renderer that held it has let it go. */
    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
