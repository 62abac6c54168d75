package com.renvozo.library.media.camera.detector.core.camera.init;

/**
 * App-wide settings of the camera's AI engine: where its models are.
 */
public class MTAIEngineCameraInitConfig {
    private String modelDirectory;

    public String getModelDirectory() {
        return modelDirectory;
    }

    public MTAIEngineCameraInitConfig setModelDirectory(String modelDirectory) {
        this.modelDirectory = modelDirectory;
        return this;
    }
}
