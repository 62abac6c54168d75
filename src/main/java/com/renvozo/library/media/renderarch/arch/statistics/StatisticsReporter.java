package com.renvozo.library.media.renderarch.arch.statistics;

import com.renvozo.library.media.renderarch.arch.statistics.face.IStatisticsReporter;

/**
 * The reporters the camera's statistics go to: the APM reporter and the analytics (teemo) proxy.
 */
public final class StatisticsReporter {
    private static final StatisticsReporter INSTANCE = new StatisticsReporter();
    private volatile IStatisticsReporter apmReporter;
    private volatile IStatisticsReporter teemoProxy;

    public static StatisticsReporter getInstance() {
        return INSTANCE;
    }

    public void setApmReporter(IStatisticsReporter apmReporter) {
        this.apmReporter = apmReporter;
    }

    /** The analytics proxy; the APM reporter while none is set. */
    public IStatisticsReporter getTeemoProxy() {
        return teemoProxy != null ? teemoProxy : apmReporter;
    }

    public void setTeemoProxy(IStatisticsReporter teemoProxy) {
        this.teemoProxy = teemoProxy;
    }
}
