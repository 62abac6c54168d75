/*
 * Holds the state that effects renderers on several hubs share: the engine instance, its tag, the
 * last material, parameters, frame and device data, results and layers. Plain getters and setters
 * carry this state. Two lock objects are handed out for callers to synchronize on. A count of
 * active renderers is kept under the instance's own monitor. reset() drops the engine state, while
 * release() sets a one-way flag.
 */
package com.renvozo.library.media.camera.render.core.sharedee;

import com.renvozo.mtee.MTEEInterface;

/**
 * What the effects renderers of the hubs share: one engine instance with its tag, the material
 * applied last, the parameters, frame/device data, applied results and text layers, and how many
 * renderers are active on it.
 */
public class MTSharedEERenderInfo {
    /**
     * The class never synchronizes on this lock itself; the synchronized count methods use the
     * instance monitor instead, so holding this lock does not block them.
     */
    private final Object lock = new Object();
    private final Object musicLock = new Object();
    private MTEEInterface mteeInterface;
    /**
     * -1 means no engine tag is set; reset() returns it to -1.
     */
    private long tag = -1;
    /**
     * reset() leaves this unchanged, so the last material survives a reset while the engine and
     * its data are dropped.
     */
    private Object material;
    private Object renderParameters;
    private Object frameData;
    private Object deviceHardwareData;
    private Object appliedResult;
    private Object layerContainer;
    /**
     * Starts true; reset() does not touch it.
     */
    private boolean musicEnabled = true;
    /**
     * Never drops below zero: with a count of 1, two calls to decreaseActiveCount leave it at 0,
     * not -1.
     */
    private int activeCount;

    public Object getLock() {
        return lock;
    }

    public Object getMusicLock() {
        return musicLock;
    }

    public MTEEInterface getInterface() {
        return mteeInterface;
    }

    public void setInterface(MTEEInterface mteeInterface) {
        this.mteeInterface = mteeInterface;
    }

    public long getTag() {
        return tag;
    }

    public void setTag(long tag) {
        this.tag = tag;
    }

    public Object getMaterial() {
        return material;
    }

    public void setMaterial(Object material) {
        this.material = material;
    }

    public Object getRenderParameters() {
        return renderParameters;
    }

    public void setRenderParameters(Object renderParameters) {
        this.renderParameters = renderParameters;
    }

    public Object getFrameData() {
        return frameData;
    }

    public void setFrameData(Object frameData) {
        this.frameData = frameData;
    }

    public Object getDeviceHardwareData() {
        return deviceHardwareData;
    }

    public void setDeviceHardwareData(Object deviceHardwareData) {
        this.deviceHardwareData = deviceHardwareData;
    }

    public Object getAppliedResult() {
        return appliedResult;
    }

    public void setAppliedResult(Object appliedResult) {
        this.appliedResult = appliedResult;
    }

    public Object getLayerContainer() {
        return layerContainer;
    }

    public void setLayerContainer(Object layerContainer) {
        this.layerContainer = layerContainer;
    }

    public boolean isMusicEnabled() {
        return musicEnabled;
    }

    public void setMusicEnabled(boolean musicEnabled) {
        this.musicEnabled = musicEnabled;
    }

    public synchronized int getActiveCount() {
        return activeCount;
    }

    public synchronized void increaseActiveCount() {
        activeCount++;
    }

    public synchronized void decreaseActiveCount() {
        // An extra decrease on zero is ignored rather than making the count negative.
        if (activeCount > 0) {
            activeCount--;
        }
    }

    /** Forgets the engine and what was kept for it. */
    public void reset() {
        // Only these seven fields are cleared; material, musicEnabled, activeCount, released and
        // both locks keep their values.
        mteeInterface = null;
        tag = -1;
        renderParameters = null;
        frameData = null;
        deviceHardwareData = null;
        appliedResult = null;
        layerContainer = null;
    }

    /**
     * Volatile, so a release on one thread is seen by readers on others.
     */
    private volatile boolean released;

    /** Marks the shared info released: the renderer that held it has let it go. */
    public void release() {
        // Nothing sets this back to false, and reset() leaves it alone, so a released info stays
        // released.
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
