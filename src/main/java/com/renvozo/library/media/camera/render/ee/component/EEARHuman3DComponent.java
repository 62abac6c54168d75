package com.renvozo.library.media.camera.render.ee.component;

import com.renvozo.library.media.camera.render.ee.data.MTNativeDataFactory;

/**
 * The effects renderer's part for the 3D human body for AR: the AI engine here detects none, so it hands the engine
 * no data of its own.
 */
public class EEARHuman3DComponent extends BaseEEComponent {
    public EEARHuman3DComponent(MTNativeDataFactory nativeDataFactory) {
        super(nativeDataFactory);
    }

    @Override
    protected String getTag() {
        return "EEARHuman3DComponent";
    }
}
