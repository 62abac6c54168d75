package com.renvozo.library.analytics.base.content;

import android.content.Context;

import com.renvozo.library.analytics.base.storage.StorageManager;

/**
 * What the SDK's parts read of the running analytics setup.
 */
public abstract class TeemoConfig {

    public abstract Context getContext();

    public abstract String getAppKey();

    /** The test servers are used (the "t" environment). */
    public abstract boolean isTestEnvironment();

    public abstract boolean isInitialized();

    public abstract boolean isPrivacyControlOn(PrivacyControl control);

    /** Whether the privacy setting allows the data (the same as isPrivacyControlOn). */
    public boolean isAllowed(PrivacyControl control) {
        return isPrivacyControlOn(control);
    }

    public abstract boolean isSwitchOn(Switcher switcher);

    public abstract StorageManager getStorageManager();

    /** Basic mode: device identifiers (IMEI, ICCID, Android id) are not read. */
    public abstract boolean isBasicMode();

    public abstract boolean isRefreshBlocked();

    public abstract boolean isMainProcess();

    /** The SDK may read the device's own location (the app turned it on). */
    public boolean isLocalLocationEnabled() {
        return false;
    }

    /** Collection of device data is restricted (basic mode). */
    public boolean isCollectionRestricted() {
        return isBasicMode();
    }

    public com.renvozo.library.analytics.base.network.NetworkConfig getNetworkConfig() {
        return new com.renvozo.library.analytics.base.network.NetworkConfig(isTestEnvironment());
    }

    /** The status the gid server gave with the stored gid (0: none). */
    public int getGidStatus() {
        String s = getStorageManager().get(com.renvozo.library.analytics.base.storage.Persistence.KEY_GID_STATUS);
        try {
            return s == null ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getGidUpdateTime() {
        Long t = getStorageManager().get(com.renvozo.library.analytics.base.storage.Persistence.KEY_GID_UPDATE_TIME);
        return t == null ? 0L : t;
    }
}
