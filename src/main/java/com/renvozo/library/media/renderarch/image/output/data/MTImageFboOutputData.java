package com.renvozo.library.media.renderarch.image.output.data;

import com.renvozo.library.media.renderarch.arch.data.frame.MTFbo;

/** A processed image handed out as the framebuffer holding it. */
public class MTImageFboOutputData {
    private final MTFbo fbo;

    public MTImageFboOutputData(MTFbo fbo) {
        this.fbo = fbo;
    }

    public MTFbo getFbo() {
        return fbo;
    }
}
