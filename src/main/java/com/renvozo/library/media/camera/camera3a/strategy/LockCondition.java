/*
 * Counts hits toward a threshold and clears them after two misses in a row. Any hit also clears
 * the miss count.
 */
package com.renvozo.library.media.camera.camera3a.strategy;

/**
 * 简单的累计型锁定/解锁条件封装，用于人脸测光锁定/解锁判定。
 */
public class LockCondition {

    private volatile int hitCount = 0;
    private volatile int missCount = 0;
    private volatile int threshold = 0;

    public void reset() {
        hitCount = 0;
        missCount = 0;
    }

    /**
     * With the default threshold 0, this and onHit return true until setThreshold is called.
     */
    public boolean isReached() {
        return (hitCount >= threshold);
    }

    /**
     * 触发一次条件，满足阈值后返回true
     */
    public boolean onHit() {
        hitCount++;
        missCount = 0;
        return (hitCount >= threshold);
    }

    /**
     * 未触发一次条件，连续2次未满足时重置
     */
    public void onMiss() {
        missCount++;
        // Two misses with no hit between them clear hitCount, so a single miss keeps the
        // accumulated hits.
        if (missCount >= 2) {
            reset();
        }
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }
}
