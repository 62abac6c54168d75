/*
 * Registers typed listeners for player events and holds three single-slot hooks. Each add method
 * takes one listener kind from PlayerListeners, while removeListener takes any object; the
 * play-condition interceptor, complete interceptor and restart listener are each set and read one
 * at a time, and their setters accept null.
 */
package com.renvozo.meipaimv.mediaplayer.listener

/** Where the app registers for a player's events. */
interface ListenerManager {
    fun addOnPrepareListener(listener: OnVideoPrepareListener)
    fun addOnStartListener(listener: OnVideoStartListener)
    fun addOnPausedListener(listener: OnVideoPausedListener)
    fun addOnCompleteListener(listener: OnVideoCompleteListener)
    fun addOnStopListener(listener: OnVideoStopListener)
    fun addOnBufferingListener(listener: OnVideoBufferingListener)
    fun addOnErrorListener(listener: OnVideoErrorListener)
    fun addOnProgressListener(listener: OnVideoProgressListener)
    fun addOnSeekListener(listener: OnVideoSeekListener)
    fun addOnVideoSizeChangedListener(listener: OnVideoSizeChangedListener)
    fun addOnStatisticsListener(listener: OnVideoStatisticsListener)
    fun removeListener(listener: Any)

    fun setCheckPlayConditionInterceptor(interceptor: CheckPlayConditionInterceptor?)
    fun getCheckPlayConditionInterceptor(): CheckPlayConditionInterceptor?

    fun setOnCompleteInterceptor(interceptor: OnCompleteInterceptor?)
    fun getOnCompleteInterceptor(): OnCompleteInterceptor?

    fun setOnInnerWillReStartListener(listener: OnInnerWillReStartListener?)
    fun getOnInnerWillReStartListener(): OnInnerWillReStartListener?
}
