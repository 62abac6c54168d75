/*
 * Serves AB test requests that other processes send through the content provider's call method.
 * registerActions must run first; it binds six method names to this plugin, and call then
 * dispatches on the method name. Each case reads its inputs from the extras Bundle, hands them to
 * the matching static ABTestingManager method and wraps the answer in a new Bundle. The extra and
 * result keys must match those that ContentProviderAbTesting writes and reads.
 */
package com.renvozo.library.abtesting;

import android.os.Bundle;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.analytics.sdk.content.TeemoContext;

class AbTestingProviderPlugin implements TeemoContext.IContentProviderPlugin {

    protected AbTestingProviderPlugin(){}

    /**
     * Returns null for unknown methods and for methods that need extras but got none. The caller
     * then falls back to its own default value.
     */
    @Override
    public Bundle call(TeemoContext teemoContext, @NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        Bundle result;
        switch (method) {
            case "absdk_enterResult":
                if (extras == null) {
                    return null;
                }
                // Missing int or boolean extras read as 0 or false, so an absent default code
                // becomes 0.
                int[] codesInTheSameTest = extras.getIntArray("EXTRA_KEY_ALL_CODES_IN_ONE_TEST");
                int codeToSet = extras.getInt("EXTRA_KEY_DEFAULT_CODE");
                boolean isDryRun = extras.getBoolean("EXTRA_KEY_DRY_RUN");
                int r = ABTestingManager.enterResult(teemoContext.getContext(), codesInTheSameTest, codeToSet, isDryRun);
                result = new Bundle();
                result.putInt("RESULT_KEY_ENTERED_CODE", r);
                return result;
            case "absdk_isInABTesting":
                if (extras == null) {
                    return null;
                }
                int code = extras.getInt("E_K_code");
                boolean isDryRun2 = extras.getBoolean("EXTRA_KEY_DRY_RUN");
                result = new Bundle();
                result.putBoolean("RESULT_KEY_RESULT", ABTestingManager.isInABTesting(teemoContext.getContext(), code, isDryRun2));
                return result;
            case "absdk_getAbInfo":
                if (extras == null) {
                    return null;
                }
                // The boolean for excluding codes is passed on as onlyUntouched, and the
                // experiment type becomes resultSetType.
                boolean onlyUntouched = extras.getBoolean("E_K_EXC_PUB_CODES");
                boolean touch = extras.getBoolean("E_K_TOUCH");
                int resultSetType = extras.getInt("E_K_EXPRI_TYPE");
                result = new Bundle();
                result.putString("RESULT_KEY_ABINFO", ABTestingManager.getAbInfo(teemoContext.getContext(), onlyUntouched, touch, resultSetType));
                return result;
            case "absdk_setIsInABTesting":
                if (extras == null) {
                    return null;
                }
                int[] codes = extras.getIntArray("E_K_CODES_INS_K");
                boolean[] ins = extras.getBooleanArray("E_K_CODES_INS_V");
                int type = extras.getInt("E_K_CODES_TYPE");
                // The two parallel arrays must be non-empty and of equal length, or else nothing
                // is set and null is returned.
                if (codes == null || ins == null || codes.length <= 0 || codes.length != ins.length) {
                    return null;
                }
                // If a code appears twice, put keeps the last flag given for it.
                SparseBooleanArray codesAndIns = new SparseBooleanArray(codes.length * 2);
                for (int i = 0; i < codes.length; i++) {
                    codesAndIns.put(codes[i], ins[i]);
                }
                ABTestingManager.setIsInABTesting(teemoContext.getContext(), codesAndIns, type);
                // An empty Bundle signals that the request was handled, in contrast to the null
                // returned for bad input.
                return new Bundle();
            case "absdk_clearABTestingCode":
                ABTestingManager.clearABTestingCode(teemoContext.getContext());
                return new Bundle();
            // Needs no extras, so it answers even when extras is null.
            case "absdk_getLastRTime":
                result = new Bundle();
                result.putLong("RESULT_KEY_RESULT", ABTestingManager.getLastRTime(teemoContext.getContext()));
                return result;
            default:
                return null;
        }
    }

    /**
     * Binds each supported method name to this instance. A name that is not registered here does
     * not reach call, even if call has a case for it.
     */
    public void registerActions(@NonNull TeemoContext teemoContext) {
        if (teemoContext == null) {
            return;
        }
        teemoContext.registerProviderAction("absdk_getAbInfo", this);
        teemoContext.registerProviderAction("absdk_enterResult", this);
        teemoContext.registerProviderAction("absdk_setIsInABTesting", this);
        teemoContext.registerProviderAction("absdk_isInABTesting", this);
        teemoContext.registerProviderAction("absdk_getLastRTime", this);
        teemoContext.registerProviderAction("absdk_clearABTestingCode", this);
    }
}
