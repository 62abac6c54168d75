package com.renvozo.library.media.camera.render.core.initializer;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app sets up for a hub's renderers before they are made: extra components and how
 * materials are loaded.
 */
public abstract class RenderInitializer {
    private final List<Object> extraComponents = new ArrayList<>();

    /** Components the app adds to (or puts in place of) the renderer's own. */
    public List<Object> getExtraComponents() {
        return extraComponents;
    }

    public RenderInitializer addExtraComponent(Object component) {
        extraComponents.add(component);
        return this;
    }

    /** Called on the render thread once the renderer's GL resources are ready. */
    public void onGlInit() {
    }
}
