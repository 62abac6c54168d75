/*
 * Applies the current 3A values onto a request builder. newBuilder takes a builder from the
 * template cache, and apply writes AF mode, AE and AF regions, exposure compensation and AE lock
 * onto it, each only when its provider and value are non-null. bind must run before apply has any
 * effect, since every provider starts null. Regions also need the bound camera info to report
 * metering or focus area support. The AF lock is not written to the builder; it is only read
 * through isAfLocked.
 */
package com.renvozo.library.media;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;

import com.renvozo.library.media.camera.basecamera.v2.CameraInfoImpl2;

/**
 * The 3A parameters of every request: focus mode, AE/AF regions, exposure compensation and the
 * AE/AF locks, read from their holders each time a request is built.
 */
public class RequestParameters {
    private final RequestTemplateCache templates;
    private ValueProvider<String> focusMode;
    private ValueProvider<MeteringRectangle[]> aeRegions;
    private ValueProvider<MeteringRectangle[]> afRegions;
    private ValueProvider<Integer> exposure;
    private ValueProvider<Boolean> aeLock;
    private ValueProvider<Boolean> afLock;
    private CameraInfoImpl2 cameraInfo;

    public RequestParameters(RequestTemplateCache templates) {
        this.templates = templates;
    }

    public void bind(ValueProvider<String> focusMode, ValueProvider<MeteringRectangle[]> aeRegions,
                     ValueProvider<MeteringRectangle[]> afRegions, ValueProvider<Integer> exposure,
                     ValueProvider<Boolean> aeLock, ValueProvider<Boolean> afLock, CameraInfoImpl2 cameraInfo) {
        this.focusMode = focusMode;
        this.aeRegions = aeRegions;
        this.afRegions = afRegions;
        this.exposure = exposure;
        this.aeLock = aeLock;
        this.afLock = afLock;
        this.cameraInfo = cameraInfo;
    }

    public CaptureRequest.Builder newBuilder(int template) throws CameraAccessException {
        CaptureRequest.Builder builder = templates.get(template);
        apply(builder);
        return builder;
    }

    public void apply(CaptureRequest.Builder builder) {
        if (focusMode != null) {
            Integer afMode = toAfMode(focusMode.get());
            if (afMode != null) {
                builder.set(CaptureRequest.CONTROL_AF_MODE, afMode);
            }
        }
        // AE regions are written only if the camera supports metering areas; without bound camera
        // info they are skipped.
        if (aeRegions != null && aeRegions.get() != null && cameraInfo != null && cameraInfo.isMeteringAreaSupported()) {
            builder.set(CaptureRequest.CONTROL_AE_REGIONS, aeRegions.get());
        }
        if (afRegions != null && afRegions.get() != null && cameraInfo != null && cameraInfo.isFocusAreaSupported()) {
            builder.set(CaptureRequest.CONTROL_AF_REGIONS, afRegions.get());
        }
        // The exposure value is passed as given, without clamping to the camera's compensation
        // range.
        if (exposure != null && exposure.get() != null) {
            builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposure.get());
        }
        if (aeLock != null && aeLock.get() != null) {
            builder.set(CaptureRequest.CONTROL_AE_LOCK, aeLock.get());
        }
    }

    public boolean isAfLocked() {
        // True only for a bound provider whose value is Boolean.TRUE; an unbound provider or a
        // null value counts as unlocked.
        return afLock != null && Boolean.TRUE.equals(afLock.get());
    }

    public RequestTemplateCache getTemplates() {
        return templates;
    }

    /**
     * The Camera2 AF mode of a library focus mode name, or null for none.
     */
    public static Integer toAfMode(String focusMode) {
        if (focusMode == null) {
            return null;
        }
        // Unknown names return null, so apply leaves the template's AF mode in place. For example,
        // "continuous-picture" maps to CONTINUOUS_PICTURE and "foo" to null.
        switch (focusMode) {
            case "auto":
                return CaptureRequest.CONTROL_AF_MODE_AUTO;
            case "macro":
                return CaptureRequest.CONTROL_AF_MODE_MACRO;
            case "continuous-video":
                return CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
            case "continuous-picture":
                return CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
            case "edof":
                return CaptureRequest.CONTROL_AF_MODE_EDOF;
            // These three names all map to AF mode OFF.
            case "fixed":
            case "infinity":
            case "off":
                return CaptureRequest.CONTROL_AF_MODE_OFF;
            default:
                return null;
        }
    }
}
