package com.renvozo.library.analytics.gid

import com.renvozo.library.analytics.base.contract.EventTracker
import com.renvozo.library.analytics.base.logging.BaseLog
import com.renvozo.library.analytics.base.observer.param.EventParam

/**
 * What happens with the gid refresh: logged, and events handed to the tracker given.
 */
object GidEventReporter {
    private const val TAG = "GidEventReporter"

    /** code: what happened (1002 too soon, 1003 already running ...); type: 1 start, 2 skipped. */
    @JvmStatic
    fun report(code: Int, type: Int, sessionId: String?, message: String?) {
        BaseLog.info(TAG, "gid $code/$type session=$sessionId $message")
    }

    @JvmStatic
    fun reportEvent(eventKey: String?, tracker: EventTracker?) {
        if (eventKey.isNullOrEmpty() || tracker == null) return
        tracker.track(EventParam(3, 1, eventKey, 0L, 0))
    }

    @JvmStatic
    fun reportGid(json: String?) {
        BaseLog.debug(TAG, "gid answer: $json")
    }
}
