package com.renvozo.library.analytics;

/**
 * The app's listener of the device id (gid).
 */
public interface GidChangedListener {
    void onGidChanged(String gid, int status);
}
