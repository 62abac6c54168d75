package com.renvozo.library.media.camera.statistics;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

/**
 * Whether the device has an H.265 (HEVC) encoder or decoder, from the platform's codec list.
 */
final class HevcCodecSupport {

    private HevcCodecSupport() {
    }

    static boolean isEncoderSupported() {
        return hasCodec(true);
    }

    static boolean isDecoderSupported() {
        return hasCodec(false);
    }

    private static boolean hasCodec(boolean encoder) {
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (info.isEncoder() != encoder) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (MediaFormat.MIMETYPE_VIDEO_HEVC.equalsIgnoreCase(type)) {
                        return true;
                    }
                }
            }
        } catch (RuntimeException e) {
            return false;
        }
        return false;
    }
}
