/*
 * Collects the preview's frame-rate data into one FpsStatisticsData and from time to time sends a
 * one-line summary to the debug log and the statistics reporter. onFpsUpdate, onRenderFpsUpdate
 * and updateFrameInfo fill the data, and onFpsResult decides whether to send it. A summary goes
 * out only while enabled, between onPreviewStart and a stop or release, and when the update
 * counter reaches a multiple of sampling. All state except the volatile enabled flag is read and
 * written under the instance lock, and reporting runs outside it.
 */
package com.renvozo.library.media.camera.statistics.fps;

import android.os.SystemClock;

import com.renvozo.library.media.camera.common.AspectRatio;
import com.renvozo.library.media.camera.util.Logger;
import com.renvozo.library.media.renderarch.arch.input.camerainput.FpsSampler;
import com.renvozo.library.media.renderarch.arch.statistics.StatisticsReporter;
import com.renvozo.library.media.renderarch.arch.statistics.face.IStatisticsReporter;

import java.util.Map;

/**
 * Keeps the preview's fps while it runs and logs it: every sampling-th fps update of a preview is
 * sent to the statistics log ("camera_sdk_fps"), so a long preview is not reported each second.
 */
public class FpsStatisticsLogger {
    private static final String TAG = "FpsStatisticsLogger";
    private static final String EVENT_FPS = "camera_sdk_fps";

    private final FpsStatisticsData data;
    private volatile boolean enabled = true;
    private int sampling = 1;
    private int updates;
    private boolean previewing;

    public FpsStatisticsLogger(FpsStatisticsData data) {
        // A null argument gets a fresh data object, so data is never null.
        this.data = data != null ? data : new FpsStatisticsData();
    }

    public FpsStatisticsData getData() {
        return data;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Every sampling-th update is logged; 1 or less logs each. */
    public void setSampling(int sampling) {
        // For example, 0 or -3 becomes 1, which also keeps the modulo in onFpsResult from dividing
        // by zero.
        this.sampling = Math.max(1, sampling);
    }

    public synchronized void onPreviewStart() {
        previewing = true;
    }

    public synchronized void onPreviewStop() {
        previewing = false;
    }

    public synchronized void resetFps() {
        // Clears the fps values and stage averages but keeps frameInfo and firstFrameTime. The
        // counter restarts, so the next summary is the sampling-th result after the reset.
        data.reset();
        updates = 0;
    }

    public synchronized void onFirstFrame() {
        data.firstFrameTime = SystemClock.elapsedRealtime();
    }

    public synchronized void updateFrameInfo(String captureMode, AspectRatio aspectRatio, int previewWidth,
                                             int previewHeight, String facing, int width, int height,
                                             String cameraId, String previewId) {
        data.frameInfo.put("capture_mode", captureMode);
        data.frameInfo.put("aspect_ratio", String.valueOf(aspectRatio));
        data.frameInfo.put("preview_size", previewWidth + "x" + previewHeight);
        data.frameInfo.put("camera_facing", facing);
        data.frameInfo.put("frame_size", width + "x" + height);
        data.frameInfo.put("camera_id", cameraId);
        data.frameInfo.put("preview_id", previewId);
    }

    public synchronized void onFpsUpdate(long fps, Map<String, FpsSampler.AnalysisEntity> stages) {
        data.cameraFps = fps;
        if (stages != null) {
            for (Map.Entry<String, FpsSampler.AnalysisEntity> entry : stages.entrySet()) {
                // Each reported stage overwrites its earlier average, and a stage missing from
                // this update keeps its old value until a reset.
                data.stageAverages.put(entry.getKey(), entry.getValue().getAverage());
            }
        }
    }

    public synchronized void onRenderFpsUpdate(long fps) {
        data.renderFps = fps;
    }

    /** An fps result of the preview: logged when it is the sampling-th. */
    public void onFpsResult() {
        String value;
        synchronized (this) {
            // Because of short-circuiting, the counter only advances while enabled and previewing.
            // With sampling 3, results 1 and 2 are skipped and results 3 and 6 are sent.
            if (!enabled || !previewing || ++updates % sampling != 0) {
                return;
            }
            // The summary is built under the lock so it is one consistent snapshot. frameInfo
            // prints as its map form, in insertion order.
            value = "camera_fps=" + data.cameraFps + ",render_fps=" + data.renderFps + "," + data.frameInfo;
        }
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "[StatisticsLog]" + value);
        }
        // Nothing is sent when no reporter proxy is available.
        IStatisticsReporter reporter = StatisticsReporter.getInstance().getTeemoProxy();
        if (reporter != null) {
            reporter.reportLog(EVENT_FPS, "fps", value);
        }
    }

    public synchronized void onCameraStop() {
        previewing = false;
    }

    public synchronized void onCameraRelease() {
        previewing = false;
        // Unlike resetFps, a release also clears frameInfo.
        data.reset();
        data.frameInfo.clear();
    }
}
