/*
 * Base factory for adjust UI controllers. It carries a media hub reference and a hub type set
 * through plain setters, and it hands a controller map to the base factory through setControllers.
 * Calling init runs the base class's create.
 */
package com.renvozo.library.media.camera.hub.adjust;

import com.renvozo.library.media.camera.hub.MTMediaHub;
import com.renvozo.library.media.renderarch.arch.source.BaseController;
import com.renvozo.library.media.renderarch.arch.source.BaseControllerFactory;

import java.util.Map;

public abstract class MTBaseMediaAdjustUiFactory extends BaseControllerFactory {

    public MTMediaHub mediaHub;

    public void setMediaHub(MTMediaHub mediaHub) {
        this.mediaHub = mediaHub;
    }


    public int hubType;

    public void setHubType(int hubType) {
        this.hubType = hubType;
    }

    public void setControllerMap(Map<Class<?>, BaseController> controllerMap) {
        setControllers(controllerMap);
    }

    /** Makes the factory's controller into the hub's controller map. */
    public void init() {
        create();
    }
}
