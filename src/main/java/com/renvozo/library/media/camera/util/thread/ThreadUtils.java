package com.renvozo.library.media.camera.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the camera's background work on a shared pool of threads. */
public final class ThreadUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private ThreadUtils() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
