package com.renvozo.library.media.camera.statistics.fps;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The preview's frame rates as the fps logger keeps them: the last camera and render fps, the
 * frame info they were measured with, and each stage's average time.
 */
public class FpsStatisticsData {
    public long cameraFps;
    public long renderFps;
    public long firstFrameTime;
    public final Map<String, String> frameInfo = new LinkedHashMap<>();
    public final Map<String, Long> stageAverages = new LinkedHashMap<>();

    public void reset() {
        cameraFps = 0;
        renderFps = 0;
        stageAverages.clear();
    }
}
