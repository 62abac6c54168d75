package com.renvozo.library.media.camera.hub;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.hub.adjust.MTBaseMediaAdjustUiFactory;
import com.renvozo.library.media.camera.hub.detector.recognition.MTSceneRecognitionControllerFactory;
import com.renvozo.library.media.renderarch.config.MTSceneRecognitionConfiguration;

/**
 * Makes the optional modules of a hub; a module this app does not carry gives null.
 */
public class MTModuleFactory {

    /** The app carries no media adjust UI module. */
    @Nullable
    public MTBaseMediaAdjustUiFactory createAdjustUiFactory() {
        return null;
    }

    /** The scene recognition of the hub, made from its configuration. */
    public MTSceneRecognitionControllerFactory createSceneRecognitionControllerFactory(MTSceneRecognitionConfiguration configuration) {
        return new MTSceneRecognitionControllerFactory(configuration);
    }
}
