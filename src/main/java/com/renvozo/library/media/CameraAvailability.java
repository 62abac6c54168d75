package com.renvozo.library.media;

/**
 * Whether the wide (ultra-wide) back camera may be used: on unless switched off for the app.
 */
public final class CameraAvailability {
    private static volatile boolean available = true;
    private static volatile boolean wideCameraAvailable = true;

    private CameraAvailability() {
    }

    public static boolean isAvailable() {
        return available;
    }

    public static void setAvailable(boolean enable) {
        available = enable;
    }

    public static boolean isWideCameraAvailable() {
        return available && wideCameraAvailable;
    }

    public static void setWideCameraAvailable(boolean enable) {
        wideCameraAvailable = enable;
    }
}
