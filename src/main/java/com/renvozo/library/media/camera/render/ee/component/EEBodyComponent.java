package com.renvozo.library.media.camera.render.ee.component;

import com.renvozo.library.media.camera.render.ee.data.MTNativeDataFactory;

/**
 * The effects renderer's part for body poses: the AI engine here detects none, so it hands the engine
 * no data of its own.
 */
public class EEBodyComponent extends BaseEEComponent {
    public EEBodyComponent(MTNativeDataFactory nativeDataFactory) {
        super(nativeDataFactory);
    }

    @Override
    protected String getTag() {
        return "EEBodyComponent";
    }
}
