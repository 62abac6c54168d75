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

    public abstract boolean isSwitchOn(Switcher switcher);

    public abstract StorageManager getStorageManager();
}
