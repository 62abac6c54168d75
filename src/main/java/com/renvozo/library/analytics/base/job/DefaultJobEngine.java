/*
 * Runs posted Runnables one at a time on one HandlerThread, started with the instance and never
 * stopped, so all jobs of the process share it.
 */
package com.renvozo.library.analytics.base.job;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The one job thread of the analytics SDK: jobs run in the order posted.
 */
public class DefaultJobEngine implements JobScheduler {
    /**
     * Volatile so the double check in getInstance never hands out a half-built instance.
     */
    private static volatile DefaultJobEngine instance;
    private final Handler handler;

    protected DefaultJobEngine() {
        HandlerThread thread = new HandlerThread("Teemo-JobEngine");
        thread.start();
        // A failing job is logged; the thread goes on with the next one.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void dispatchMessage(android.os.Message msg) {
                try {
                    // Only RuntimeException is caught; without the catch, one failing job would
                    // end the looper and every job after it.
                    super.dispatchMessage(msg);
                } catch (RuntimeException e) {
                    android.util.Log.e("Teemo-JobEngine", "job failed", e);
                }
            }
        };
    }

    public static DefaultJobEngine getInstance() {
        if (instance == null) {
            synchronized (DefaultJobEngine.class) {
                if (instance == null) {
                    instance = new DefaultJobEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public void post(Runnable job) {
        handler.post(job);
    }

    @Override
    public void postDelayed(Runnable job, long delayMillis) {
        handler.postDelayed(job, delayMillis);
    }

    @Override
    public void remove(Runnable job) {
        // Drops every pending post of this same Runnable object; a job already running is not
        // stopped.
        handler.removeCallbacks(job);
    }
}
