package com.renvozo.library.media.camera.render.ee.component;

import com.renvozo.library.media.camera.detector.core.camera.MTCameraDetectorFrameData;
import com.renvozo.library.media.camera.detector.eyelid.camera.MTHubEyelidRealtimeNodesReceiver;
import com.renvozo.library.media.camera.render.ee.data.MTNativeDataFactory;
import com.renvozo.mtee.query.MTEEDataRequire;
import com.renvozo.mtlab.MTAiInterface.MTEyelidRealtimeModule.MTEyelidRealtimeOption;
import com.renvozo.mtlab.MTAiInterface.MTEyelidRealtimeModule.MTEyelidRealtimeResult;

public class EEEyelidComponent extends BaseEEComponent implements MTHubEyelidRealtimeNodesReceiver {
    private int modelType;

    public EEEyelidComponent(MTNativeDataFactory mtNativeDataFactory) {
        super(mtNativeDataFactory);
    }

    /**
     * A negative model type means no realtime eyelid model is required.
     */
    public static boolean hasRealtimeModelType(MTEEDataRequire dataRequire) {
        return dataRequire.requireEyelidRealtimeModelType >= 0;
    }

    @Override
    protected String getTag() {
        return "EEEyelidComponent";
    }

    @Override
    public boolean isEyelidRealtimeEnabled() {
        return getDetectOptionFlags() != 0;
    }

    @Override
    protected long onUpdateRequireData(MTEEDataRequire dataRequire) {
        // Returns bit 2 only when a model type is required, and caches that type for configureEyelidRealtimeOption. Otherwise
        // the earlier cached type stays.
        long option = 0;
        if (hasRealtimeModelType(dataRequire)) {
            modelType = dataRequire.requireEyelidRealtimeModelType;
            option |= 2L;
        }
        return option;
    }

    @Override
    public void configureEyelidRealtimeOption(MTEyelidRealtimeOption options, MTCameraDetectorFrameData data) {
        // Adds the detect flags to the existing option bits and passes the cached type, which is 0 until onUpdateRequireData
        // has seen one.
        options.option |= getDetectOptionFlags();
        options.modelType = modelType;
    }

    /**
     * Results are not consumed here.
     */
    @Override
    public void onEyelidRealtimeDetected(MTEyelidRealtimeResult result) {
    }
}
