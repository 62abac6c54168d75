package com.renvozo.library.media.camera.render.ee.component;

/**
 * Handed to a renderer that the effects render owns, for asking the render to refresh what it requires
 * from detection; the render's own proxy takes the defaults.
 */
public interface IRefreshRequireProxy {
}
