package com.renvozo.library.vchatbeauty.camera.mtee;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Constants of the filter/beauty model choice.
 */
public final class MTFilterControl {
    public static final int MBC_SELFIE_MODEL_DEFAULT = 0;
    public static final int MBC_SELFIE_MODEL_NATURAL = 1;

    /** Which beauty model (selfie model) a configuration is made for. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MBCSelfieModel {
    }

    private MTFilterControl() {
    }
}
