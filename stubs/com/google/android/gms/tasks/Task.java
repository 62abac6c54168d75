// Stand-in for Google Play services' Tasks API (com.google.android.gms:play-services-tasks, not on Maven Central):
// the result of an asynchronous operation, as its callers read it once it is complete.
package com.google.android.gms.tasks;

import androidx.annotation.Nullable;

public abstract class Task<TResult> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract boolean isCanceled();

    /** The result of a successful task; throws for a failed or unfinished one. */
    public abstract TResult getResult();

    @Nullable
    public abstract Exception getException();
}
