package com.renvozo.library.media.camera.hub.adjust;

import com.renvozo.library.media.camera.hub.MTMediaHub;
import com.renvozo.library.media.renderarch.arch.source.BaseControllerFactory;

public abstract class MTBaseMediaAdjustUiFactory extends BaseControllerFactory {

    /**
     * Null until setMediaHub is called. Subclasses must not assume it is set.
     */
    public MTMediaHub mediaHub;

    public void setMediaHub(MTMediaHub mediaHub) {
        this.mediaHub = mediaHub;
    }

}
