package com.renvozo.library.media.camera.component.videorecorder;

/**
 * Recording options that hold for every recorder of the app.
 */
public final class RecordSupportUtil {
    private static volatile boolean autoAdaptDisplayEnabled;

    private RecordSupportUtil() {
    }

    /** Whether recorders take the video's orientation from the shape of the display (set by the app). */
    public static boolean isAutoAdaptDisplayEnabled() {
        return autoAdaptDisplayEnabled;
    }

    public static void setAutoAdaptDisplayEnabled(boolean enabled) {
        autoAdaptDisplayEnabled = enabled;
    }
}
