package com.renvozo.library.media.camera.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * What the camera is opened with. The defaults open the front camera with continuous focus, the
 * flash off, the largest picture of the preview ratio and the largest preview of that ratio; a
 * hub's configuration overrides what it sets.
 */
public class CameraConfig {

    /**
     * The facing to open: null lets the camera choose (front first).
     */
    @Nullable
    public String getCameraFacing(boolean supportFront, boolean supportBack) {
        return supportFront ? "FRONT_FACING" : supportBack ? "BACK_FACING" : null;
    }

    public boolean useWideCamera(String cameraFacing, boolean wideSupported) {
        return false;
    }

    /**
     * The extension type to open with ("NONE" for none).
     */
    @Nullable
    public String getCameraExtensionType(@Nullable MTCameraExtensionDevice device, boolean useCurrentExtension) {
        return "NONE";
    }

    /**
     * The id of the camera to open for the extension device (null: the camera chooses).
     */
    @Nullable
    public String resolveCameraId(@Nullable MTCameraExtensionDevice extensionDevice, boolean switchCamera) {
        return null;
    }

    /**
     * The key the camera's facing is kept under (null: not kept).
     */
    @Nullable
    public String resolveFacingKey(@NonNull CameraInfo info) {
        return null;
    }

    /**
     * The key the camera's orientation is kept under (null: not kept).
     */
    @Nullable
    public String resolveOrientationKey(@NonNull CameraInfo info) {
        return null;
    }

    /**
     * Whether zoom is supported (null: as the device says).
     */
    @Nullable
    public Boolean resolveZoomSupport() {
        return null;
    }

    @Nullable
    public String getFocusMode(@NonNull CameraInfo info) {
        List<String> modes = info.getSupportedFocusModes();
        if (modes.contains("continuous-picture")) {
            return "continuous-picture";
        }
        if (modes.contains("auto")) {
            return "auto";
        }
        return modes.isEmpty() ? null : modes.get(0);
    }

    /**
     * Whether the flash stays on for the flash mode the camera opens with: as asked.
     */
    public boolean resolveFlashEnabled(String flashMode, boolean flashEnabled) {
        return flashEnabled;
    }

    @Nullable
    public String getFlashMode(@NonNull CameraInfo info) {
        return info.getSupportedFlashModes().contains("off") ? "off" : null;
    }

    /**
     * The largest supported picture whose ratio is the preview params' ratio, else the largest.
     */
    @Nullable
    public PictureSize getPictureSize(@NonNull CameraInfo info) {
        List<PictureSize> sizes = info.getSupportedPictureSizes();
        PictureSize best = null;
        AspectRatio ratio = info.getAspectRatio();
        for (PictureSize size : sizes) {
            if (ratio != null && ratio.getValue() > 0 && !sameRatio(size, ratio)) {
                continue;
            }
            if (best == null || size.width * size.height > best.width * best.height) {
                best = size;
            }
        }
        if (best == null && !sizes.isEmpty()) {
            for (PictureSize size : sizes) {
                if (best == null || size.width * size.height > best.width * best.height) {
                    best = size;
                }
            }
        }
        return best;
    }

    /**
     * The largest supported preview of the picture's ratio, else the largest.
     */
    @Nullable
    public PreviewSize getPreviewSize(@NonNull CameraInfo info, @Nullable PictureSize pictureSize) {
        List<PreviewSize> sizes = info.getSupportedPreviewSizes();
        PreviewSize best = null;
        for (PreviewSize size : sizes) {
            if (pictureSize != null && (long) size.width * pictureSize.height != (long) size.height * pictureSize.width) {
                continue;
            }
            if (best == null || size.width * size.height > best.width * best.height) {
                best = size;
            }
        }
        if (best == null && !sizes.isEmpty()) {
            for (PreviewSize size : sizes) {
                if (best == null || size.width * size.height > best.width * best.height) {
                    best = size;
                }
            }
        }
        return best;
    }

    @NonNull
    public PreviewParams configPreviewParams(@NonNull PreviewParams previewParams, boolean check4To3) {
        return previewParams;
    }

    public float getZoom() {
        return 1.0F;
    }

    @Nullable
    public int[] getPreviewFpsRange() {
        return null;
    }

    public boolean isAutoExposureLock() {
        return false;
    }

    public boolean isAutoWhiteBalanceLock() {
        return false;
    }

    /**
     * The preview frame format, as android.graphics.ImageFormat (NV21 by default).
     */
    public int getPreviewFormat() {
        return android.graphics.ImageFormat.NV21;
    }

    private static boolean sameRatio(Size size, AspectRatio ratio) {
        float value = (float) Math.max(size.width, size.height) / Math.min(size.width, size.height);
        return Math.abs(value - ratio.getValue()) < 0.02F;
    }
}
