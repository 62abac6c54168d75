package com.renvozo.puff.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thread pools of the parallel uploads: one pool of the asked size per upload.
 */
public final class ExecutorServiceManager {
    private static final ExecutorServiceManager INSTANCE = new ExecutorServiceManager();

    private ExecutorServiceManager() {
    }

    public static ExecutorServiceManager getInstance() {
        return INSTANCE;
    }

    public ExecutorService obtain(int threads) {
        return Executors.newFixedThreadPool(Math.max(1, threads));
    }

    public void release(ExecutorService executor, int threads) {
        executor.shutdown();
    }
}
