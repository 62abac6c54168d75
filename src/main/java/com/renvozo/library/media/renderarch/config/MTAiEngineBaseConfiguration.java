/*
 * Collects the AI engine's model locations: one general folder, a folder per detector type, and
 * for each detector type an ordered set of model-type folders. Setters return this so calls can be
 * chained, and the getters hand out the live maps, so changes made through them change this
 * configuration.
 */
package com.renvozo.library.media.renderarch.config;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Where the AI engine finds its models: the model folder, per-detector folders and per-model-type
 * paths.
 */
public class MTAiEngineBaseConfiguration {
    private String modelDir;
    private final Map<String, String> detectorModelDirs = new HashMap<>();
    private final Map<String, Set<MTAIEngineModelTypePathConfig>> modelTypePathConfigs = new HashMap<>();

    public String getModelDir() {
        return modelDir;
    }

    public MTAiEngineBaseConfiguration setModelDirectory(String modelDir) {
        this.modelDir = modelDir;
        return this;
    }

    public Map<String, String> getDetectorModelDirs() {
        return detectorModelDirs;
    }

    /** The model folder of one detector. */
    public MTAiEngineBaseConfiguration putModelPath(String detectorType, String dir) {
        detectorModelDirs.put(detectorType, dir);
        return this;
    }

    public Map<String, Set<MTAIEngineModelTypePathConfig>> getModelTypePathConfigs() {
        return modelTypePathConfigs;
    }

    /** The folder of one model type of a detector. */
    public MTAiEngineBaseConfiguration putModelTypePath(String detectorType, String modelType, String folderPath) {
        // Creates the set for a detector type on first use, and the LinkedHashSet keeps insertion
        // order. Because the path config does not override equals, adding the same model type
        // twice keeps both entries.
        Set<MTAIEngineModelTypePathConfig> configs = modelTypePathConfigs.get(detectorType);
        if (configs == null) {
            configs = new LinkedHashSet<>();
            modelTypePathConfigs.put(detectorType, configs);
        }
        configs.add(new MTAIEngineModelTypePathConfig(modelType, folderPath));
        return this;
    }
}
