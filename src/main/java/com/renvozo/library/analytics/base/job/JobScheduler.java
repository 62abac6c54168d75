package com.renvozo.library.analytics.base.job;

/**
 * Runs the SDK's jobs one after another off the main thread.
 */
public interface JobScheduler {
    void post(Runnable job);

    void postDelayed(Runnable job, long delayMillis);

    void remove(Runnable job);
}
