package com.renvozo.library.media.camera.hub.detector.recognition;

import com.renvozo.library.media.camera.hub.base.SceneRecognitionDetector;
import com.renvozo.library.media.camera.hub.base.SceneRecognitionReceiver;
import com.renvozo.library.media.renderarch.arch.source.BaseController;
import com.renvozo.library.media.renderarch.arch.source.BaseControllerFactory;
import com.renvozo.library.media.renderarch.config.MTAiEngineBaseConfiguration;
import com.renvozo.library.media.renderarch.config.MTSceneRecognitionConfiguration;

/**
 * Makes the hub's scene recognition: with an engine configuration of its own it recognizes on its
 * own engine and thread (SceneRecognitionDetector); without one it takes its part of the hub's
 * shared AI engine results (SceneRecognitionReceiver).
 */
public class MTSceneRecognitionControllerFactory extends BaseControllerFactory {
    private final MTSceneRecognitionConfiguration configuration;
    private MTAiEngineBaseConfiguration engineConfiguration;

    public MTSceneRecognitionControllerFactory(MTSceneRecognitionConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setEngineConfiguration(MTAiEngineBaseConfiguration engineConfiguration) {
        this.engineConfiguration = engineConfiguration;
    }

    @Override
    protected BaseController createController() {
        if (configuration == null || !configuration.isEnabled()) {
            return null;
        }
        if (engineConfiguration != null) {
            return new SceneRecognitionDetector(engineConfiguration);
        }
        return new SceneRecognitionReceiver();
    }
}
