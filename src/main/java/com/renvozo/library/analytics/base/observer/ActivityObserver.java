package com.renvozo.library.analytics.base.observer;

import android.app.Activity;

/**
 * Told when the app's screens start and stop.
 */
public interface ActivityObserver {
    void onActivityStarted(Activity activity);

    void onActivityStopped(Activity activity);
}
