/*
 * Gives a child process the AB test operations by forwarding each request to the main process
 * through ContentResolver.call on the app's EventDbProvider authority. Each method packs its
 * arguments into a Bundle with the keys that AbTestingProviderPlugin reads, calls callProvider,
 * and unpacks the answer. Any failure makes callProvider return null, and each method then falls
 * back to a default: the given code, an empty string, false or 0. Requesting codes is not
 * supported here, and init only logs.
 */
package com.renvozo.library.abtesting;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;

import com.renvozo.library.analytics.sdk.job.JobEngine;
import com.renvozo.library.analytics.sdk.utils.TeemoLog;

/**
 * 子进程使用的AB测试实现，通过ContentProvider跨进程调用主进程的实现。
 */
public class ContentProviderAbTesting extends AbTestingBase {

    private static final String TAG = "d";

    protected ContentProviderAbTesting() {
    }

    /**
     * The result is null when the call throws or the provider returns nothing, so every caller
     * must handle a null result.
     */
    private Bundle callProvider(Context context, String method, Bundle extras) {
        Bundle result = null;
        try {
            ContentResolver cr = context.getContentResolver();
            // From Android Q on, the call overload that takes an authority string is used; older
            // versions build a content URI for the same authority.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                result = cr.call(context.getPackageName() + ".analytics.EventDbProvider", method, null, extras);
            } else {
                Uri uri = Uri.parse("content://" + context.getPackageName() + ".analytics.EventDbProvider");
                result = cr.call(uri, method, null, extras);
            }
        } catch (Exception e) {
            TeemoLog.exception(TAG, "", e);
        }
        return result;
    }

    /**
     * Returns codeToSet when the context is null, when the call fails, or when the result has no
     * entered code.
     */
    @Override
    protected int enterResult(Context context, int[] codesInTheSameTest, int codeToSet, boolean isDryRun) {
        if (context == null) {
            TeemoLog.error(TAG, "Context is null!");
            return codeToSet;
        }

        int result = codeToSet;
        Bundle extras = new Bundle();
        extras.putIntArray("EXTRA_KEY_ALL_CODES_IN_ONE_TEST", codesInTheSameTest);
        extras.putInt("EXTRA_KEY_DEFAULT_CODE", codeToSet);
        extras.putBoolean("EXTRA_KEY_DRY_RUN", isDryRun);
        BaseBundle r = callProvider(context, "absdk_enterResult", extras);
        if (r != null) {
            result = r.getInt("RESULT_KEY_ENTERED_CODE", codeToSet);
        }

        return result;
    }

    @Override
    protected String getAbInfo(Context context, boolean onlyUntouched, boolean touch, int resultSetType) {
        // A null context or a failed call yields an empty string, not null.
        if (context == null) {
            TeemoLog.error(TAG, "Context is null!");
            return "";
        }

        String r = "";
        Bundle extras = new Bundle();
        extras.putBoolean("E_K_EXC_PUB_CODES", onlyUntouched);
        extras.putBoolean("E_K_TOUCH", touch);
        extras.putInt("E_K_EXPRI_TYPE", resultSetType);
        BaseBundle result = callProvider(context, "absdk_getAbInfo", extras);
        if (result != null) {
            r = result.getString("RESULT_KEY_ABINFO", "");
        }

        return r;
    }

    /**
     * The request is posted to JobEngine and runs later, so this method returns before the main
     * process has cleared anything.
     */
    @Override
    protected void clearABTestingCode(final Context context) {
        if (context == null) {
            TeemoLog.error(TAG, "Context is null!");
            return;
        }

        JobEngine.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callProvider(context, "absdk_clearABTestingCode", null);
            }
        });
    }

    @Override
    protected void setIsInABTesting(Context context, SparseBooleanArray codesAndIns) {
        // The default type is 3, the type that buildJsonArrays puts into its separate outputs.
        setIsInABTestingWithType(context, codesAndIns, 3);
    }

    @Override
    protected void setIsInABTestingWithType(Context context, SparseBooleanArray codesAndIns, int resultSetType) {
        if (context == null) {
            TeemoLog.error(TAG, "Context is null!");
            return;
        }

        // Empty input is rejected here, since the plugin returns null for empty arrays anyway.
        if (codesAndIns == null || codesAndIns.size() <= 0) {
            TeemoLog.error(TAG, "codesAndIns is null or empty!");
            return;
        }

        // The map is split into two parallel arrays in key order, and the plugin rebuilds a map
        // from them with the same pairs.
        int[] codes = new int[codesAndIns.size()];
        boolean[] ins = new boolean[codesAndIns.size()];
        for (int i = 0; i < codesAndIns.size(); i++) {
            codes[i] = codesAndIns.keyAt(i);
            ins[i] = codesAndIns.valueAt(i);
        }
        Bundle extras = new Bundle();
        extras.putIntArray("E_K_CODES_INS_K", codes);
        extras.putBooleanArray("E_K_CODES_INS_V", ins);
        extras.putInt("E_K_CODES_TYPE", resultSetType);
        // The result is ignored, so the caller cannot tell whether the main process applied the
        // flags.
        try {
            callProvider(context, "absdk_setIsInABTesting", extras);
        } catch (Throwable e) {
            TeemoLog.exception(TAG, "", e);
        }
    }

    /**
     * Child processes set up nothing here, because the state lives in the main process.
     */
    @Override
    protected void init(@NonNull ABTestingManager.Builder builder) {
        TeemoLog.debug(TAG, "Enter sub process");
    }

    /**
     * Always returns false without contacting the main process.
     */
    @Override
    protected boolean requestABTestingCode(Context context, boolean isDryRun, int codeToSet, boolean isMaster) {
        TeemoLog.debug(TAG, "Sub process not supported!");
        return false;
    }

    /**
     * Returns false on a null context, a failed call, or a missing result key.
     */
    @Override
    protected boolean isInABTesting(Context context, int code, boolean isDryRun) {
        if (context == null) {
            TeemoLog.error(TAG, "Context is null!");
            return false;
        }

        boolean r = false;
        Bundle extras = new Bundle();
        extras.putInt("E_K_code", code);
        extras.putBoolean("EXTRA_KEY_DRY_RUN", isDryRun);
        BaseBundle result = callProvider(context, "absdk_isInABTesting", extras);
        if (result != null) {
            r = result.getBoolean("RESULT_KEY_RESULT", false);
        }
        return r;
    }

    @Override
    protected long getLastRTime(Context context) {
        if (context == null) {
            TeemoLog.error(TAG, "Context is null!");
            return 0;
        }

        long r = 0;
        // Sends no extras; the plugin answers this method without reading any.
        BaseBundle result = callProvider(context, "absdk_getLastRTime", null);
        if (result != null) {
            r = result.getLong("RESULT_KEY_RESULT", 0);
        }
        return r;
    }
}
