/*
 * Once the context is initialized, posts a job to the job engine that deletes stored events older
 * than seven days.
 */
package com.renvozo.library.analytics.sdk.collection;

import com.renvozo.library.analytics.base.observer.InitObserver;
import com.renvozo.library.analytics.sdk.content.TeemoContext;
import com.renvozo.library.analytics.sdk.db.EventStoreManager;
import com.renvozo.library.analytics.sdk.job.JobEngine;

/**
 * At init, events stored more than MAX_AGE_MILLIS ago (never sent) are deleted.
 */
public class EventCleaner implements InitObserver {
    /**
     * 7 × 24 × 3600 × 1000 = 604,800,000 ms.
     */
    static final long MAX_AGE_MILLIS = 7L * 24 * 3600 * 1000;

    @Override
    public void onInitialized(final TeemoContext context) {
        JobEngine.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The cutoff is computed when the job runs. A TEventInfo row is compared by the
                // time it happened.
                EventStoreManager.deleteEventsBefore(context.getContext(), System.currentTimeMillis() - MAX_AGE_MILLIS);
            }
        });
    }
}
