/*
 * Static helpers that record the SDK's own health as events: a missing TeemoContext, other
 * internal errors and upload retries. The private constructor throws, so the class is used only
 * through its companion. Each event is handed to a newly created EventCollector.
 */
package com.renvozo.library.analytics.sdk.utils

import androidx.annotation.RestrictTo
import com.renvozo.library.analytics.base.observer.param.EventParam
import com.renvozo.library.analytics.base.utils.StackTraceUtil
import com.renvozo.library.analytics.sdk.collection.EventCollector
import com.renvozo.library.analytics.sdk.content.TeemoContext

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class TeemoInternalTrackUtils private constructor() {

    init {
        throw UnsupportedOperationException("not supported!")
    }

    companion object {
        /**
         * 是否为首次上报，首次上报后置为 false
         */
        private var enabled = true
            get() = field
            set(value) {
                field = value
            }

        @JvmStatic
        fun checkContextAvailable(className: String, methodName: String): Boolean {
            val context = TeemoContext.instance()
            if (context == null) {
                reportContextNull("$className.$methodName: TeemoContext.instance() == null")
            }
            return context != null
        }

        private fun reportContextNull(errorInfo: String) {
            // The flag lives only in memory. The first null report in a process gets level 5, and
            // the flag then flips, so every later report gets level 2.
            val level = if (enabled) {
                enabled = false
                //失败了
                5
            } else {
                //非首次失败了
                2
            }
            val eventCollector = EventCollector()
            val event = EventParam(level, 1, "exp_context_null", 0L, 0,
                    EventParam.Param("error_info", errorInfo),
                    EventParam.Param("detail", StackTraceUtil.getStackTraceString())
            )
            eventCollector.track(event)
        }

        @JvmStatic
        fun reportSdkRetry(reason: String?, num: Int, logId: String?, hasAppStart: Boolean, result: Int) {
            val eventCollector = EventCollector()
            val event = EventParam(2, 1, "sdk_report_retry", 0L, 0,
                    EventParam.Param("num", num.toString() + ""),
                    EventParam.Param("reason", reason),
                    EventParam.Param("result", result.toString() + ""),
                    EventParam.Param("logID", logId),
                    EventParam.Param("has_app_start", if (hasAppStart) "1" else "0")
            )
            eventCollector.track(event)
        }

        @JvmStatic
        fun reportError(errorInfo: String) {
            // Reuses the context-null path, so these events share the exp_context_null name and
            // the first-report level rule.
            reportContextNull(errorInfo)
        }
    }
}
