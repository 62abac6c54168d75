package com.renvozo.library.media.camera.detector.core.camera.init;

import com.renvozo.library.media.renderarch.config.MTAIEngineModelTypePathConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * App-wide settings of the camera's AI engine: where its models are.
 */
public class MTAIEngineCameraInitConfig {
    private String modelDirectory;
    private final Map<String, String> modelPaths = new HashMap<>();
    private final Map<String, Set<MTAIEngineModelTypePathConfig>> modelTypePaths = new HashMap<>();

    public String getModelDirectory() {
        return modelDirectory;
    }

    public MTAIEngineCameraInitConfig setModelDirectory(String modelDirectory) {
        this.modelDirectory = modelDirectory;
        return this;
    }

    /** Model folders by detector type. */
    public Map<String, String> getModelPaths() {
        return modelPaths;
    }

    /** Model type folders by detector type. */
    public Map<String, Set<MTAIEngineModelTypePathConfig>> getModelTypePaths() {
        return modelTypePaths;
    }
}
