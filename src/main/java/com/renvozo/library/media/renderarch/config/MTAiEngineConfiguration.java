package com.renvozo.library.media.renderarch.config;

import com.renvozo.library.media.camera.detector.core.camera.init.MTAIEngineCameraInitConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's wishes for the camera's AI engine: on or off, the detections to run (option flags by
 * detector) and where its models are (as in the app-wide init config).
 */
public class MTAiEngineConfiguration extends MTAIEngineCameraInitConfig {
    private boolean enabled = true;
    private final Map<String, Long> detectOption = new HashMap<>();

    public boolean isEnabled() {
        return enabled;
    }

    public MTAiEngineConfiguration setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /** Option flags by detector type. */
    public Map<String, Long> getDetectOption() {
        return detectOption;
    }

    public MTAiEngineConfiguration setDetectOption(String detectorType, long option) {
        detectOption.put(detectorType, option);
        return this;
    }
}
