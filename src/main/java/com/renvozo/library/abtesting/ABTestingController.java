/*
 * Keeps the process-wide A/B code cache: it loads the cache from teemo_ab.dat at init, answers
 * lookups against it, merges server responses into it and writes it back through JobEngine jobs.
 * init stores the keys and settings and marks the instance initialized only once. It then runs
 * loadTask either inline (BLOCK_IN_MAIN) or on a background thread. Readers go through
 * waitForData, which may block on LOCK until loadTask sets dataLoaded and notifies. Each change to
 * the cache is followed by posting writeToDiskTask and by dispatchAbCodes, which stores the second
 * code string as ab_info and hands the first to the callback and to the optional broadcast.
 * Network requests start in requestAbCodes with a ResponseCallback, whose success path ends in
 * setABTestingCodes.
 */
package com.renvozo.library.abtesting;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvozo.library.abtesting.broadcast.AbBroadcastNotifier;
import com.renvozo.library.abtesting.util.AbFileUtil;
import com.renvozo.library.analytics.base.job.JobScheduler;
import com.renvozo.library.analytics.base.utils.DeviceUtil;
import com.renvozo.library.analytics.base.utils.ThreadUtils;
import com.renvozo.library.analytics.abtesting.AbTestingRequester;
import com.renvozo.library.analytics.sdk.R;
import com.renvozo.library.analytics.sdk.content.TeemoContext;
import com.renvozo.library.analytics.sdk.db.EventStoreManager;
import com.renvozo.library.analytics.sdk.job.JobEngine;
import com.renvozo.library.analytics.sdk.utils.TeemoLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class ABTestingController extends AbTestingBase {
    /**
     * Also used as the log tag by ResponseCallback and ResponseTask.
     */
    static final String LOG_TAG = "b";

    /**
     * 保护 abTestingData 的读写，并用于等待数据加载完成
     */
    private static final Object LOCK = new Object();

    // 是否已经初始化
    private volatile boolean initialized = false;

    /**
     * null means no request has been attempted in this process. requestAbCodes sets it TRUE while
     * a request is in flight. It becomes FALSE after finishRequest or a negative retry count.
     * While it is TRUE, requestABTestingCode refuses non-network requests.
     */
    Boolean requestFlag = null;

    /**
     * Pre-assignment bundles from the builder. They are turned into an AbTestingConfig when no
     * disk cache exists, or merged on every load when preAssignEnabled is set.
     */
    private PreAssignmentBundle[] preAssignments = null;

    private boolean preAssignEnabled = false;

    /**
     * The three key fields come from the builder and are replaced together by resource values in
     * loadKeys when any of them is missing.
     */
    private String appKey;
    private String aesKey;
    private byte aesVersion;

    /**
     * Selects the test or normal resource keys and is forwarded to AbTestingRequester.
     */
    private boolean testMode;

    // the real ab testing code data
    private AbTestingCache abTestingData = null;

    // 频次检查
    private long lastRequestTime = 0L;

    /**
     * Decides whether init runs loadTask inline and whether waitForData blocks.
     */
    private ABTestingConstants.INIT_MODES initMode = ABTestingConstants.INIT_MODES.BLOCK_IN_MAIN;

    /**
     * Set at the end of every loadTask path. It is volatile, so the fast check in waitForData sees
     * it without taking LOCK.
     */
    private volatile boolean dataLoaded = false;

    private Context appContext;

    /**
     * Registered at most once, on the main looper, in init.
     */
    private BroadcastReceiver connectivityReceiver;

    /**
     * Loads the cache. It falls back to the TeemoContext context, and without any context it
     * publishes an empty cache. Otherwise it reads the disk file and optionally applies
     * pre-assignments. It resets codes that are invalid or expired, posts the disk write and
     * dispatches the codes. Every path ends by setting dataLoaded and waking waiters.
     */
    private final Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            Context c = appContext;

            TeemoContext tc = TeemoContext.getInstance();
            if (c == null && tc != null) {
                c = tc.getContext();
            }

            if (c == null) {
                TeemoLog.warn(LOG_TAG, "load-disk: failed, AB init fatal error");

                // With no context nothing can be read, so an empty cache is published and waiters
                // receive a non-null value.
                AbTestingCache cache = new AbTestingCache(Long.MAX_VALUE);

                synchronized (LOCK) {
                    abTestingData = cache;
                }
            } else {
                long start = SystemClock.elapsedRealtime();

                if (AbStatusUtil.isEnabled(c)) {
                    boolean preAssignDeferred = false;

                    // read from disk and initialize abdata with them
                    AbTestingCache fromDisk = AbTestingCache.fromBytes(
                            AbFileUtil.readFile(c.getFileStreamPath("teemo_ab.dat")));
                    // fromBytes yielded nothing, so the cache starts empty and the pre-assignments
                    // are copied in when a TeemoContext exists to build the config.
                    if (fromDisk == null) {
                        fromDisk = new AbTestingCache(Long.MAX_VALUE);

                        if (preAssignments != null) {
                            if (tc != null) {
                                fromDisk.copyFromConfig(new AbTestingConfig(tc, preAssignments));
                            } else {
                                // The config cannot be built yet, so this step is deferred to
                                // preMixTask, which merges the pre-assignments when it runs.
                                preAssignDeferred = true;
                            }
                        }
                    }

                    // Published before the merge and expiry steps below, which mutate this same
                    // object. In modes where waitForData does not block, a caller can see the
                    // cache before those steps finish.
                    synchronized (LOCK) {
                        abTestingData = fromDisk;
                    }

                    if (preAssignEnabled) {
                        if (tc != null) {
                            // update strategies
                            fromDisk.mergeConfig(new AbTestingConfig(tc, preAssignments));
                        } else {
                            preAssignDeferred = true;
                        }
                    }

                    // check expired add codes
                    if (!fromDisk.isValid() || fromDisk.isExpired()) {
                        fromDisk.resetCodes();
                    }

                    // dispatch codes
                    String[] abCodes = fromDisk.getJsonStrings();

                    // write to disk
                    JobScheduler js = JobEngine.getInstance();
                    // preMixTask posts writeToDiskTask itself after merging, so the file is
                    // written once on either path.
                    js.post(preAssignDeferred ? preMixTask : writeToDiskTask);

                    // Dispatch runs on the loading thread. In BLOCK_IN_MAIN that is the thread
                    // calling init.
                    dispatchAbCodes(c, abCodes);
                } else {
                    AbTestingCache cache = new AbTestingCache(Long.MAX_VALUE);
                    synchronized (LOCK) {
                        abTestingData = cache;
                    }
                }

                long end = SystemClock.elapsedRealtime();

                TeemoLog.info(LOG_TAG, "loading data cost: " + (end - start) + "ms");
            }

            // Set before taking LOCK to notify. A waiter that rechecks under the lock either sees
            // true or is already waiting when notifyAll runs.
            dataLoaded = true;

            synchronized (LOCK) {
                // Only the blocking modes ever wait in waitForData, so the other modes need no
                // notify.
                if (initMode == ABTestingConstants.INIT_MODES.BLOCK_IN_BG ||
                        initMode == ABTestingConstants.INIT_MODES.BLOCK_IN_MAIN) {
                    LOCK.notifyAll();
                }
            }
        }
    };

    /**
     * Deferred pre-assignment merge posted by loadTask. If TeemoContext is still absent, it
     * returns without writing or dispatching.
     */
    private final Runnable preMixTask = new Runnable() {
        @Override
        public void run() {
            TeemoContext tc = TeemoContext.getInstance();

            if (tc == null) {
                TeemoLog.warn(LOG_TAG, "pre mixed fail!");
                return;
            }

            // Read without LOCK because loadTask has already published the cache before posting
            // this task.
            AbTestingCache cache = abTestingData;
            cache.mergeConfig(new AbTestingConfig(tc, preAssignments));
            // write to disk
            JobScheduler js = JobEngine.getInstance();
            js.post(writeToDiskTask);

            dispatchAbCodes(tc.getContext(), cache.getJsonStrings());
        }
    };

    /**
     * Serialises the current cache to teemo_ab.dat. It gets the cache through waitForData, so in a
     * blocking mode a job posted before loading finishes waits on the JobEngine thread.
     */
    private final Runnable writeToDiskTask = new Runnable() {
        @Override
        public void run() {
            // If appContext is not cached, fall back to the Teemo context.
            Context c = appContext;
            if (c == null) {
                TeemoContext tc = TeemoContext.getInstance();
                if (tc != null) {
                    c = tc.getContext();
                } else {
                    TeemoLog.debug(LOG_TAG, "writeToDiskTask: failed, context is empty");
                    return;
                }
            }

            if (c == null) {
                TeemoLog.warn(LOG_TAG, "w f as context is null");
            }

            if (AbStatusUtil.isEnabled(c)) {
                AbTestingCache abTestingData = waitForData();

                // waitForData returns null before init, and in that case nothing is written.
                if (abTestingData != null) {
                    AbFileUtil.writeFile(abTestingData.toBytes(),
                            c.getFileStreamPath(
                                    "teemo_ab.dat")
                    );
                }
            } else {
                TeemoLog.debug(LOG_TAG, "ABTesting off");
            }
        }
    };

    protected ABTestingController() {
    }

    /**
     * 请求接口获取AB代码
     *
     * @param c                 Context
     * @param bReportDevAttr    上报 DevAttr
     */
    final void requestAbCodes(final Context c, boolean bReportDevAttr, final int optionalAbTestingCode) {
        // The last argument doubles as the remaining retry count passed to ResponseCallback, which
        // re-requests with one less on failure. A start value of 2 allows up to three attempts (2,
        // 1, 0). A negative value only clears the in-flight flag.
        if (optionalAbTestingCode < 0) {
            requestFlag = Boolean.FALSE;
            return;
        }

        // Set before sending, so non-network calls to requestABTestingCode are refused until
        // finishRequest clears it.
        requestFlag = Boolean.TRUE;
        AbTestingRequester.requestCodes(c, new ResponseCallback(this, optionalAbTestingCode, c, bReportDevAttr),
                bReportDevAttr, appKey, aesKey, aesVersion);
    }

    /**
     * Needs at least two entries: index 1 is persisted as ab_info and index 0 goes to listeners.
     * clearABTestingCode passes two empty strings to clear both.
     */
    private static void dispatchAbCodes(Context context, String[] abCodes) {
        synchronized (LOCK) {
            EventStoreManager.putString(context, "ab_info", abCodes[1]);
        }

        ABTestingCallback callback = ABTestingManager.callback;
        if (callback != null) {
            callback.onCodesChanged(abCodes[0]);
        }

        if (ABTestingManager.broadcastEnabled) {
            AbBroadcastNotifier.notifyCodesChanged(context, abCodes[0]);
        }
    }

    /**
     * 等待读取ab_data
     *
     * @return abTestingData
     */
    private AbTestingCache waitForData() {
        // Fast path once loadTask has finished, with no locking.
        if (dataLoaded) {
            return abTestingData;
        }

        if (!initialized) {
            Log.e(LOG_TAG, "ABSDK is not initialized");
            return null;
        }

        // Waits only in BLOCK_IN_BG, or in BLOCK_IN_MAIN off the main thread. On the main thread
        // in BLOCK_IN_MAIN, and in every other mode, it returns whatever is currently published,
        // which may be null.
        if (initMode == ABTestingConstants.INIT_MODES.BLOCK_IN_BG ||
                (initMode == ABTestingConstants.INIT_MODES.BLOCK_IN_MAIN &&
                        !ThreadUtils.isMainThread())
                ) {
            synchronized (LOCK) {
                // Rechecked under LOCK because loadTask may have set the flag and notified between
                // the first check and here. Without this recheck the wait could miss that single
                // notify.
                if (dataLoaded) {
                    return abTestingData;
                }

                try {
                    // After waking or being interrupted, execution falls through to return the
                    // field as it stands.
                    LOCK.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return abTestingData;
    }

    /**
     * 从配置文件中读取key
     */
    private void loadKeys(@NonNull Context context) {
        // All three keys are replaced together when any is missing. For example, a builder appKey
        // with aesVersion 0 is overwritten by the resource appKey.
        Resources res = context.getResources();

        if (testMode) {
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(aesKey) || aesVersion <= 0) {
                appKey = res.getString(R.string.teemo_test_app_key);
                aesKey = res.getString(R.string.teemo_test_ab_aes_key);
                aesVersion = (byte) res.getInteger(R.integer.teemo_test_ab_aes_version);
            }
        } else {
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(aesKey) || aesVersion <= 0) {
                appKey = res.getString(R.string.teemo_app_key);
                aesKey = res.getString(R.string.teemo_ab_aes_key);
                aesVersion = (byte) res.getInteger(R.integer.teemo_ab_aes_version);
            }
        }

        TeemoLog.debugFormat(LOG_TAG,
                "st ab key: %s%s",
                appKey,
                testMode ? " in mode t" : " in mode n");
    }

    /**
     * Returns defValue for empty ids or when A/B is switched off. Otherwise matchCodes writes the
     * chosen value into outputArgs[0] and returns flags. Flag 2 triggers the follow-up task, and
     * flags 1 and 3 decide whether the value is reported as a new join or as a join in this hour.
     */
    @Override
    protected int enterResult(Context context, int[] abIds, int defValue, boolean autoJoin) {
        if (abIds == null || abIds.length == 0) {
            return defValue;
        }

        if (!AbStatusUtil.isEnabled(context)) {
            TeemoLog.debug(LOG_TAG, "abt off");
            return defValue;
        }

        // All false, so a null cache posts no task and returns defValue.
        boolean[] status = new boolean[4];

        int[] outputArgs = new int[]{defValue};
        AbTestingCacheBase data = waitForData();
        AbTestingCacheBase targetLocal = null;

        if (data != null) {
            status = data.matchCodes(abIds, defValue, outputArgs, autoJoin);
            targetLocal = data;
        }

        // Only when the caller did not ask for auto-join. The task chains writeToDiskTask, so the
        // changed cache is persisted after the notifications.
        if (!autoJoin && targetLocal != null && status[2]) {
            JobScheduler js = JobEngine.getInstance();
            JoiningTask task = new JoiningTask(
                    context, targetLocal,
                    status[1] ? new Integer[]{outputArgs[0]} : null,
                    status[3] ? new Integer[]{outputArgs[0]} : null,
                    status[2],
                    ABTestingManager.uploadEnabled,
                    targetLocal == data ? writeToDiskTask : null
            );
            js.post(task);
        }

        return outputArgs[0];
    }

    /**
     * 获取AB code字符串，没有返回空字符串
     *
     * @param context    上下文
     * @return AB test string
     */
    @Override
    protected String getAbInfo(Context context, boolean onlyUntouched, boolean touch, int apiCode) {
        // Every early exit returns an empty string rather than null.
        if (context == null) {
            TeemoLog.error(LOG_TAG, "getABTestingCodeString context == null");
            return "";
        }
        if (!AbStatusUtil.isEnabled(context)) {
            TeemoLog.debug(LOG_TAG, "abt off");
            return "";
        }

        AbTestingCache cache = waitForData();
        if (cache == null) {
            return "";
        }

        String[] abCodes;

        // touch changes the cache, so the result is persisted afterwards.
        if (touch) {
            cache.touch();
            abCodes = cache.getJsonStrings();

            JobEngine.getInstance().post(writeToDiskTask);
        } else {
            abCodes = cache.getJsonStrings();
        }

        // apiCode 3 and the default case index getJsonStrings() directly, so it must return at least
        // four entries; onlyUntouched picks the odd index. The -1 used by ResponseCallback falls into
        // the default case.
        switch (apiCode) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
                // Groups 0–2 and 4–6 are rendered by the cache per group. Group 3 and any other
                // value use the precomputed strings below.
                return cache.toJsonForGroup(apiCode, onlyUntouched);
            case 3:
                return abCodes[onlyUntouched ? 3 : 2];
            default:
                return abCodes[onlyUntouched ? 1 : 0];
        }
    }

    /**
     * Replaces the cache with an empty one and persists it. It resets last_request_time to 0, so
     * getLastRTime reports no request, and dispatches empty strings to clear ab_info and notify
     * listeners.
     */
    @Override
    protected void clearABTestingCode(Context context) {
        if (context == null) {
            return;
        }

        if (!AbStatusUtil.isEnabled(context)) {
            TeemoLog.debug(LOG_TAG, "abt off");
            return;
        }

        TeemoLog.debug(LOG_TAG, "clear ABTestingCode from SharedPreferences == ");

        // If loading has not published a cache yet, the file is not rewritten, but the stored time
        // and ab_info are still cleared.
        if (abTestingData != null) {
            synchronized (LOCK) {
                AbTestingCache cache = new AbTestingCache(Long.MAX_VALUE);
                abTestingData = cache;
            }
            JobEngine.getInstance().post(writeToDiskTask);
        }

        context.getApplicationContext()
                .getSharedPreferences("sp_ab_testing", 4)
                .edit()
                .putLong("last_request_time", 0)
                .apply();

        dispatchAbCodes(context, new String[]{"", ""});
    }

    @Override
    protected void setIsInABTesting(Context context, SparseBooleanArray array) {
        // Uses group 3 as the default type.
        setIsInABTestingWithType(context, array, 3);
    }

    @Override
    protected void setIsInABTestingWithType(Context context,
                                 SparseBooleanArray codeAndHour,
                                 int apiCode
    ) {
        // updateCodes fills the two lists with ids newly joined and ids new in this hour. Only
        // when it reports a change is a JoiningTask posted, with notification on and the disk
        // write chained.
        if (codeAndHour == null) {
            return;
        }

        if (!AbStatusUtil.isEnabled(context)) {
            TeemoLog.debug(LOG_TAG, "abt off");
            return;
        }

        ArrayList<Integer> newJoinedAssists = new ArrayList<>();
        ArrayList<Integer> newHourAssists = new ArrayList<>();

        AbTestingCacheBase localRef = waitForData();
        AbTestingCacheBase targetRef = null;

        boolean changed = localRef != null &&
                localRef.updateCodes(codeAndHour, apiCode, newJoinedAssists, newHourAssists);

        if (changed) {
            targetRef = localRef;
        }

        if (targetRef != null) {
            JobScheduler js = JobEngine.getInstance();
            JoiningTask task = new JoiningTask(
                    context,
                    targetRef,
                    newJoinedAssists.toArray(new Integer[newJoinedAssists.size()]),
                    newHourAssists.toArray(new Integer[newHourAssists.size()]),
                    true,
                    ABTestingManager.uploadEnabled,
                    targetRef == localRef ? writeToDiskTask : null
            );

            js.post(task);
        }
    }

    @Override
    protected void init(@NonNull ABTestingManager.Builder builder) {
        // The keys and appContext are assigned before the once-only guard, so a repeated init call
        // overwrites them but does not reload or re-register anything.
        ABTestingConstants.INIT_MODES initMode = builder.initMode;
        boolean preAssign = builder.preAssign;
        ABTestingConstants.ENV_P_TYPE preMixType = builder.envType;
        boolean requestByNetwork = builder.requestByNetwork;
        Context app = builder.context;

        appContext = app;

        Boolean isTestMode = builder.testMode;
        if (isTestMode != null) {
            testMode = isTestMode;
        } else {
            testMode = false;
        }

        appKey = builder.appKey;
        aesKey = builder.aesKey;
        aesVersion = builder.aesVersion;

        loadKeys(app);

        // The flag is set under the ABTestingManager class lock, so concurrent init calls let
        // exactly one proceed.
        synchronized (ABTestingManager.class) {
            if (initialized) {
                return;
            }
            initialized = true;
        }

        this.initMode = initMode;
        preAssignments = builder.preAssignments;
        preAssignEnabled = preAssign;

        AbTestingRequester.setTestMode(testMode);
        AbTestingRequester.setEnvType(preMixType);

        AbStatusUtil.setAppKey(appKey);

        // BLOCK_IN_MAIN loads on the caller's thread, so init returns with dataLoaded set. Other
        // modes return at once and load in the background.
        if (this.initMode == ABTestingConstants.INIT_MODES.BLOCK_IN_MAIN) {
            loadTask.run();
        } else {
            ThreadUtils.runInBackground(loadTask);
        }

        // Registration is posted to the main looper. The field is checked again inside because it
        // is only assigned when the posted runnable runs.
        if (connectivityReceiver == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (connectivityReceiver != null) {
                        return;
                    }

                    TeemoLog.debug(LOG_TAG, "run: register connectivity receiver on API 24+");

                    connectivityReceiver = new com.renvozo.library.abtesting.broadcast.ConnectivityReceiver();
                    try {
                        app.registerReceiver(connectivityReceiver, new IntentFilter(
                                ConnectivityManager.CONNECTIVITY_ACTION));
                    } catch (Exception e) {
                        TeemoLog.warn(LOG_TAG, "unable to register network-state-changed receiver");
                    }
                }
            });
        }

        // Local receiver for the get and request actions. The request action is sent below when
        // requestByNetwork is set.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renvozo.library.abtesting.ACTION_GET_ABTESTING_CODE");
        filter.addAction("com.renvozo.library.abtesting.ACTION_REQUEST_ABTESTING_CODE");

        LocalBroadcastManager.getInstance(app)
                .registerReceiver(new com.renvozo.library.abtesting.broadcast.AbBroadcastReceiver(), filter);

        // The cast requires the application context to be an Application.
        ABTestingManager.registerApplication((Application) app.getApplicationContext());

        TeemoContext tc = TeemoContext.getInstance();
        // When TeemoContext is ready, the plugin is attached and the status is refreshed now.
        // Otherwise this work moves to a JobEngine job, which still refreshes the status and sends
        // the request even if the plugin cannot be attached.
        if (tc != null && tc.isInitialized()) {
            new AbTestingProviderPlugin().attach(tc);

            AbStatusUtil.updateStatus(app, appKey);
            if (requestByNetwork) {
                LocalBroadcastManager.getInstance(app)
                        .sendBroadcast(new Intent("com.renvozo.library.abtesting.ACTION_REQUEST_ABTESTING_CODE"));
                TeemoLog.debug(LOG_TAG, "Request refresh ab code by network!");
            }
        } else {
            JobEngine.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    TeemoContext tc = TeemoContext.getInstance();
                    if (tc != null) {
                        new AbTestingProviderPlugin().attach(tc);
                    } else {
                        TeemoLog.error(LOG_TAG, "t context is null");
                    }

                    AbStatusUtil.updateStatus(app, appKey);
                    if (requestByNetwork) {
                        LocalBroadcastManager.getInstance(app)
                                .sendBroadcast(new Intent("com.renvozo.library.abtesting.ACTION_REQUEST_ABTESTING_CODE"));
                        TeemoLog.debug(LOG_TAG, "Request refresh ab code by network!");
                    }
                }
            });
        }
    }

    /**
     * 检测是否在AB测试组内
     *
     * @return true 在测试组内，否则false
     */
    @Override
    public boolean isInABTesting(Context context, int abTestingCode, boolean isFirstEnter) {
        // Returns false for a null context, a non-positive code or when A/B is switched off. The
        // code is matched alone with default 0, and the result comes from the matchCodes flags.
        // When this is not the first enter and flag 2 is set, a JoiningTask reports the code and
        // chains the disk write.
        if (context == null) {
            Log.e(LOG_TAG, "isInABTesting context == null");
            return false;
        }
        if (abTestingCode <= 0) {
            return false;
        }

        if (!AbStatusUtil.isEnabled(context)) {
            TeemoLog.debug(LOG_TAG, "abt off");
            return false;
        }

        boolean[] status = new boolean[4];
        boolean[] statusT = new boolean[4];

        int[] abTestingCodes = new int[]{abTestingCode};
        int[] outputArgs = new int[1];

        AbTestingCacheBase data = waitForData();
        AbTestingCacheBase targetLocal = null;

        if (data != null) {
            statusT = data.matchCodes(abTestingCodes, 0, outputArgs, isFirstEnter);
            targetLocal = data;
        }

        if (!isFirstEnter && targetLocal != null && (status[2] || statusT[2])) {
            JobScheduler js = JobEngine.getInstance();
            JoiningTask task = new JoiningTask(
                    context, targetLocal,
                    (status[1] || statusT[1]) ? new Integer[]{outputArgs[0]} : null,
                    (status[3] || statusT[3]) ? new Integer[]{outputArgs[0]} : null,
                    true,
                    ABTestingManager.uploadEnabled,
                    writeToDiskTask
            );
            js.post(task);
        }

        return status[0] || statusT[0];
    }

    /**
     * 从网络加载AB测试代码
     *
     * @param context           Context
     */
    @Override
    protected boolean requestABTestingCode(Context context,
                                           boolean forceUpdateDevice,
                                           int optionalGroup,
                                           boolean byNetworkStatus) {
        // Returns true only when a request was started. The network-status path needs connectivity
        // but skips the in-flight and 10-second checks. It uses the application context with
        // device attributes off.
        if (context == null) {
            TeemoLog.error(LOG_TAG, "requestABTestingCode context == null");
            return false;
        }

        if (!ABTestingManager.canRequest()) {
            return false;
        }

        if (byNetworkStatus) {
            if (!DeviceUtil.NetworkUtil.isNetworkAvailable(context)) {
                return false;
            }
            requestAbCodes(context.getApplicationContext(), false, optionalGroup);
        } else {
            if (requestFlag != null && requestFlag) {
                return false;
            }

            // 10秒内请求过了,就不再请求,防止频繁重复请求
            if (System.currentTimeMillis() - lastRequestTime < 10000L) {
                return false;
            }
            lastRequestTime = System.currentTimeMillis();

            // no request made yet
            if (requestFlag == null) {
                // Set to false rather than left null, so the no-connection check runs only on the
                // first attempt.
                requestFlag = false;

                if (!DeviceUtil.NetworkUtil.isNetworkAvailable(context)) {
                    TeemoLog.debug(LOG_TAG, "requestABTestingCode: no connection & first startup");
                    return false;
                }
            }

            requestAbCodes(context, forceUpdateDevice, optionalGroup);
        }

        return true;
    }

    /**
     * 从sp中获取上次请求时间
     *
     * @param context context
     * @return 上次请求时间戳
     */
    @Override
    protected long getLastRTime(Context context) {
        // Returns 0 when nothing has been stored or after clearABTestingCode.
        return context.getApplicationContext()
                .getSharedPreferences("sp_ab_testing", 4)
                .getLong("last_request_time", 0L);
    }

    /**
     * Called from ResponseTask on the JobEngine. It merges the response into the current cache, or
     * into a fresh one if none is loaded. A JSON parse failure is only logged, and the cache is
     * still published, written, dispatched and timestamped.
     */
    protected void setABTestingCodes(Context context, String response) {
        if (context == null) {
            TeemoLog.error(LOG_TAG, "setABTestingCodes context == null");
            return;
        }

        AbTestingCache local = waitForData();
        if (local == null) {
            local = new AbTestingCache();
        }

        try {
            local.mergeFromJson(new JSONObject(response), System.currentTimeMillis());
        } catch (Exception e) {
            TeemoLog.error(LOG_TAG, e.toString());
        }

        synchronized (LOCK) {
            abTestingData = local;
        }

        String[] abCodes = local.getJsonStrings();

        // write data to disk
        JobScheduler js = JobEngine.getInstance();
        js.post(writeToDiskTask);

        dispatchAbCodes(context, abCodes);

        context.getApplicationContext()
                .getSharedPreferences("sp_ab_testing", 4)
                .edit()
                .putLong("last_request_time", System.currentTimeMillis())
                .apply();
    }

    /**
     * Follow-up run on the JobEngine after a match changed the cache. startTime is taken at
     * construction, so join events carry the time of the match rather than of the job. Steps run
     * in order: dispatch, then first-join notices, then hourly notices with optional upload, then
     * nextTask inline on the same thread.
     */
    private static class JoiningTask implements Runnable {
        private Context appContext;
        private AbTestingCacheBase abTestingData;
        private Integer[] joinedIds;
        private Integer[] newHourIds;
        private long startTime;
        private boolean notifyCodes;
        private boolean uploadCodes;
        private Runnable nextTask;

        public JoiningTask(Context context,
                           AbTestingCacheBase abTestingData,
                           Integer[] joinedIds,
                           Integer[] newHourIds,
                           boolean notifyCodes,
                           boolean uploadCodes,
                           Runnable nextTask) {
            this.appContext = context;
            this.abTestingData = abTestingData;
            this.joinedIds = joinedIds;
            this.newHourIds = newHourIds;
            this.notifyCodes = notifyCodes;
            this.uploadCodes = uploadCodes;
            this.nextTask = nextTask;

            startTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            String[] abCodes = abTestingData.getJsonStrings();

            if (notifyCodes) {
                dispatchAbCodes(appContext, abCodes);
            }

            if (joinedIds != null) {
                for (int i = 0; i < joinedIds.length; i++) {
                    TeemoLog.debug(LOG_TAG, "====== new joining: " + joinedIds[i]);
                    AbBroadcastNotifier.notifyJoined(appContext, joinedIds[i], true, startTime);
                }
            }

            if (newHourIds != null) {
                for (int i = 0; i < newHourIds.length; i++) {
                    TeemoLog.debug(LOG_TAG, "====== new joining in this hour: " + newHourIds[i]);
                    AbBroadcastNotifier.notifyJoined(appContext, newHourIds[i], false, startTime);

                    if (uploadCodes) {
                        // The upload carries the first code string, the same one passed to the
                        // callback.
                        AbBroadcastNotifier.uploadJoined(appContext, abCodes[0], newHourIds[i]);
                    }
                }
            }

            if (nextTask != null) {
                nextTask.run();
            }
        }
    }
}
