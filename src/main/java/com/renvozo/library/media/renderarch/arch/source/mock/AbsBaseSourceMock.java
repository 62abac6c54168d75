package com.renvozo.library.media.renderarch.arch.source.mock;

import com.renvozo.library.media.renderarch.arch.source.AbsBaseSource;

/**
 * A source that stands in for the camera (a video played into the pipeline): named "mock".
 */
public abstract class AbsBaseSourceMock extends AbsBaseSource {
    protected AbsBaseSourceMock() {
        super("mock");
    }
}
