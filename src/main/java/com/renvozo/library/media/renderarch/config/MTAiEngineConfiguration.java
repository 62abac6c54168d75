package com.renvozo.library.media.renderarch.config;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The app's wishes for the camera's AI engine: on or off, the detections to run (option flags by
 * detector) and where its models are.
 */
public class MTAiEngineConfiguration {
    private boolean enabled = true;
    private final Map<String, Long> detectOption = new HashMap<>();
    private String modelDirectory;
    private final Map<String, String> modelPaths = new HashMap<>();
    private final Map<String, Set<MTAIEngineModelTypePathConfig>> modelTypePaths = new HashMap<>();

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

    public String getModelDirectory() {
        return modelDirectory;
    }

    public MTAiEngineConfiguration setModelDirectory(String modelDirectory) {
        this.modelDirectory = modelDirectory;
        return this;
    }

    /** Model folders by detector type. */
    public Map<String, String> getModelPaths() {
        return modelPaths;
    }

    public Map<String, Set<MTAIEngineModelTypePathConfig>> getModelTypePaths() {
        return modelTypePaths;
    }
}
