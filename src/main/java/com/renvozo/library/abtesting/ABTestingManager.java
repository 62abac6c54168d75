/*
 * Holds one process-wide implementation, chosen at the first init by whether this is the main
 * process. Every public query and request is forwarded to it. Before init, each call returns a
 * fixed default: codeToSet, false, "", 0, or nothing done. The Builder collects keys, modes and
 * pre-assignments, and build() passes it to init. The enabled flag is read only by canRequest. The
 * callback and the broadcast and upload flags are static fields other classes of the package read.
 */
package com.renvozo.library.abtesting;

import android.app.Application;
import android.content.Context;
import android.util.SparseBooleanArray;

import androidx.annotation.Nullable;

/**
 * The A/B SDK's facade: init, the codes the user is in, and requests for new codes.
 */
public final class ABTestingManager {
    /** Retries of a codes request after the first attempt. */
    private static final int REQUEST_RETRIES = 2;

    static volatile ABTestingCallback callback;
    static volatile boolean broadcastEnabled = true;
    static volatile boolean uploadEnabled = true;
    private static volatile boolean enabled = true;
    private static volatile AbTestingBase impl;
    private static volatile Application application;

    private ABTestingManager() {
    }

    /**
     * The implementation is created once per process. A later build() runs init again on the same
     * instance with the new builder.
     */
    static synchronized void init(Builder builder) {
        if (impl == null) {
            // A process name that cannot be read is treated as the main process.
            impl = isMainProcess(builder.context) ? new ABTestingController() : new ContentProviderAbTesting();
        }
        impl.init(builder);
    }

    /** Forgets init, so that a test's own Application can init the SDK again. */
    @androidx.annotation.VisibleForTesting
    public static synchronized void resetForTesting() {
        // The broadcast and upload flags and the registered application keep their values.
        impl = null;
        callback = null;
        enabled = true;
    }

    private static boolean isMainProcess(Context context) {
        String process = com.renvozo.library.analytics.base.utils.AppUtil.getProcessName();
        return process == null || process.equals(context.getPackageName());
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    /**
     * This is false before init or after setEnabled(false). The query methods above do not check
     * enabled.
     */
    static boolean canRequest() {
        return enabled && impl != null;
    }

    static void registerApplication(Application app) {
        application = app;
    }

    @Nullable
    static Application getApplication() {
        return application;
    }

    public static void setCallback(@Nullable ABTestingCallback abCallback) {
        callback = abCallback;
    }

    public static void setBroadcastEnabled(boolean on) {
        broadcastEnabled = on;
    }

    public static void setUploadEnabled(boolean on) {
        uploadEnabled = on;
    }

    /**
     * Before init, the code the caller offered is returned unchanged.
     */
    public static int enterResult(Context context, int[] codesInTheSameTest, int codeToSet, boolean isDryRun) {
        AbTestingBase i = impl;
        return i == null ? codeToSet : i.enterResult(context, codesInTheSameTest, codeToSet, isDryRun);
    }

    public static boolean isInABTesting(Context context, int code) {
        return isInABTesting(context, code, false);
    }

    public static boolean isInABTesting(Context context, int code, boolean isDryRun) {
        AbTestingBase i = impl;
        return i != null && i.isInABTesting(context, code, isDryRun);
    }

    public static String getAbInfo(Context context, boolean onlyUntouched, boolean touch, int resultSetType) {
        AbTestingBase i = impl;
        return i == null ? "" : i.getAbInfo(context, onlyUntouched, touch, resultSetType);
    }

    /** The codes JSON of all codes the user has. */
    public static String getABTestingCodes(Context context) {
        // The arguments ask for all codes, untouched or not, with none marked touched and a result
        // set type of -1.
        return getAbInfo(context, false, false, -1);
    }

    /** Marks the codes as ones the user is in (e.g. codes a server answer says were hit). */
    public static void setIsInABTesting(Context context, int[] codes) {
        // A null or empty array returns without calling the implementation.
        if (codes == null || codes.length == 0) {
            return;
        }
        // Duplicate codes collapse into one entry, and every entry is true.
        SparseBooleanArray codesAndIns = new SparseBooleanArray(codes.length);
        for (int code : codes) {
            codesAndIns.put(code, true);
        }
        AbTestingBase i = impl;
        if (i != null) {
            i.setIsInABTesting(context, codesAndIns);
        }
    }

    public static void setIsInABTesting(Context context, SparseBooleanArray codesAndIns, int resultSetType) {
        AbTestingBase i = impl;
        if (i != null) {
            i.setIsInABTestingWithType(context, codesAndIns, resultSetType);
        }
    }

    public static void clearABTestingCode(Context context) {
        AbTestingBase i = impl;
        if (i != null) {
            i.clearABTestingCode(context);
        }
    }

    public static long getLastRTime(Context context) {
        AbTestingBase i = impl;
        return i == null ? 0L : i.getLastRTime(context);
    }

    /** Asks the server for the codes; false when no request was sent. */
    public static boolean requestABTestingCode(Context context, boolean force) {
        AbTestingBase i = impl;
        // The request passes the retry count and false for the network-status flag.
        return i != null && i.requestABTestingCode(context, force, REQUEST_RETRIES, false);
    }

    /** The network came back: asks again without the in-flight and 10 s limits. */
    public static boolean onNetworkAvailable(Context context) {
        AbTestingBase i = impl;
        // This is the same request as requestABTestingCode but not forced and with the
        // network-status flag true.
        return i != null && i.requestABTestingCode(context, false, REQUEST_RETRIES, true);
    }

    /**
     * What the app gives the A/B SDK; build() starts it.
     */
    public static final class Builder {
        /**
         * The application context is kept when there is one, so the builder does not hold an
         * Activity.
         */
        final Context context;
        String appKey;
        String aesKey;
        byte aesVersion;
        /**
         * A boxed Boolean, so null means the app never called setTestMode.
         */
        Boolean testMode;
        /**
         * Defaults are BLOCK_IN_MAIN and DEFAULT unless the app sets others.
         */
        ABTestingConstants.INIT_MODES initMode = ABTestingConstants.INIT_MODES.BLOCK_IN_MAIN;
        ABTestingConstants.ENV_P_TYPE envType = ABTestingConstants.ENV_P_TYPE.DEFAULT;
        boolean preAssign;
        boolean requestByNetwork = true;
        PreAssignmentBundle[] preAssignments;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setKeys(String appKey, String aesKey, byte aesVersion) {
            this.appKey = appKey;
            this.aesKey = aesKey;
            this.aesVersion = aesVersion;
            return this;
        }

        public Builder setTestMode(boolean test) {
            testMode = test;
            return this;
        }

        public Builder setInitMode(ABTestingConstants.INIT_MODES mode) {
            initMode = mode;
            return this;
        }

        public Builder setEnvType(ABTestingConstants.ENV_P_TYPE type) {
            envType = type;
            return this;
        }

        public Builder setRequestByNetwork(boolean request) {
            requestByNetwork = request;
            return this;
        }

        /**
         * The bundles and the updateStrategies flag are stored as given; a null array is allowed.
         */
        public Builder setPreAssignments(PreAssignmentBundle[] bundles, boolean updateStrategies) {
            preAssignments = bundles;
            preAssign = updateStrategies;
            return this;
        }

        public void build() {
            // build() can be called more than once; each call goes through init on the same
            // implementation.
            ABTestingManager.init(this);
        }
    }
}
