/*
 * Single object kept for callers of the older sync API. Every sync becomes a flush of the shared
 * cookie store.
 */
package com.renvozo.webview.core;

import android.content.Context;

/**
 * Former cookie syncer: the cookie store writes itself now, so syncing is a flush.
 */
public class CommonCookieSyncManager {
    private static volatile CommonCookieSyncManager instance;

    private CommonCookieSyncManager() {
    }

    /**
     * The context is ignored; this returns the same instance as getInstance.
     */
    public static CommonCookieSyncManager createInstance(Context context) {
        return getInstance();
    }

    public static CommonCookieSyncManager getInstance() {
        if (instance == null) {
            synchronized (CommonCookieSyncManager.class) {
                if (instance == null) {
                    instance = new CommonCookieSyncManager();
                }
            }
        }
        return instance;
    }

    public void sync() {
        // Writes the cookies held in memory to disk through the system store.
        CommonCookieManager.getInstance().flush();
    }
}
