package com.renvozo.library.analytics.migrate;

import com.renvozo.library.analytics.base.observer.Collector;
import com.renvozo.library.analytics.sdk.content.TeemoContext;
import com.renvozo.library.analytics.sdk.db.EventStoreManager;

import java.util.Map;

/**
 * Events of the older analytics SDK carry its user id: the id it kept ("old_uid", taken over at
 * migration) goes with every event, so that the server can join the two.
 */
public class AnalyticsMigrationDbHelper implements Collector {
    @Override
    public void collect(Map<String, String> params) {
        TeemoContext tc = TeemoContext.getInstance();
        if (tc == null) {
            return;
        }
        String oldUid = EventStoreManager.getString(tc.getContext(), "old_uid");
        if (oldUid != null && !oldUid.isEmpty()) {
            params.put("old_uid", oldUid);
        }
    }
}
