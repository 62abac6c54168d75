package com.renvozo.library.media.camera.common;

/**
 * The device's CPU and GPU performance levels (-1 when unknown) and the GPU's vendor and renderer
 * names as the GL driver reports them (null until read on a GL thread).
 */
public class LabDeviceInfo {

    public int cpuLevel = -1;
    public int gpuLevel = -1;
    public String gpuVendor;
    public String gpuRenderer;

    @Override
    public String toString() {
        return "LabDeviceInfo{cpuLevel=" + cpuLevel + ", gpuLevel=" + gpuLevel + ", gpuVendor=" + gpuVendor
                + ", gpuRenderer=" + gpuRenderer + "}";
    }
}
