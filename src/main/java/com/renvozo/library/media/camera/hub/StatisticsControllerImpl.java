/*
 * Statistics controller that builds an MTCameraStatisticsManager with FPS enabled and bound to the
 * hub context. It applies the given sample rate and maps setScheme onto the manager's preview id.
 */
package com.renvozo.library.media.camera.hub;

import com.renvozo.library.media.camera.hub.camera.controller.MTStatisticsController;
import com.renvozo.library.media.camera.statistics.MTCameraStatisticsManager;
import com.renvozo.library.media.renderarch.common.MTCameraHubContext;

public final class StatisticsControllerImpl extends MTStatisticsController {

    public final MTCameraStatisticsManager statisticsManager;

    public StatisticsControllerImpl(MTCameraHubContext hubContext, int sampleRate) {
        // Statistics
        statisticsManager = new MTCameraStatisticsManager.Builder()
                .setFpsEnabled(true)
                .setHubContext(hubContext)
                .build();
        statisticsManager.setSampleRate(sampleRate);
    }

    public final MTCameraStatisticsManager getStatisticsManager() {
        return statisticsManager;
    }

    @Override
    public final void setScheme(String scheme) {
        // The scheme string is passed unchanged as the manager's preview id.
        statisticsManager.setPreviewId(scheme);
    }
}
