/*
 * Creates capture request builders from the camera device's templates and sets their auto-exposure
 * and flash keys from the flash mode, which is read from the provider each time a builder is
 * created. create tells applyFlashMode whether the template is still capture, so the flash fires
 * only on still requests. applyFlashMode is static and works on any builder.
 */
package com.renvozo.library.media;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;

/**
 * Makes request builders from the device's templates, with the AE mode the flash mode asks for.
 */
public class RequestTemplateFactory {
    private final CameraDevice device;
    private final ValueProvider<String> flashMode;

    public RequestTemplateFactory(CameraDevice device, ValueProvider<String> flashMode) {
        this.device = device;
        this.flashMode = flashMode;
    }

    public CaptureRequest.Builder create(int template) throws CameraAccessException {
        CaptureRequest.Builder builder = device.createCaptureRequest(template);
        // The mode is read at creation, so a builder made before a mode change keeps the mode it
        // was made with.
        applyFlashMode(builder, flashMode.get(), template == CameraDevice.TEMPLATE_STILL_CAPTURE);
        return builder;
    }

    /**
     * "torch" keeps the torch on in every request; "on" and "auto" fire the flash on captures.
     */
    public static void applyFlashMode(CaptureRequest.Builder builder, String mode, boolean still) {
        // A null mode leaves the template's own AE and flash values as they are.
        if (mode == null) {
            return;
        }
        switch (mode) {
            case "torch":
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                break;
            case "on":
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                // For example, mode "on" sets FLASH_MODE_OFF with a preview template and
                // FLASH_MODE_SINGLE with TEMPLATE_STILL_CAPTURE.
                builder.set(CaptureRequest.FLASH_MODE, still ? CaptureRequest.FLASH_MODE_SINGLE : CaptureRequest.FLASH_MODE_OFF);
                break;
            case "auto":
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                break;
            // Any other string, including "off" or an unknown name, gets plain AE with the flash
            // off.
            default:
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                break;
        }
    }
}
