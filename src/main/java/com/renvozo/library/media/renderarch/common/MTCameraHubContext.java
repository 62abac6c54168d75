package com.renvozo.library.media.renderarch.common;

/**
 * State of one camera hub that its parts share: AI engine switch, size policy and the ids the
 * statistics report.
 */
public class MTCameraHubContext {
    private boolean aiEngineEnabled;
    private boolean forceCameraSdkSize;
    private final StatisticsInfo statisticsInfo = new StatisticsInfo();

    public MTCameraHubContext(boolean aiEngineEnabled) {
        this.aiEngineEnabled = aiEngineEnabled;
    }

    public boolean isAiEngineEnabled() {
        return aiEngineEnabled;
    }

    /** A null keeps the current value. */
    public void setAiEngineEnabled(Boolean enabled) {
        if (enabled != null) {
            aiEngineEnabled = enabled;
        }
    }

    public boolean isForceCameraSdkSize() {
        return forceCameraSdkSize;
    }

    public StatisticsInfo getStatisticsInfo() {
        return statisticsInfo;
    }

    public static class StatisticsInfo {
        private String previewId;

        public String getPreviewId() {
            return previewId;
        }

        public void setPreviewId(String previewId) {
            this.previewId = previewId;
        }
    }
}
