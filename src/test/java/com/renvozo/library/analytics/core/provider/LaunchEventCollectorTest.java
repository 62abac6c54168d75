/*
 * Tests LaunchEventCollector through the analytics SDK, which is started before each test. An
 * activity coming to the foreground is reported as app_start, and leaving the app is reported as
 * app_end with the session's duration. A later launcher start is reported as a warm start that is
 * not the first and has no source. LaunchSourceParser turns a link's source parameters into a
 * single string and gives null when position_id is missing.
 */
package com.renvozo.library.analytics.core.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.renvozo.library.analytics.Teemo;
import com.renvozo.library.analytics.AnalyticsServerCase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchEventCollectorTest extends AnalyticsServerCase {
    @Before
    public void setUp() {
        // The SDK starts before any activity is built, so the first resume is the one it reports.
        Teemo.setup(app).setAppKey("5a03cee8a22dd311").start();
    }

    @Test
    public void comingToTheForegroundAndLeavingAreSentAsTheAppsStartAndEnd() throws Exception {
        // Opened from another app's link: the link names where the launch came from.
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("vchat://open?source_type=2&origin_app_key=k1&position_id=p9&creative_id=c7"));
        // setup() takes the activity through resume, which counts as coming to the foreground.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class, link).setup();

        JSONObject start = waitForEvents("app_start", 1).get(0);
        JSONObject params = start.getJSONObject("params");
        assertEquals("0", params.getString("launch_type"));
        assertEquals("1", params.getString("first_start"));
        // The source joins source_type, origin_app_key, position_id and creative_id with a
        // backspace character, in that order: 2, k1, p9, c7.
        assertEquals("2\bk1\bp9\bc7", params.getString("$launch_source"));
        assertTrue(params.has("session_id"));

        // Pausing and stopping the only activity sends the app to the background, which produces
        // app_end.
        first.pause().stop();
        JSONObject end = waitForEvents("app_end", 1).get(0);
        assertEquals("0", end.getJSONObject("params").getString("end_type"));
        // Duration is the end's time minus the start's time, both taken from the events
        // themselves.
        assertEquals(end.getLong("time") - start.getLong("time"), end.getLong("duration"));

        // Back from the launcher: a warm start, not the first, with no source.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(Activity.class, launcher).setup();
        // Waiting for two app_start events and taking index 1 picks this second launch.
        JSONObject again = waitForEvents("app_start", 2).get(1).getJSONObject("params");
        assertEquals("1", again.getString("launch_type"));
        assertEquals("0", again.getString("first_start"));
        assertEquals("", again.getString("$launch_source"));
        // last_upload_time carries the first start's time as a decimal string.
        assertEquals(String.valueOf(start.getLong("time")), again.getString("last_upload_time"));
    }

    @Test
    public void aSourceLinkWithoutItsPositionNamesNoSource() {
        // With no position_id the parser gives null, even though the other keys are present.
        assertEquals(null, LaunchEventCollector.LaunchSourceParser.INSTANCE.parseSourceFromUri(
                Uri.parse("vchat://open?origin_app_key=k1&creative_id=c7")));
        // With no source_type, its field comes out as "0" while the rest keep their order.
        assertEquals("0\bk1\bp9\bc7", LaunchEventCollector.LaunchSourceParser.INSTANCE.parseSourceFromUri(
                Uri.parse("vchat://open?origin_app_key=k1&position_id=p9&creative_id=c7")));
    }
}
