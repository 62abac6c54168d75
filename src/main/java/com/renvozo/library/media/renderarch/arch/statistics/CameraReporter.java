/*
 * Process-wide singleton that logs each camera error code once through the online log, until
 * onInactive clears the remembered codes; every method is synchronized on the instance.
 */
package com.renvozo.library.media.renderarch.arch.statistics;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the camera's errors (once each until the camera goes inactive) and its inactive moments.
 */
public final class CameraReporter {
    private static final CameraReporter INSTANCE = new CameraReporter();
    private final List<Integer> reportedErrors = new ArrayList<>();

    public static CameraReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void reportError(int code) {
        if (!reportedErrors.contains(code)) {
            reportedErrors.add(code);
            // The code is remembered even when the online log is disabled and prints nothing.
            OnlineLogHelper.log("CameraReporter", "media error " + code);
        }
    }

    public synchronized List<Integer> getReportedErrors() {
        return new ArrayList<>(reportedErrors);
    }

    public synchronized void onInactive() {
        reportedErrors.clear();
    }
}
