package com.renvozo.library.media.renderarch.arch.source;

/**
 * A controller a media hub hands to the app (kept by its class in the hub's controller map).
 */
public interface BaseController {
}
