/*
 * Immutable pair of a detector's model type and its folder; getType and getPath return the same
 * values as the public final fields.
 */
package com.renvozo.library.media.renderarch.config;

/**
 * The folder of one model type of a detector.
 */
public class MTAIEngineModelTypePathConfig {
    public final String modelType;
    public final String folderPath;

    public MTAIEngineModelTypePathConfig(String modelType, String folderPath) {
        this.modelType = modelType;
        this.folderPath = folderPath;
    }

    public String getType() {
        return modelType;
    }

    public String getPath() {
        return folderPath;
    }
}
