package com.renvozo.library.abtesting;

import android.content.Context;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;

/**
 * The A/B SDK's work in one process: ABTestingController in the main process,
 * ContentProviderAbTesting (calls into the main process) elsewhere.
 */
abstract class AbTestingBase {

    protected abstract void init(@NonNull ABTestingManager.Builder builder);

    /** Which of the codes the user is in (entering it unless dry run); codeToSet when none. */
    protected abstract int enterResult(Context context, int[] codes, int codeToSet, boolean isDryRun);

    protected abstract boolean isInABTesting(Context context, int code, boolean isDryRun);

    protected abstract String getAbInfo(Context context, boolean onlyUntouched, boolean touch, int resultSetType);

    protected abstract void setIsInABTesting(Context context, SparseBooleanArray codesAndIns);

    protected abstract void setIsInABTestingWithType(Context context, SparseBooleanArray codesAndIns, int resultSetType);

    protected abstract void clearABTestingCode(Context context);

    protected abstract boolean requestABTestingCode(Context context, boolean force, int retries, boolean byNetworkStatus);

    protected abstract long getLastRTime(Context context);
}
