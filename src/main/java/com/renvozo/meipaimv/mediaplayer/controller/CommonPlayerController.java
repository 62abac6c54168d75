package com.renvozo.meipaimv.mediaplayer.controller;

import com.renvozo.meipaimv.mediaplayer.view.MediaPlayerView;

/** What the player selector reads of a controller (T: the controller type behind it). */
public interface CommonPlayerController<T> {

    default MediaPlayerView getMediaPlayerView() {
        return this instanceof MediaPlayerController ? ((MediaPlayerController) this).getPlayerView() : null;
    }

    default MediaPlayerSelector getMediaPlayerSelector() {
        return this instanceof MediaPlayerController ? ((MediaPlayerController) this).getPlayerSelector() : null;
    }
}
