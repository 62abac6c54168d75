// Stand-in for Google Play services' Tasks API (not on Maven Central): tasks already completed with a result or a
// failure.
package com.google.android.gms.tasks;

import androidx.annotation.Nullable;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new CompletedTask<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new CompletedTask<>(null, e);
    }

    private static final class CompletedTask<TResult> extends Task<TResult> {
        private final TResult result;
        private final Exception exception;

        CompletedTask(TResult result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isComplete() {
            return true;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public TResult getResult() {
            if (exception != null) {
                throw new IllegalStateException("the task failed", exception);
            }
            return result;
        }

        @Nullable
        @Override
        public Exception getException() {
            return exception;
        }
    }
}
