package com.renvozo.library.media.renderarch.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Where the AI engine finds its models: the model folder, per-detector folders and per-model-type
 * paths.
 */
public class MTAiEngineBaseConfiguration {
    private String modelDir;
    private final Map<String, String> detectorModelDirs = new HashMap<>();
    private final Map<String, List<MTAIEngineModelTypePathConfig>> modelTypePathConfigs = new HashMap<>();

    public String getModelDir() {
        return modelDir;
    }

    public MTAiEngineBaseConfiguration setModelDir(String modelDir) {
        this.modelDir = modelDir;
        return this;
    }

    public Map<String, String> getDetectorModelDirs() {
        return detectorModelDirs;
    }

    public MTAiEngineBaseConfiguration putDetectorModelDir(String detectorType, String dir) {
        detectorModelDirs.put(detectorType, dir);
        return this;
    }

    public Map<String, List<MTAIEngineModelTypePathConfig>> getModelTypePathConfigs() {
        return modelTypePathConfigs;
    }

    public MTAiEngineBaseConfiguration putModelTypePathConfigs(String detectorType, List<MTAIEngineModelTypePathConfig> configs) {
        modelTypePathConfigs.put(detectorType, configs);
        return this;
    }
}
