package com.renvozo.library.account.util;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * A background task holding its target (a page) weakly: the result is delivered only while the
 * target is still there.
 */
public abstract class AccountSdkWeakTargetAsyncTask<T, Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private final WeakReference<T> targetRef;

    protected AccountSdkWeakTargetAsyncTask(T target) {
        targetRef = new WeakReference<>(target);
    }

    @Override
    protected final void onPostExecute(Result result) {
        T target = targetRef.get();
        if (target != null) {
            onPostExecute(target, result);
        }
    }

    protected void onPostExecute(@NonNull T target, Result result) {
    }
}
