package com.renvozo.library.media.camera.render.ee.component;

import com.renvozo.library.media.camera.render.ee.data.MTNativeDataFactory;

/**
 * The effects renderer's part for animals (cats, dogs): the AI engine here detects none, so it hands the engine
 * no data of its own.
 */
public class EEAnimalComponent extends BaseEEComponent {
    public EEAnimalComponent(MTNativeDataFactory nativeDataFactory) {
        super(nativeDataFactory);
    }

    @Override
    protected String getTag() {
        return "EEAnimalComponent";
    }
}
