package com.renvozo.library.analytics.gid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renvozo.library.analytics.Teemo;
import com.renvozo.library.analytics.base.storage.Persistence;
import com.renvozo.library.analytics.sdk.content.TeemoContext;
import com.renvozo.standin.MiscStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GidTest {
    private MiscStandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = MiscStandInServer.start(0);
        System.setProperty("stub.server", server.baseUrl());
        Teemo.resetForTesting();
        app = RuntimeEnvironment.getApplication();
        // Normal permissions the manifest asks for: a device grants them at install.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE);
        // The app's own start fetched too: let that one end, and the 1 s between refreshes pass.
        for (int i = 0; i < 300 && GidRefreshController.getInstance().isRunning(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(1100);
    }

    @After
    public void tearDown() {
        Teemo.resetForTesting();
        System.clearProperty("stub.server");
        server.stop();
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
    public void theStartFetchesTheGidAndCachesIt() throws Exception {
        Teemo.setup(app).start();
        String gid = waitForGid();
        assertNotNull(gid);
        assertEquals(1, server.gidsIssued());
        assertNotNull(Teemo.getGid());
        assertEquals(gid, TeemoContext.getInstance().getStorageManager().get(Persistence.KEY_GID));
        // The change is told: a gid_change event with the new gid reaches the analytics server.
        org.json.JSONObject change = null;
        for (int i = 0; i < 100 && change == null; i++) {
            for (org.json.JSONObject e : server.events()) {
                if ("gid_change".equals(e.getString("event_id"))) change = e;
            }
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertNotNull(change);
        assertEquals(gid, change.getJSONObject("params").getString("new_gid"));
        // Cached: a new start reads it back without asking the server.
        server.stop();
        Teemo.resetForTesting();
        GidHelper.clearInfoCache();
        Teemo.setup(app).start();
        assertEquals(gid, GidHelper.getGidInfo(TeemoContext.getInstance()).getId());
    }

    @Test
    public void aRefreshOfTheSameDeviceKeepsItsGid() throws Exception {
        Teemo.setup(app).start();
        String gid = waitForGid();
        assertNotNull(gid);
        Thread.sleep(1100);
        GidHelper.refresh(TeemoContext.getInstance(), true);
        for (int i = 0; i < 200 && GidRefreshController.getInstance().isRunning(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, server.gidsIssued());
        assertEquals(gid, GidFileCache.INSTANCE.readGid(app));
        assertTrue(TeemoContext.getInstance().getGidUpdateTime() > 0);
    }

    @Test
    public void theGidTokenIsFetchedOnceAndThenServedFromTheCache() throws Exception {
        Teemo.setup(app).start();
        assertNotNull(waitForGid());
        TeemoContext tc = TeemoContext.getInstance();
        GidToken token = GidTokenRefreshRunnable.GidTokenCompanion.obtainToken(app, tc, true, true, 5000, false);
        assertNotNull(token);
        assertTrue(token.getToken().startsWith("tk-"));
        assertEquals(3600_000L, token.getExpireTime());
        assertEquals(1, server.gidTokensIssued());
        // Valid and cached: no second request, also after a restart (file cache).
        assertEquals(token.getToken(), GidTokenRefreshRunnable.GidTokenCompanion.obtainToken(app, tc, false, true, 5000, false).getToken());
        assertEquals(token.getToken(), GidFileCache.INSTANCE.readToken(app).getToken());
        assertEquals(1, server.gidTokensIssued());
    }

    @Test
    public void aTokenAnswerWithoutTokenOrExpiryIsAnError() {
        Teemo.setup(app).start();
        TeemoContext tc = TeemoContext.getInstance();
        GidRequestBody body = new GidRequestBody(tc, null, null);
        assertEquals(0, body.parseToken("{\"token\":\"t\",\"expires\":0}", (short) 1).getState());
        assertEquals(0, body.parseToken("{\"expires\":60}", (short) 2).getState());
        assertEquals(202, body.parseToken("{\"token\":\"t\",\"expires\":60}", (short) 202).getState());
        GidToken ok = body.parseToken("{\"token\":\"t\",\"expires\":60}", (short) 2);
        assertEquals(60_000L, ok.getExpireTime());
        assertTrue(ok.isValid());
    }
}
