/*
 * Adds to the Camera2 info the list of camera extension types the device supports, plus the one
 * currently selected. The list is built once in the constructor by mapping each supported
 * extension mode through toExtensionType. getSupportedExtensions then hands that list out instead
 * of the empty list of the base class.
 */
package com.renvozo.library.media.camera.basecamera.v2;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraExtensionCharacteristics;
import android.os.Build;

import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;

/**
 * A Camera2 device's info with the camera extensions it supports and the one chosen.
 */
@RequiresApi(api = Build.VERSION_CODES.S)
public class CameraInfoImpl2Extension extends CameraInfoImpl2 {
    /**
     * Filled only in the constructor and returned as is, so callers share this one mutable list.
     */
    private final List<String> supportedExtensions = new ArrayList<>();
    /**
     * "NONE" until setExtensionType is called; the setter stores any string without checking it
     * against the supported list.
     */
    private String extensionType = "NONE";

    public CameraInfoImpl2Extension(String cameraId, CameraCharacteristics characteristics,
                                    CameraExtensionCharacteristics extensionCharacteristics) {
        super(cameraId, characteristics);
        // Without extension characteristics the supported list stays empty, just as in the plain
        // Camera2 info.
        if (extensionCharacteristics != null) {
            for (Integer mode : extensionCharacteristics.getSupportedExtensions()) {
                String type = toExtensionType(mode);
                // Modes that map to "NONE" are left out, so the list holds only named extension
                // types.
                if (!"NONE".equals(type)) {
                    supportedExtensions.add(type);
                }
            }
        }
    }

    @Override
    public List<String> getSupportedExtensions() {
        return supportedExtensions;
    }

    public String getExtensionType() {
        return extensionType;
    }

    public void setExtensionType(String extensionType) {
        this.extensionType = extensionType;
    }
}
