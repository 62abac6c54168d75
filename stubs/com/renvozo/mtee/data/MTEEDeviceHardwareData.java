// Stand-in for the native MTEE render engine's device data: the values set on it.
package com.renvozo.mtee.data;

public class MTEEDeviceHardwareData {
    private int cameraMode;
    private int dataSourceType;
    private int deviceOrientationType;
    private final float[] gyroscopeQuaternion = new float[4];

    public int getCameraMode() {
        return cameraMode;
    }

    public void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
    }

    public int getDataSourceType() {
        return dataSourceType;
    }

    public void setDataSourceType(int dataSourceType) {
        this.dataSourceType = dataSourceType;
    }

    public int getDeviceOrientationType() {
        return deviceOrientationType;
    }

    public void setDeviceOrientationType(int deviceOrientationType) {
        this.deviceOrientationType = deviceOrientationType;
    }

    public void setGyroscopeQuaternionData(float x, float y, float z, float w) {
        gyroscopeQuaternion[0] = x;
        gyroscopeQuaternion[1] = y;
        gyroscopeQuaternion[2] = z;
        gyroscopeQuaternion[3] = w;
    }

    public float[] getGyroscopeQuaternionData() {
        return gyroscopeQuaternion.clone();
    }
}
