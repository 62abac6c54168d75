package com.renvozo.library.media.camera.render.ee.component;

import com.renvozo.library.media.camera.render.ee.data.MTNativeDataFactory;

/**
 * The effects renderer's part for the whole body in one pass: the AI engine here detects none, so it hands the engine
 * no data of its own.
 */
public class EEBodyInOneComponent extends BaseEEComponent {
    public EEBodyInOneComponent(MTNativeDataFactory nativeDataFactory) {
        super(nativeDataFactory);
    }

    @Override
    protected String getTag() {
        return "EEBodyInOneComponent";
    }
}
