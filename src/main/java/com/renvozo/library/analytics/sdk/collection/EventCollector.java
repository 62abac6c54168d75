package com.renvozo.library.analytics.sdk.collection;

import com.renvozo.library.analytics.Teemo;
import com.renvozo.library.analytics.base.observer.param.EventParam;
import com.renvozo.library.analytics.sdk.content.TeemoContext;
import com.renvozo.library.analytics.sdk.db.EventStoreManager;
import com.renvozo.library.analytics.sdk.job.JobEngine;
import com.renvozo.library.analytics.sdk.upload.EventUploader;
import com.renvozo.library.analytics.sdk.utils.TeemoLog;

import java.util.Map;

/**
 * Records a tracked event on the job thread and asks for an upload.
 */
public class EventCollector {
    private static final String TAG = "EventCollector";

    public void track(final EventParam event) {
        final TeemoContext tc = TeemoContext.getInstance();
        if (tc == null) {
            TeemoLog.warn(TAG, "event " + event.eventId + " dropped: Teemo not started");
            return;
        }
        final String gid = Teemo.getGid();
        JobEngine.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = EventStoreManager.paramsOf(tc, event);
                long id = EventStoreManager.insertEvent(tc.getContext(), event, params, gid);
                TeemoLog.debug(TAG, "stored " + event.eventId + " as " + id);
                EventUploader.scheduleUpload(tc);
            }
        });
    }
}
