package com.renvozo.meipaimv.mediaplayer.model;

/** Where a video is played from. */
public interface UrlDataSource {
    String getUrl();
}
