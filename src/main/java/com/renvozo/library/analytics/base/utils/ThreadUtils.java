package com.renvozo.library.analytics.base.utils;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * Background work of the SDK that must not wait behind the job thread.
 */
public final class ThreadUtils {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();
    private static final Map<Runnable, Future<?>> RUNNING = new ConcurrentHashMap<>();

    private ThreadUtils() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runInBackground(final Runnable task) {
        FutureTask<Void> future = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    RUNNING.remove(task);
                }
            }
        }, null);
        RUNNING.put(task, future);
        BACKGROUND.execute(future);
    }

    /** Runs the task on the background threads. */
    public static void execute(Runnable task) {
        runInBackground(task);
    }

    /** Cancels the task if it has not started. */
    public static void cancel(Runnable task) {
        Future<?> f = RUNNING.remove(task);
        if (f != null) {
            f.cancel(false);
        }
    }
}
