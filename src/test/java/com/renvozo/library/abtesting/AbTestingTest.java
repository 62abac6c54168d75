package com.renvozo.library.abtesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.SparseBooleanArray;

import com.renvozo.library.analytics.Teemo;
import com.renvozo.library.analytics.sdk.R;
import com.renvozo.standin.MiscStandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class AbTestingTest {
    private MiscStandInServer server;
    private Application app;
    private String appKey;

    @Before
    public void setUp() throws Exception {
        server = MiscStandInServer.start(0);
        System.setProperty("stub.server", server.baseUrl());
        Teemo.resetForTesting();
        ABTestingManager.resetForTesting();
        app = RuntimeEnvironment.getApplication();
        // Normal permissions the manifest asks for: a device grants them at install.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE);
        appKey = app.getString(R.string.teemo_app_key);
        // Registered before each test so every test starts with a known app;
        // anAppTheServerDoesNotKnowGetsNoCodes overrides the AES key afterwards.
        server.setAbApp(appKey, app.getString(R.string.teemo_ab_aes_key));
    }

    @After
    public void tearDown() {
        ABTestingManager.resetForTesting();
        Teemo.resetForTesting();
        System.clearProperty("stub.server");
        server.stop();
    }

    /**
     * Installs a callback, runs the app-start path and waits up to 15 seconds for
     * onRequestFinished, returning the success flag it reported; the assertion fails the test if
     * the callback never fires.
     */
    private boolean requestAndWait() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicBoolean ok = new AtomicBoolean();
        ABTestingManager.setCallback(new ABTestingCallback() {
            @Override
            public void onCodesChanged(String codes) {
            }

            @Override
            public void onRequestFinished(boolean success, String codes) {
                ok.set(success);
                done.countDown();
            }
        });
        // The app's start: Teemo starts the A/B SDK, which asks for the codes.
        Teemo.setup(app).start();
        // Robolectric holds main-looper work until idled, so startup tasks posted to the main
        // thread run here before the wait.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.await(15, TimeUnit.SECONDS));
        return ok.get();
    }

    /**
     * Builds the server's payload, e.g. codes(4101, 4102) gives
     * {"ab_codes":[{"code":4101,"value":"b","type":1,"version":1},{"code":4102,...}],"session":0}.
     */
    private static JSONObject codes(int... codes) throws Exception {
        JSONArray array = new JSONArray();
        for (int c : codes) {
            array.put(new JSONObject().put("code", c).put("value", "b").put("type", 1).put("version", 1));
        }
        return new JSONObject().put("ab_codes", array).put("session", 0);
    }

    @Test
    public void aCodeSetOnTheServerIsSeenByTheCaller() throws Exception {
        server.setAbCodes(appKey, codes(4101, 4102));
        assertTrue(requestAndWait());
        // Exactly one request went out for the start.
        assertEquals(1, server.abRequestCount());
        assertTrue(ABTestingManager.isInABTesting(app, 4101));
        assertFalse(ABTestingManager.isInABTesting(app, 4999));
        // The codes are cached: a new controller reads them from the file without a request.
        CountDownLatch written = new CountDownLatch(1);
        // Waiting for a no-op posted to JobEngine gives queued background work its turn before the
        // manager is reset and rebuilt.
        com.renvozo.library.analytics.sdk.job.JobEngine.getInstance().post(written::countDown);
        assertTrue(written.await(5, TimeUnit.SECONDS));
        ABTestingManager.resetForTesting();
        // With network requests off, the rebuilt manager can know 4102 only from the cache, and
        // the count below confirms that no second request was made.
        new ABTestingManager.Builder(app).setRequestByNetwork(false).build();
        assertTrue(ABTestingManager.isInABTesting(app, 4102));
        assertEquals(1, server.abRequestCount());
    }

    @Test
    public void otherProcessesAskTheMainProcessThroughTheProvider() throws Exception {
        server.setAbCodes(appKey, codes(4201));
        assertTrue(requestAndWait());
        // Its answers must match the codes that the main-process manager fetched just above.
        ContentProviderAbTesting other = new ContentProviderAbTesting();
        assertTrue(other.isInABTesting(app, 4201, true));
        assertFalse(other.isInABTesting(app, 4202, true));
        // Of the candidates 4203 and 4201, only 4201 was set on the server, and that is the one
        // returned.
        assertEquals(4201, other.enterResult(app, new int[]{4203, 4201}, 0, true));
        // A clear asked for by another process reaches the main process.
        other.clearABTestingCode(app);
        CountDownLatch cleared = new CountDownLatch(1);
        // The no-op on JobEngine is awaited so that the clear has been handled before the check.
        com.renvozo.library.analytics.sdk.job.JobEngine.getInstance().post(cleared::countDown);
        assertTrue(cleared.await(5, TimeUnit.SECONDS));
        assertFalse(ABTestingManager.isInABTesting(app, 4201, true));
    }

    @Test
    public void anAppTheServerDoesNotKnowGetsNoCodes() throws Exception {
        server.setAbApp(appKey, "00000000000000000000000000000000");
        server.setAbCodes(appKey, codes(4301));
        // The request's outcome is not asserted; the test only checks that the code set on the
        // server is not seen.
        requestAndWait();
        assertFalse(ABTestingManager.isInABTesting(app, 4301));
    }

    @Test
    public void theServersStatusTurnsTestingOff() throws Exception {
        server.setAbStatus(appKey, 0);
        server.setAbCodes(appKey, codes(4401));
        // No callback is used here; the status is polled instead, up to 100 tries of 50 ms, about
        // 5 seconds.
        Teemo.setup(app).start();
        for (int i = 0; i < 100 && AbStatusUtil.isEnabled(app); i++) {
            Thread.sleep(50);
        }
        assertFalse(AbStatusUtil.isEnabled(app));
        assertFalse(ABTestingManager.isInABTesting(app, 4401));
        // On again (the status is kept for the process).
        server.setAbStatus(appKey, 1);
        // updateStatus fetches the status again for the same app key, and the loop waits for it to
        // switch back on.
        AbStatusUtil.updateStatus(app, appKey);
        for (int i = 0; i < 100 && !AbStatusUtil.isEnabled(app); i++) {
            Thread.sleep(50);
        }
        assertTrue(AbStatusUtil.isEnabled(app));
    }

    @Test
    public void enteringAnEnteredCodeAgainKeepsOneEntry() throws Exception {
        AbTestingCache cache = new AbTestingCache();
        // The cache is filled directly, without the server or the manager.
        cache.mergeFromJson(codes(4501), System.currentTimeMillis());
        SparseBooleanArray hit = new SparseBooleanArray();
        hit.put(4501, true);
        cache.updateCodes(hit, 0, null, null);
        // Applying the same hit twice must not duplicate 4501 in the stored ab_codes array.
        cache.updateCodes(hit, 0, null, null);
        assertEquals(1, new JSONObject(cache.getJsonStrings()[0]).getJSONArray("ab_codes").length());
    }
}
