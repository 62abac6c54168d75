package com.renvozo.library.analytics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.renvozo.library.abtesting.ABTestingManager;
import com.renvozo.library.analytics.base.observer.param.EventParam;
import com.renvozo.library.analytics.sdk.R;
import com.renvozo.library.analytics.gid.GidHelper;
import com.renvozo.library.analytics.sdk.collection.EventCollector;
import com.renvozo.library.analytics.sdk.content.TeemoContext;
import com.renvozo.library.analytics.sdk.utils.TeemoLog;

import java.util.Map;

/**
 * The analytics SDK's facade: start, event tracking, the device id (gid) and global params.
 */
public final class Teemo {
    private static final String TAG = "Teemo";

    private static volatile TeemoContext started;

    private Teemo() {
    }

    public static Config setup(Application application) {
        return new Config(application);
    }

    /** Forgets the start, so that a test's own Application can start the SDK again. */
    @androidx.annotation.VisibleForTesting
    public static synchronized void resetForTesting() {
        started = null;
        TeemoContext.clearInstance();
        com.renvozo.library.analytics.exitinfo.AppStateMonitor.getInstance().resetForTesting();
        // Closed on the job thread, after the jobs already queued that use it.
        final java.util.concurrent.CountDownLatch closed = new java.util.concurrent.CountDownLatch(1);
        com.renvozo.library.analytics.sdk.job.JobEngine.getInstance().post(new Runnable() {
            @Override
            public void run() {
                com.renvozo.library.analytics.sdk.db.EventStoreManager.close();
                closed.countDown();
            }
        });
        try {
            closed.await(5, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static boolean isStarted() {
        return started != null;
    }

    static synchronized void start(Config config) {
        if (started != null) {
            return;
        }
        String process = com.renvozo.library.analytics.base.utils.AppUtil.getProcessName();
        if (process != null && !process.equals(config.application.getPackageName())) {
            // Another process of the app: its A/B queries go to the main process (provider).
            new ABTestingManager.Builder(config.application).setTestMode(config.testEnvironment).build();
            return;
        }
        // Without a key from the app, the build's own (the test one in the test environment).
        String appKey = !TextUtils.isEmpty(config.appKey) ? config.appKey : config.application.getString(
                config.testEnvironment ? R.string.teemo_test_app_key : R.string.teemo_app_key);
        TeemoMainClient client = new TeemoMainClient(config);
        TeemoContext tc = client.initialize(appKey);
        if (config.globalParams != null) {
            tc.putGlobalParams(config.globalParams);
        }
        started = tc;
        TeemoLog.info(TAG, "started, app key " + appKey);
        GidHelper.scheduleFetch(tc);
        new ABTestingManager.Builder(config.application).setTestMode(config.testEnvironment).build();
    }

    /**
     * Records an event and sends it to the analytics server with the next upload.
     *
     * @param eventType   1 normal, 2 page, 3 SDK internal
     * @param eventSource who tracks it (1 SDK, 1004 camera, 1020 account ...)
     */
    public static void trackEvent(int eventType, int eventSource, String eventId, EventParam.Param... params) {
        if (TextUtils.isEmpty(eventId)) {
            TeemoLog.warn(TAG, "trackEvent: empty event id dropped");
            return;
        }
        new EventCollector().track(new EventParam(eventType, eventSource, eventId, 0L, 0, params));
    }

    /** The device id the gid server gave, or null while there is none yet. */
    public static String getGid() {
        TeemoContext tc = TeemoContext.getInstance();
        Context context = tc != null ? tc.getContext() : null;
        String gid = GidHelper.getQuickGid(context);
        return TextUtils.isEmpty(gid) ? null : gid;
    }

    /** Params sent with every later event; a null value removes the key. */
    public static void setGlobalParams(Map<String, String> params) {
        TeemoContext tc = TeemoContext.getInstance();
        if (tc == null || params == null) {
            TeemoLog.warn(TAG, "setGlobalParams before start, dropped");
            return;
        }
        tc.putGlobalParams(params);
    }

    /**
     * What the app's start gives the SDK.
     */
    public static final class Config {
        final Application application;
        String appKey;
        String channelId;
        String sessionKey;
        String gidCode;
        boolean testEnvironment;
        boolean trackingEnabled = true;
        /** The app targets API 34: from API 30 on it runs under scoped storage. */
        boolean scopedStorageEnabled = true;
        Map<String, String> chargingParams;
        Map<String, String> stagingParams;
        Map<String, String> globalParams;
        GidChangedListener gidChangedListener;

        Config(Application application) {
            this.application = application;
        }

        public Config setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Config setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public Config setScopedStorageEnabled(boolean enabled) {
            this.scopedStorageEnabled = enabled;
            return this;
        }

        public Config setTestEnvironment(boolean test) {
            this.testEnvironment = test;
            return this;
        }

        public Config setGidChangedListener(GidChangedListener listener) {
            this.gidChangedListener = listener;
            return this;
        }

        public Config setGlobalParams(Map<String, String> params) {
            this.globalParams = params;
            return this;
        }

        public void start() {
            Teemo.start(this);
        }
    }
}
