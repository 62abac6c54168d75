package com.renvozo.library.media.renderarch.arch.input;

import com.renvozo.library.media.renderarch.arch.AbsRenderPartner;
import com.renvozo.library.media.renderarch.arch.eglengine.provider.EglEngineProviderInternal;

/**
 * What a source hands the pipeline as its input stage: the first render partner of the chain.
 */
public abstract class AbsInput extends AbsRenderPartner {
    protected AbsInput(EglEngineProviderInternal eglEngineProvider) {
        super(eglEngineProvider);
    }
}
