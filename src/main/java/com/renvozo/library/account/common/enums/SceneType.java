package com.renvozo.library.account.common.enums;

/**
 * Where an account page shows: full screen, half screen, or the ad half screen. The type is the
 * value sent to the server and statistics.
 */
public enum SceneType {
    FULL_SCREEN("full"),
    HALF_SCREEN("half"),
    AD_HALF_SCREEN("ad_half");

    private final String type;

    SceneType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
