package com.renvozo.puff.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Side work of the upload SDK (file digests ...).
 */
public final class ExecutorUtil {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private ExecutorUtil() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
