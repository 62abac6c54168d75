package com.renvozo.library.media.camera.render.ee.component;

import com.renvozo.library.media.camera.render.ee.data.MTNativeDataFactory;

/**
 * The effects renderer's part for the ARCore camera pose: the AI engine here detects none, so it hands the engine
 * no data of its own.
 */
public class EEARCoreComponent extends BaseEEComponent {
    public EEARCoreComponent(MTNativeDataFactory nativeDataFactory) {
        super(nativeDataFactory);
    }

    @Override
    protected String getTag() {
        return "EEARCoreComponent";
    }
}
