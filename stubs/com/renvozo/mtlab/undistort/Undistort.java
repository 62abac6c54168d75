// Stand-in for the native lens-undistortion library: it keeps the material, the image it is given and
// its faces, and computes the field of view from the focal length in Java; the image is passed through.
package com.renvozo.mtlab.undistort;

import android.content.res.AssetManager;

import java.nio.ByteBuffer;

public class Undistort {
    private String materialPath;
    private String configPath;
    private boolean prepared;
    private int width;
    private int height;
    private int faceCount;
    private ByteBuffer image;

    public static void loadNativeClass() {
    }

    /** Whether undistortion applies: some face of pointCount points inside the width x height image. */
    public static boolean do_check(int width, int height, float[][] faces, int pointCount) {
        if (faces == null) {
            return false;
        }
        for (float[] face : faces) {
            for (int i = 0; face != null && i + 1 < Math.min(face.length, pointCount * 2); i += 2) {
                if (face[i] >= 0 && face[i] <= width && face[i + 1] >= 0 && face[i + 1] <= height) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The horizontal field of view in degrees that a lens of the given focal length gives on the given
     * sensor for an output of this aspect, scaled by transferRatio; fovTypicalIfNeed when the focal
     * length or sensor is unknown.
     */
    public static float getActualFovByFocal(int outputWidth, int outputHeight, float focalLengthInMm,
                                            float sensorWidth, float sensorHeight, float transferRatio,
                                            float fovTypicalIfNeed) {
        if (focalLengthInMm <= 0 || sensorWidth <= 0 || sensorHeight <= 0) {
            return fovTypicalIfNeed;
        }
        float sensor = outputWidth >= outputHeight ? Math.max(sensorWidth, sensorHeight) : Math.min(sensorWidth, sensorHeight);
        double fov = Math.toDegrees(2 * Math.atan(sensor / (2 * focalLengthInMm)));
        return (float) (fov * (transferRatio <= 0 ? 1 : transferRatio));
    }

    public boolean init(String materialPath, String configPath, AssetManager assets) {
        this.materialPath = materialPath;
        this.configPath = configPath;
        return materialPath != null;
    }

    public boolean prepare(ByteBuffer image, int width, int height, ByteBuffer mask, int maskWidth, int maskHeight,
                           float[][] faces, int pointCount) {
        this.image = image;
        this.width = width;
        this.height = height;
        this.faceCount = faces == null ? 0 : faces.length;
        prepared = materialPath != null && width > 0 && height > 0;
        return prepared;
    }

    /** Writes the undistorted RGBA image into dst: the stand-in copies the prepared image as it is. */
    public boolean process_fov(ByteBuffer dst, float fov) {
        if (!prepared || image == null) {
            return false;
        }
        ByteBuffer src = image.duplicate();
        src.rewind();
        dst.clear();
        src.limit(Math.min(src.capacity(), dst.capacity()));
        dst.put(src);
        dst.rewind();
        return true;
    }

    public void release() {
        prepared = false;
    }
}
