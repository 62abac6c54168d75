package com.renvozo.library.analytics.gid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.renvozo.library.analytics.Teemo;
import com.renvozo.library.analytics.base.storage.Persistence;
import com.renvozo.library.analytics.sdk.content.TeemoContext;
import com.renvozo.standin.MiscStandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The app's own start (VChatApplication) fetches the gid: the setting points it at the stand-in first. */
@RunWith(RobolectricTestRunner.class)
public class GidTest {
    private static MiscStandInServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MiscStandInServer.start(0);
        System.setProperty("stub.server", server.baseUrl());
        Teemo.resetForTesting();
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("stub.server");
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // No Google Play services on this device: the advertising id service (read for the upload body) can't be bound.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Normal permissions the manifest asks for: a device grants them at install.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE);
        // The first test's Application may start before the setting is made: its fetch went
        // elsewhere, so this one fetches again (1 s after the last).
        waitWhileRefreshing();
        if (GidFileCache.INSTANCE.readGid(app).isEmpty()) {
            Thread.sleep(1100);
            GidHelper.refresh(TeemoContext.getInstance(), true);
        }
    }

    @After
    public void tearDown() throws Exception {
        waitWhileRefreshing();
        // The next test's Application starts Teemo again.
        Teemo.resetForTesting();
    }

    private static void waitWhileRefreshing() throws InterruptedException {
        for (int i = 0; i < 300 && GidRefreshController.getInstance().isRunning(); i++) {
            Thread.sleep(50);
        }
    }

    private String waitForGid() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            String gid = GidFileCache.INSTANCE.readGid(app);
            if (!gid.isEmpty()) {
                return gid;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void theAppsStartFetchesTheGidAndCachesIt() throws Exception {
        String gid = waitForGid();
        assertNotNull(gid);
        assertNotNull(Teemo.getGid());
        assertEquals(gid, TeemoContext.getInstance().getStorageManager().get(Persistence.KEY_GID));
        // The change is told: a gid_change event with the new gid reaches the analytics server.
        JSONObject change = null;
        for (int i = 0; i < 100 && change == null; i++) {
            for (JSONObject e : server.events()) {
                if ("gid_change".equals(e.getString("event_id"))
                        && gid.equals(e.getJSONObject("params").optString("new_gid"))) {
                    change = e;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertNotNull(change);
        // Cached: a new start reads it back from storage.
        waitWhileRefreshing();
        Teemo.resetForTesting();
        GidHelper.clearInfoCache();
        Teemo.setup(app).start();
        assertEquals(gid, GidHelper.getGidInfo(TeemoContext.getInstance()).getId());
    }

    @Test
    public void aRefreshOfTheSameDeviceKeepsItsGid() throws Exception {
        String gid = waitForGid();
        assertNotNull(gid);
        waitWhileRefreshing();
        int issued = server.gidsIssued();
        Thread.sleep(1100);
        GidHelper.refresh(TeemoContext.getInstance(), true);
        waitWhileRefreshing();
        assertEquals(issued, server.gidsIssued());
        assertEquals(gid, GidFileCache.INSTANCE.readGid(app));
        assertTrue(TeemoContext.getInstance().getGidUpdateTime() > 0);
    }

    @Test
    public void theGidTokenIsFetchedOnceAndThenServedFromTheCache() throws Exception {
        assertNotNull(waitForGid());
        TeemoContext tc = TeemoContext.getInstance();
        int issued = server.gidTokensIssued();
        GidToken token = GidTokenRefreshRunnable.GidTokenCompanion.obtainToken(app, tc, true, true, 5000, false);
        assertNotNull(token);
        assertTrue(token.getToken().startsWith("tk-"));
        assertEquals(3600_000L, token.getExpireTime());
        assertEquals(issued + 1, server.gidTokensIssued());
        // Valid and cached: no second request, also after a restart (file cache).
        assertEquals(token.getToken(), GidTokenRefreshRunnable.GidTokenCompanion.obtainToken(app, tc, false, true, 5000, false).getToken());
        assertEquals(token.getToken(), GidFileCache.INSTANCE.readToken(app).getToken());
        assertEquals(issued + 1, server.gidTokensIssued());
    }

    @Test
    public void aTokenAnswerWithoutTokenOrExpiryIsAnError() {
        GidRequestBody body = new GidRequestBody(TeemoContext.getInstance(), null, null);
        assertEquals(0, body.parseToken("{\"token\":\"t\",\"expires\":0}", (short) 1).getState());
        assertEquals(0, body.parseToken("{\"expires\":60}", (short) 2).getState());
        assertEquals(202, body.parseToken("{\"token\":\"t\",\"expires\":60}", (short) 202).getState());
        GidToken ok = body.parseToken("{\"token\":\"t\",\"expires\":60}", (short) 2);
        assertEquals(60_000L, ok.getExpireTime());
        assertTrue(ok.isValid());
    }
}
