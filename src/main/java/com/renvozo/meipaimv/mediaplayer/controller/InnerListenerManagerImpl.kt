/*
 * Keeps one controller's listeners in one copy-on-write list per event type, plus three
 * single-value interceptor slots. It also gives out one Notifier built on this manager. Adding a
 * listener that is already present changes nothing. removeListener takes any object and removes it
 * from every list. A copy-on-write list is iterated over a snapshot, so listeners can be added or
 * removed while it is being walked. release empties every list and slot.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import com.renvozo.meipaimv.mediaplayer.listener.CheckPlayConditionInterceptor
import com.renvozo.meipaimv.mediaplayer.listener.OnCompleteInterceptor
import com.renvozo.meipaimv.mediaplayer.listener.OnInnerWillReStartListener
import com.renvozo.meipaimv.mediaplayer.listener.OnVideoBufferingListener
import com.renvozo.meipaimv.mediaplayer.listener.OnVideoCompleteListener
import com.renvozo.meipaimv.mediaplayer.listener.OnVideoErrorListener
import com.renvozo.meipaimv.mediaplayer.listener.OnVideoPausedListener
import com.renvozo.meipaimv.mediaplayer.listener.OnVideoPrepareListener
import com.renvozo.meipaimv.mediaplayer.listener.OnVideoProgressListener
import com.renvozo.meipaimv.mediaplayer.listener.OnVideoSeekListener
import com.renvozo.meipaimv.mediaplayer.listener.OnVideoSizeChangedListener
import com.renvozo.meipaimv.mediaplayer.listener.OnVideoStartListener
import com.renvozo.meipaimv.mediaplayer.listener.OnVideoStatisticsListener
import com.renvozo.meipaimv.mediaplayer.listener.OnVideoStopListener
import java.util.concurrent.CopyOnWriteArrayList

/** The listeners of one controller and the [Notifier] that calls them. */
class InnerListenerManagerImpl : InnerListenerManager {
    /**
     * These lists are internal, so code elsewhere in the module can read them directly.
     */
    internal val prepare = CopyOnWriteArrayList<OnVideoPrepareListener>()
    internal val start = CopyOnWriteArrayList<OnVideoStartListener>()
    internal val paused = CopyOnWriteArrayList<OnVideoPausedListener>()
    internal val complete = CopyOnWriteArrayList<OnVideoCompleteListener>()
    internal val stop = CopyOnWriteArrayList<OnVideoStopListener>()
    internal val buffering = CopyOnWriteArrayList<OnVideoBufferingListener>()
    internal val error = CopyOnWriteArrayList<OnVideoErrorListener>()
    internal val progress = CopyOnWriteArrayList<OnVideoProgressListener>()
    internal val seek = CopyOnWriteArrayList<OnVideoSeekListener>()
    internal val size = CopyOnWriteArrayList<OnVideoSizeChangedListener>()
    internal val statistics = CopyOnWriteArrayList<OnVideoStatisticsListener>()
    /**
     * Each slot holds one value. Setting replaces the previous value and null clears it.
     */
    private var checkPlayCondition: CheckPlayConditionInterceptor? = null
    private var completeInterceptor: OnCompleteInterceptor? = null
    private var willRestart: OnInnerWillReStartListener? = null
    /**
     * Built once with this manager. Every getNotifier call returns this same instance.
     */
    private val notifier = Notifier(this)

    /**
     * addIfAbsent compares with equals, so a listener added twice is held once. Its boolean result
     * is discarded, so the add methods return Unit.
     */
    private fun <T> CopyOnWriteArrayList<T>.addOnce(listener: T) {
        addIfAbsent(listener)
    }

    override fun addOnPrepareListener(listener: OnVideoPrepareListener) = prepare.addOnce(listener)
    override fun addOnStartListener(listener: OnVideoStartListener) = start.addOnce(listener)
    override fun addOnPausedListener(listener: OnVideoPausedListener) = paused.addOnce(listener)
    override fun addOnCompleteListener(listener: OnVideoCompleteListener) = complete.addOnce(listener)
    override fun addOnStopListener(listener: OnVideoStopListener) = stop.addOnce(listener)
    override fun addOnBufferingListener(listener: OnVideoBufferingListener) = buffering.addOnce(listener)
    override fun addOnErrorListener(listener: OnVideoErrorListener) = error.addOnce(listener)
    override fun addOnProgressListener(listener: OnVideoProgressListener) = progress.addOnce(listener)
    override fun addOnSeekListener(listener: OnVideoSeekListener) = seek.addOnce(listener)
    override fun addOnVideoSizeChangedListener(listener: OnVideoSizeChangedListener) = size.addOnce(listener)
    override fun addOnStatisticsListener(listener: OnVideoStatisticsListener) = statistics.addOnce(listener)

    /**
     * A listener that implements several listener interfaces leaves all of its lists in one call.
     * An object found in no list leaves them unchanged.
     */
    override fun removeListener(listener: Any) {
        // This list of lists repeats the one in release. A new event type must be added to both
        // loops as well as to its add method.
        for (list in listOf(prepare, start, paused, complete, stop, buffering, error, progress, seek, size, statistics)) {
            list.remove(listener)
        }
    }

    override fun setCheckPlayConditionInterceptor(interceptor: CheckPlayConditionInterceptor?) {
        checkPlayCondition = interceptor
    }

    override fun getCheckPlayConditionInterceptor(): CheckPlayConditionInterceptor? = checkPlayCondition

    override fun setOnCompleteInterceptor(interceptor: OnCompleteInterceptor?) {
        completeInterceptor = interceptor
    }

    override fun getOnCompleteInterceptor(): OnCompleteInterceptor? = completeInterceptor

    override fun setOnInnerWillReStartListener(listener: OnInnerWillReStartListener?) {
        willRestart = listener
    }

    override fun getOnInnerWillReStartListener(): OnInnerWillReStartListener? = willRestart

    /**
     * All callers share the one notifier made at construction.
     */
    override fun getNotifier(): Notifier = notifier

    /** Drops every listener (the controller is destroyed). */
    fun release() {
        // After release, the manager still accepts new listeners; nothing marks it as released.
        for (list in listOf(prepare, start, paused, complete, stop, buffering, error, progress, seek, size, statistics)) {
            list.clear()
        }
        // The interceptors and the restart listener are cleared together with the lists.
        checkPlayCondition = null
        completeInterceptor = null
        willRestart = null
    }
}
