package com.renvozo.library.media.camera.hub.camera.controller;

import com.renvozo.library.media.renderarch.arch.source.BaseController;

/**
 * The hub's statistics controller: the app names the scheme (the preview id) its camera events
 * are reported under.
 */
public abstract class MTStatisticsController implements BaseController {

    public abstract void setScheme(String scheme);
}
