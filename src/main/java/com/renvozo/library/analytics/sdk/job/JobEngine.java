package com.renvozo.library.analytics.sdk.job;

import com.renvozo.library.analytics.base.job.DefaultJobEngine;
import com.renvozo.library.analytics.base.job.JobScheduler;

/**
 * The SDK-facing access to the job thread; the same engine as DefaultJobEngine.
 */
public final class JobEngine {
    private JobEngine() {
    }

    public static JobScheduler getInstance() {
        return DefaultJobEngine.getInstance();
    }
}
