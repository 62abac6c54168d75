package com.renvozo.library.media.camera.statistics;

import android.app.Application;

import com.renvozo.library.apm.Apm;

/**
 * The process's APM reporter, made on first use.
 */
final class MTApmInstance {

    private static volatile Apm apm;

    private MTApmInstance() {
    }

    static Apm getApm(Application application) {
        if (application == null) {
            throw new IllegalArgumentException("APM needs the application");
        }
        if (apm == null) {
            synchronized (MTApmInstance.class) {
                if (apm == null) {
                    apm = new Apm();
                }
            }
        }
        return apm;
    }
}
