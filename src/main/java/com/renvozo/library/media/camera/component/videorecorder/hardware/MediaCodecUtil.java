package com.renvozo.library.media.camera.component.videorecorder.hardware;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/** What the device's codecs can do for the recorder. */
public final class MediaCodecUtil {

    private static final String VIDEO_MIME = "video/avc";

    private MediaCodecUtil() {
    }

    /** Whether the device has an H.264 encoder of its own (not one of Android's software encoders). */
    public static boolean isHardwareEncodeSupported() {
        MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        for (MediaCodecInfo info : infos) {
            if (!info.isEncoder() || isSoftwareCodec(info.getName())) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (VIDEO_MIME.equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isSoftwareCodec(String name) {
        String lower = name.toLowerCase(java.util.Locale.US);
        return lower.startsWith("omx.google.") || lower.startsWith("c2.android.") || lower.startsWith("omx.ffmpeg.");
    }
}
