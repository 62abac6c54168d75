/*
 * Tracks foreground and background by counting started and stopped screens through one
 * ActivityObserver. The start that takes the count from 0 to 1 posts an app-start event to the job
 * thread. The stop that brings the count back to 0 posts an app-end event with the intent text
 * saved at that start and, while enabled, schedules an upload. The counter and the cold flag sit
 * under this object's lock, while the sink, the intent text and the enabled flag are volatile so
 * the job thread sees their current values.
 */
package com.renvozo.library.analytics.exitinfo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.analytics.base.observer.ActivityObserver;
import com.renvozo.library.analytics.base.observer.ObserverAtom;
import com.renvozo.library.analytics.base.observer.StateObserver;
import com.renvozo.library.analytics.base.storage.Persistence;
import com.renvozo.library.analytics.core.provider.ActivityTaskProvider;
import com.renvozo.library.analytics.core.provider.LaunchEventCollector;
import com.renvozo.library.analytics.core.provider.LaunchEventSink;
import com.renvozo.library.analytics.sdk.job.JobEngine;
import com.renvozo.library.analytics.sdk.content.TeemoContext;
import com.renvozo.library.analytics.sdk.upload.EventUploader;

/**
 * Whether the app is in the foreground (a screen started and not stopped); the last screen is
 * recorded, and coming to the foreground and going to the background are recorded as the app's
 * start and end events (the end sends the stored events).
 */
public final class AppStateMonitor implements StateObserver {
    private static final AppStateMonitor INSTANCE = new AppStateMonitor();

    /**
     * Screens started and not yet stopped; it is read and changed only under this object's lock
     * and never goes below zero.
     */
    private int startedScreens;
    private volatile boolean enabled = true;
    private volatile LaunchEventSink launchSink = new LaunchEventCollector();
    /** Whether this process has been in the foreground already (the next start is warm). */
    private boolean launched;
    /** The intent that brought the app to the foreground, as key/value text. */
    private volatile String launchIntent;

    private final ActivityObserver activityObserver = new ActivityObserver() {
        @Override
        public void onActivityStarted(Activity activity) {
            final boolean foreground;
            final boolean cold;
            synchronized (AppStateMonitor.this) {
                startedScreens++;
                foreground = startedScreens == 1;
                cold = !launched;
                launched = true;
            }
            // The last screen name is written on every start, not only the foreground one, and on
            // the calling thread.
            ActivityTaskProvider.setLastActivity(activity.getApplicationContext(), activity.getClass().getName());
            final TeemoContext tc = TeemoContext.getInstance();
            if (foreground && tc != null) {
                // Time and intent are taken here, before posting, so the event carries the moment
                // of the start rather than the moment the job runs.
                final long now = System.currentTimeMillis();
                final String base = keyValues(activity.getIntent());
                launchIntent = base;
                JobEngine.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // A missing LAST_TIME_LAUNCH_STARTED value marks the first start. The sink
                        // is read only when the job runs, so a reset before then changes which
                        // sink gets the event.
                        boolean firstStart = tc.getStorageManager().get(Persistence.LAST_TIME_LAUNCH_STARTED) == null;
                        launchSink.onAppStart(cold, firstStart, now, base, null, null);
                    }
                });
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            boolean background;
            synchronized (AppStateMonitor.this) {
                // A stop with no counted start keeps the count at 0 and still counts as going to
                // the background.
                startedScreens = Math.max(0, startedScreens - 1);
                background = startedScreens == 0;
            }
            TeemoContext tc = TeemoContext.getInstance();
            if (background && tc != null) {
                final long now = System.currentTimeMillis();
                // A finishing last screen is passed as an exit, and the end event reuses the
                // intent text from the start of this foreground period.
                final boolean exit = activity.isFinishing();
                final String base = launchIntent;
                JobEngine.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        launchSink.onAppEnd(exit, now, base, null);
                    }
                });
            }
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

    /** Used by Teemo's reset for tests only: no screen started, the next start cold. */
    public synchronized void resetForTesting() {
        startedScreens = 0;
        launched = false;
        launchIntent = null;
        launchSink = new LaunchEventCollector();
    }

    /** The intent's action, categories and data as "key=value&..." text. */
    private static String keyValues(Intent intent) {
        // Example: action android.intent.action.MAIN with category
        // android.intent.category.LAUNCHER and no data gives
        // "action=android.intent.action.MAIN&categories=android.intent.category.LAUNCHER". A null
        // intent, or one with none of the three, gives a null query, which is returned as "".
        Uri.Builder b = new Uri.Builder();
        if (intent != null) {
            if (intent.getAction() != null) {
                b.appendQueryParameter("action", intent.getAction());
            }
            if (intent.getCategories() != null) {
                b.appendQueryParameter("categories", TextUtils.join(",", intent.getCategories()));
            }
            if (intent.getDataString() != null) {
                b.appendQueryParameter("data", intent.getDataString());
            }
        }
        String query = b.build().getEncodedQuery();
        return query == null ? "" : query;
    }

    public ActivityObserver getActivityObserver() {
        return activityObserver;
    }

    @Override
    public void onStateChanged(ObserverAtom<Boolean> state) {
        // Only the "enabled" state is used, and a null value turns uploads off.
        if ("enabled".equals(state.type)) {
            enabled = Boolean.TRUE.equals(state.value);
        }
    }
}
