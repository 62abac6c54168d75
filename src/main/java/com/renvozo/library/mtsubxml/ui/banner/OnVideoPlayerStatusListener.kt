package com.renvozo.library.mtsubxml.ui.banner

import com.renvozo.meipaimv.mediaplayer.listener.OnVideoBufferingListener
import com.renvozo.meipaimv.mediaplayer.listener.OnVideoCompleteListener
import com.renvozo.meipaimv.mediaplayer.listener.OnVideoPausedListener
import com.renvozo.meipaimv.mediaplayer.listener.OnVideoPrepareListener
import com.renvozo.meipaimv.mediaplayer.listener.OnVideoStartListener
import com.renvozo.meipaimv.mediaplayer.listener.OnVideoStopListener

/**
 * A banner video's view of its player: prepare, start, pause, completion, stop and buffering, as
 * the player controller's listener manager reports them.
 */
internal interface OnVideoPlayerStatusListener : OnVideoPrepareListener, OnVideoStartListener, OnVideoPausedListener,
    OnVideoCompleteListener, OnVideoStopListener, OnVideoBufferingListener
