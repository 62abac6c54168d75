package com.renvozo.library.analytics.exitinfo;

import android.app.Activity;

import com.renvozo.library.analytics.base.observer.ActivityObserver;
import com.renvozo.library.analytics.base.observer.ObserverAtom;
import com.renvozo.library.analytics.base.observer.StateObserver;
import com.renvozo.library.analytics.core.provider.ActivityTaskProvider;
import com.renvozo.library.analytics.sdk.content.TeemoContext;
import com.renvozo.library.analytics.sdk.upload.EventUploader;

/**
 * Whether the app is in the foreground (a screen started and not stopped); the last screen is
 * recorded, and going to the background sends the stored events.
 */
public final class AppStateMonitor implements StateObserver {
    private static final AppStateMonitor INSTANCE = new AppStateMonitor();

    private int startedScreens;
    private volatile boolean enabled = true;

    private final ActivityObserver activityObserver = new ActivityObserver() {
        @Override
        public void onActivityStarted(Activity activity) {
            synchronized (AppStateMonitor.this) {
                startedScreens++;
            }
            ActivityTaskProvider.setLastActivity(activity.getApplicationContext(), activity.getClass().getName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            boolean background;
            synchronized (AppStateMonitor.this) {
                startedScreens = Math.max(0, startedScreens - 1);
                background = startedScreens == 0;
            }
            TeemoContext tc = TeemoContext.getInstance();
            if (background && enabled && tc != null) {
                EventUploader.scheduleUpload(tc);
            }
        }
    };

    private AppStateMonitor() {
    }

    public static AppStateMonitor getInstance() {
        return INSTANCE;
    }

    public ActivityObserver getActivityObserver() {
        return activityObserver;
    }

    public synchronized boolean isForeground() {
        return startedScreens > 0;
    }

    @Override
    public void onStateChanged(ObserverAtom<Boolean> state) {
        if ("enabled".equals(state.type)) {
            enabled = Boolean.TRUE.equals(state.value);
        }
    }
}
