/*
 * The entry point for tracking: it checks that the context exists, then posts the store to the job
 * engine, where insertEvent writes the row and asks for an upload.
 */
package com.renvozo.library.analytics.sdk.collection;

import com.renvozo.library.analytics.base.observer.param.EventParam;
import com.renvozo.library.analytics.sdk.content.TeemoContext;
import com.renvozo.library.analytics.sdk.db.EventStoreManager;
import com.renvozo.library.analytics.sdk.job.JobEngine;
import com.renvozo.library.analytics.sdk.utils.TeemoLog;

/**
 * Records a tracked event on the job thread and asks for an upload.
 */
public class EventCollector {
    private static final String TAG = "EventCollector";

    public void track(final EventParam event) {
        final TeemoContext tc = TeemoContext.getInstance();
        // An event tracked before the context exists is lost, not queued.
        if (tc == null) {
            TeemoLog.warn(TAG, "event " + event.eventId + " dropped: Teemo not started");
            return;
        }
        JobEngine.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // insertEvent returns -1 when the insert fails, and that is only logged.
                long id = EventStoreManager.insertEvent(tc.getContext(), event, true);
                TeemoLog.debug(TAG, "stored " + event.eventId + " as " + id);
            }
        });
    }
}
