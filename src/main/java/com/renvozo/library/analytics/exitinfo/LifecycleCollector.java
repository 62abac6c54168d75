/*
 * Makes a session id and a start time at init and adds both to each parameter map; each init
 * starts a new session.
 */
package com.renvozo.library.analytics.exitinfo;

import com.renvozo.library.analytics.base.observer.Collector;
import com.renvozo.library.analytics.base.observer.InitObserver;
import com.renvozo.library.analytics.sdk.content.TeemoContext;

import java.util.Map;
import java.util.UUID;

/**
 * The process's session: an id made at init and the time since, with every event.
 */
public class LifecycleCollector implements InitObserver, Collector {
    private volatile String sessionId = "";
    private volatile long startTime;

    @Override
    public void onInitialized(TeemoContext context) {
        sessionId = UUID.randomUUID().toString();
        startTime = System.currentTimeMillis();
    }

    @Override
    public void collect(Map<String, String> params) {
        // Before init the id is empty and nothing is added. session_time is milliseconds since
        // init: init at 1000 and collect at 4500 gives "3500".
        if (!sessionId.isEmpty()) {
            params.put("session_id", sessionId);
            params.put("session_time", String.valueOf(System.currentTimeMillis() - startTime));
        }
    }
}
