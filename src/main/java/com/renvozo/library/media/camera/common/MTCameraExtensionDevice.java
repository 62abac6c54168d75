/*
 * Holds one camera's id and facing with the extension names it supports, and answers whether a
 * given extension is among them; all three fields are set once in the constructor.
 */
package com.renvozo.library.media.camera.common;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera of the device with the camera extensions (night, bokeh, HDR, ...) it supports.
 */
public class MTCameraExtensionDevice {
    private final String cameraId;
    private final String facing;
    private final List<String> supportedExtensions;

    public MTCameraExtensionDevice(String cameraId, String facing, List<String> supportedExtensions) {
        this.cameraId = cameraId;
        this.facing = facing;
        // A null list becomes an empty one, so isSupported and getSupportedExtensions work for a
        // camera with no extensions; a given list is kept as is, not copied.
        this.supportedExtensions = supportedExtensions == null ? new ArrayList<>() : supportedExtensions;
    }

    public String getCameraId() {
        return cameraId;
    }

    public String getFacing() {
        return facing;
    }

    public List<String> getSupportedExtensions() {
        return supportedExtensions;
    }

    public boolean isSupported(String extensionType) {
        return supportedExtensions.contains(extensionType);
    }

    @NonNull
    @Override
    public String toString() {
        return "MTCameraExtensionDevice{" + cameraId + ", " + facing + ", " + supportedExtensions + "}";
    }
}
