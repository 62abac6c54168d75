package com.renvozo.library.analytics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.renvozo.standin.MiscStandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The analytics tests' start: the stand-in server, the SDK forgotten before and after, and the events it got. */
public abstract class AnalyticsServerCase {
    protected MiscStandInServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = MiscStandInServer.start(0);
        System.setProperty("stub.server", server.baseUrl());
        Teemo.resetForTesting();
        app = RuntimeEnvironment.getApplication();
        // No Google Play services on this device: the advertising id service (read for the upload body) can't be bound.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    @After
    public void stopServer() {
        Teemo.resetForTesting();
        System.clearProperty("stub.server");
        server.stop();
    }

    /** The events of that id the server got (the SDK's own events come too), once it has count of them. */
    protected List<JSONObject> waitForEvents(String eventId, int count) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < 100 && found.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            found.clear();
            for (JSONObject e : server.events()) {
                if (eventId.equals(e.getString("event_id"))) {
                    found.add(e);
                }
            }
        }
        return found;
    }

    /** The first event of that id the server got, null when none came. */
    protected JSONObject waitForEvent(String eventId) throws Exception {
        List<JSONObject> found = waitForEvents(eventId, 1);
        return found.isEmpty() ? null : found.get(0);
    }
}
