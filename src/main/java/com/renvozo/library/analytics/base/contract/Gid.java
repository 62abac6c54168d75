package com.renvozo.library.analytics.base.contract;

import androidx.annotation.Nullable;

import com.renvozo.library.analytics.base.content.TeemoConfig;

/**
 * The device id (gid) as the SDK's parts see it.
 */
public interface Gid {

    interface GidModel {
        /** "" while there is none. */
        String getId();

        int getStatus();
    }

    /** Gives the current gid; needCheck: also check whether it must be fetched again. */
    interface GidProvider {
        GidModel getGidModel(TeemoConfig config, boolean needCheck);
    }

    interface GidChangedCallback {
        void onGidChanged(GidModel gidModel);
    }
}
