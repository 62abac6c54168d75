package com.renvozo.library.media.renderarch.arch.source.mock;

import com.renvozo.library.media.renderarch.arch.input.AbsInput;
import com.renvozo.library.media.renderarch.arch.input.camerainput.CameraInputEngine;

import com.renvozo.library.media.renderarch.arch.source.AbsBaseSource;

/**
 * A source that stands in for the camera (a video played into the pipeline): named "mock".
 */
public abstract class AbsBaseSourceMock extends AbsBaseSource {
    private AbsInput input;

    protected AbsBaseSourceMock() {
        super("mock");
    }

    /**
     * The mock's frames come in as the camera's do: through a camera input on the pipeline's
     * primary thread, whose texture the mock's input texture processor fills.
     */
    @Override
    public AbsInput getInput() {
        if (input == null && pipeline != null) {
            input = new CameraInputEngine(pipeline.getEngineProxy().getPrimaryEngine(), 1);
        }
        return input;
    }
}
