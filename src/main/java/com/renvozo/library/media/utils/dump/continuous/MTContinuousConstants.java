package com.renvozo.library.media.utils.dump.continuous;

/**
 * Names of the stages and data types of a continuous frame dump.
 */
public final class MTContinuousConstants {
    public static final String STAGE_PRODUCER = "producer";
    public static final String STAGE_APPLY_CONFIG = "apply_config";
    public static final String STAGE_DRAW_FRAME = "draw_frame";
    public static final String STAGE_CONSUMER = "consumer";
    public static final String TYPE_DETECT_DATA = "detect_data";
    public static final String TYPE_IMAGE = "image";

    private MTContinuousConstants() {
    }
}
