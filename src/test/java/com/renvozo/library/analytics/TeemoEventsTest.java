package com.renvozo.library.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvozo.library.analytics.sdk.collection.TEventInfoBuilderWrapper;
import com.renvozo.library.analytics.sdk.content.TeemoContext;
import com.renvozo.library.analytics.sdk.db.EventStoreManager;
import com.renvozo.library.analytics.sdk.observer.param.EventParam;
import com.renvozo.library.analytics.sdk.upload.EventUploader;
import com.renvozo.standin.MiscStandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TeemoEventsTest extends AnalyticsServerCase {
    @Test
    public void trackedEventsReachTheAnalyticsServerWithTheGlobalParams() throws Exception {
        Teemo.setup(app).setAppKey("5a03cee8a22dd311").start();
        // Global params are merged into each event's params, which is why "vip" appears beside
        // "screen_name".
        Teemo.setGlobalParams(Collections.singletonMap("vip", "personal_page"));
        Teemo.trackEvent(1, 1020, "account_view", new EventParam.Param("screen_name", "login"));

        JSONObject e = waitForEvent("account_view");
        assertNotNull(e);
        // The second argument of trackEvent arrives as the event's event_source.
        assertEquals(1020, e.getInt("event_source"));
        assertEquals("5a03cee8a22dd311", e.getString("app_key"));
        assertEquals("login", e.getJSONObject("params").getString("screen_name"));
        assertEquals("personal_page", e.getJSONObject("params").getString("vip"));
        // The collectors' data goes with it.
        assertTrue(e.getJSONObject("params").has("session_id"));
        assertTrue(e.getJSONObject("params").has("device_model"));
        // Sent events are no longer kept.
        for (int i = 0; i < 50 && EventStoreManager.countEvents(app) > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, EventStoreManager.countEvents(app));
    }

    @Test
    public void eventsStayStoredWhileTheServerIsDownAndGoWithTheNextUpload() throws Exception {
        server.stop();
        System.setProperty("stub.server", "http://127.0.0.1:1");
        Teemo.setup(app).setAppKey("5a03cee8a22dd311").start();
        Teemo.trackEvent(1, 1004, "camera_open");
        // Waits up to 50 rounds for the event to be written, so the failed upload below has
        // something to send.
        for (int i = 0; i < 50 && EventStoreManager.countEvents(app) == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The upload sends nothing and returns 0, and the event stays stored.
        assertEquals(0, EventUploader.uploadNow(TeemoContext.getInstance()));
        assertTrue(EventStoreManager.countEvents(app) >= 1);

        server = MiscStandInServer.start(0);
        // The property is set again because the new server listens on a different free port.
        System.setProperty("stub.server", server.baseUrl());
        // Once a server answers, uploadNow returns at least 1.
        assertTrue(EventUploader.uploadNow(TeemoContext.getInstance()) >= 1);
        assertNotNull(waitForEvent("camera_open"));
        assertEquals(0, EventStoreManager.countEvents(app));
    }

    @Test
    public void eventsBeforeTheStartAreDropped() throws Exception {
        // Tracked before setup: the SDK has not started yet, so this event is not kept.
        Teemo.trackEvent(1, 1004, "too_early");
        assertTrue(!Teemo.isStarted());
        Teemo.setup(app).start();
        Teemo.trackEvent(1, 1004, "in_time");
        assertNotNull(waitForEvent("in_time"));
        // Every event the server received is checked, so "too_early" cannot have arrived later in
        // the stream either.
        for (JSONObject e : server.events()) {
            assertTrue(!"too_early".equals(e.getString("event_id")));
        }
    }

    /**
     * The upload sends the bodies EventDataAssembler builds (127 events at most each) until the store is empty: each
     * event reaches the server once, with its params.
     */
    @Test
    public void storedEventsGoInTheAssemblersBodiesEachOnce() throws Exception {
        Teemo.setup(app).setAppKey("5a03cee8a22dd311").start();
        // 130 events are more than one body's 127, so sending them all takes a second body of 3.
        for (int i = 0; i < 130; i++) {
            EventStoreManager.insertEvent(app, new TEventInfoBuilderWrapper().setEventId("bulk").setEventType(1)
                    .setEventSource(1004).addParam("n", String.valueOf(i)).build(), false);
        }
        EventUploader.uploadNow(TeemoContext.getInstance());
        Set<String> sent = new HashSet<>();
        int count = 0;
        for (JSONObject e : server.events()) {
            if ("bulk".equals(e.getString("event_id"))) {
                count++;
                sent.add(e.getJSONObject("params").getString("n"));
            }
        }
        // 130 events with 130 distinct values of n means none was lost and none was sent twice.
        assertEquals(130, count);
        assertEquals(130, sent.size());
    }
}
