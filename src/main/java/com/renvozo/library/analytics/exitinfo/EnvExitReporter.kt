/*
 * Reports the host's ABI details, the app version and the most recent system-recorded process exit
 * reason as analytics events, one second after a process event. The run method keeps re-posting
 * itself every second until the GID privacy control and the network switch are both on. The exit
 * report can attach extra app text that saveAppExtraInfo stored in a private file. Both sides lock
 * on the class object, and the reader clears the file after reading, so each saved text goes into
 * at most one report.
 */
package com.renvozo.library.analytics.exitinfo

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import androidx.annotation.NonNull
import androidx.annotation.RestrictTo
import androidx.annotation.WorkerThread
import com.renvozo.support.check.Vt
import com.renvozo.library.analytics.Teemo
import com.renvozo.library.analytics.base.content.PrivacyControl
import com.renvozo.library.analytics.base.content.Switcher
import com.renvozo.library.analytics.base.observer.ObserverAtom
import com.renvozo.library.analytics.base.observer.ProcessObserver
import com.renvozo.library.analytics.base.utils.AppUtil
import com.renvozo.library.analytics.base.utils.IoUtil
import com.renvozo.library.analytics.base.utils.JsonUtil
import com.renvozo.library.analytics.core.provider.ActivityTaskProvider
import com.renvozo.library.analytics.sdk.content.TeemoContext
import com.renvozo.library.analytics.sdk.job.JobEngine
import com.renvozo.library.analytics.sdk.observer.param.EventParam
import com.renvozo.library.analytics.sdk.utils.TeemoLog
import java.io.File
import java.util.Locale
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class EnvExitReporter(private val collectAbiInfo: Boolean, private val collectExitInfo: Boolean) : ProcessObserver, Runnable {
    /**
     * Only schedules the work: every gate check and all reporting happen later in run, on the job
     * engine.
     */
    override fun onProcessEvent(param: ObserverAtom<String>) {
        // 1秒后延迟执行
        JobEngine.getInstance().postDelayed(this, 1000)
    }

    override fun run() {
        val tc = TeemoContext.instance()
        // A missing context or Context ends this run without re-posting, unlike the privacy and
        // network gate below.
        if (tc == null) {
            TeemoLog.debug(TAG, "tc is null")
            return
        }
        // If either gate is closed, the job re-posts itself one second later, so it keeps polling
        // for as long as they stay closed, with no retry limit.
        if (!tc.isPrivacyControlOn(PrivacyControl.C_GID) || !tc.isSwitchOn(Switcher.NETWORK)) {
            JobEngine.getInstance().postDelayed(this, 1000)
            return
        }
        val c = tc.context
        if (c == null) {
            TeemoLog.debug(TAG, "c is null")
            return
        }
        if (collectAbiInfo) {
            val already64 = AppUtil.is64Bit(c)
            // Is "64" or "32" from AppUtil.is64Bit, or "0" when that returns null.
            val digits = if (already64 != null) {
                if (already64) {
                    "64"
                } else {
                    "32"
                }
            } else {
                "0"
            }
            // Is "1" if the device lists any 64-bit ABI and "0" if it lists none. It is "" if
            // reading the list throws.
            val is64 = try {
                if (Build.SUPPORTED_64_BIT_ABIS.isNotEmpty()) {
                    "1"
                } else {
                    "0"
                }
            } catch (t: Throwable) {
                ""
            }
            Teemo.trackEvent(
                3,
                1,
                "env_info_collect",
                EventParam.Param("env_digits", digits),
                EventParam.Param("is_support_64", is64)
            )
        }
        reportEnvVersion(tc, c)
        reportExitInfo(tc, c)
    }

    /**
     * 上报运行环境的版本信息
     */
    private fun reportEnvVersion(tc: TeemoContext, c: Context) {
        if (Vt.isRestricted()) {
            return
        }
        Teemo.trackEvent(
            3,
            1,
            "env_run_version",
            EventParam.Param("version", AppUtil.getAppVersion(c))
        )
    }

    /**
     * 上报App最后一次退出原因的信息
     */
    private fun reportExitInfo(tc: TeemoContext, c: Context) {
        // ApplicationExitInfo and getHistoricalProcessExitReasons exist only from API 30 (R), so
        // earlier devices send no exit report.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return
        }
        if (!collectExitInfo) {
            return
        }
        if (!tc.isPrivacyControlOn(PrivacyControl.C_GID)) {
            return
        }
        try {
            val am = c.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // A pid of 0 and a maxNum of 0 ask for every recorded exit of the package. The
            // platform orders the list newest first, so firstOrNull takes the most recent exit.
            val infoList = am.getHistoricalProcessExitReasons(AppUtil.getPackageName(c, false), 0, 0)
            val info = infoList.firstOrNull() ?: run {
                TeemoLog.debug(TAG, "not reasons now!")
                return
            }
            val appInfo: String
            // Uses the same lock as saveAppExtraInfo, so a save cannot land between this read and
            // the clear and then be lost.
            synchronized(EnvExitReporter::class.java) {
                appInfo = IoUtil.mmapGetFileString(File(c.filesDir, EX_APP_FILE_NAME))
                // Empty the content of the file
                IoUtil.writeFileString(File(c.filesDir, EX_APP_FILE_NAME), "")
            }
            val json = JsonUtil.wrap(JSONObject())
            json.putInt("pid", info.pid)
            json.putInt("realUid", info.realUid)
            json.putInt("packageUid", info.packageUid)
            json.putInt("definingUid", info.definingUid)
            json.putString("process", info.processName)
            json.putInt("reason", info.reason)
            json.putInt("status", info.status)
            json.putInt("importance", info.importance)
            // The platform reports pss and rss in kilobytes, hence the multiplication by 1024. For
            // example, an rss of 204800 KB becomes 209715200 bytes and is printed as "200MB".
            json.putString("pss", formatBytes(info.pss * 1024));
            json.putString("rss", formatBytes(info.rss * 1024));
            json.putString("description", info.description)
            if (appInfo.isNotEmpty()) {
                json.putString("info", appInfo)
            }
            val summary = info.processStateSummary
            // Only the length of the process state summary is sent, never its bytes: for example
            // "12 bytes", or "empty" when it is null or has zero length.
            val summarySize = if (summary != null && summary.isNotEmpty()) {
                "" + summary.size + " bytes"
            } else {
                "empty"
            }
            json.putString("state", summarySize)
            val lastActivity = ActivityTaskProvider.getLastActivity(c)
            Teemo.trackEvent(
                5, 1, "app_exitinfo",
                EventParam.Param("last_activity", lastActivity),
                EventParam.Param("exit_info", json.toString()),
                EventParam.Param("reason_code_name", describeExitReason(info.reason)),
                EventParam.Param("timestamp", info.timestamp.toString())
            )
        } catch (e: Exception) {
            // A failure in the query, the file I/O or the JSON building drops only this exit
            // report. The env events sent earlier in run are unaffected.
            TeemoLog.exception(TAG, "", e)
        }
    }

    /**
     * Divides by 1024 while the value is above 900, going up to PB. A value of 900 or less keeps
     * no unit: 512 gives "512", while 950 gives 0.9277 KB, printed as "0.93KB".
     */
    private fun formatBytes(bytes: Long): String {
        val xb = StringBuilder(64)
        var bytesd = bytes.toFloat()
        var unit = "";
        if (bytesd > 900) {
            bytesd = bytesd / 1024f
            unit = "KB"
        }
        if (bytesd > 900) {
            bytesd = bytesd / 1024f
            unit = "MB"
        }
        if (bytesd > 900) {
            bytesd = bytesd / 1024f
            unit = "GB"
        }
        if (bytesd > 900) {
            bytesd = bytesd / 1024f
            unit = "TB"
        }
        if (bytesd > 900) {
            bytesd = bytesd / 1024f
            unit = "PB"
        }
        val str: String;
        // Precision shrinks as the value grows: two decimals below 1, one decimal below 10, none
        // from 10 up. For example, 3.5 prints as "3.5".
        when {
            bytesd < 1 ->
                str = String.format(Locale.US, "%.2f", bytesd)
            bytesd < 10 ->
                str = String.format(Locale.US, "%.1f", bytesd)
            bytesd < 100 ->
                str = String.format(Locale.US, "%.0f", bytesd)
            else ->
                str = String.format(Locale.US, "%.0f", bytesd)
        }
        xb.append(str)
        xb.append(unit)
        return xb.toString();
    }

    companion object {

        private const val TAG = "PER"

        /**
         * Names the file under filesDir that carries app-supplied extra text into the next exit
         * report.
         */
        private const val EX_APP_FILE_NAME = "tm_f_ex_app_i"

        /**
         * Overwrites any text saved earlier rather than appending to it. The next exit report
         * reads the file and then empties it.
         */
        @WorkerThread
        fun saveAppExtraInfo(@NonNull context: Context, appExtraInfo: String) {
            synchronized(EnvExitReporter::class.java) {
                IoUtil.writeFileString(File(context.filesDir, EX_APP_FILE_NAME), appExtraInfo)
            }
        }
    }

    /**
     * Codes not listed here, such as REASON_UNKNOWN, map to "UNKNOWN".
     */
    private fun describeExitReason(exitReason: Int): String {
        return when (exitReason) {
            ApplicationExitInfo.REASON_ANR -> "ANR"
            ApplicationExitInfo.REASON_CRASH -> "APP CRASH(EXCEPTION)"
            ApplicationExitInfo.REASON_CRASH_NATIVE -> "APP CRASH(NATIVE)"
            ApplicationExitInfo.REASON_DEPENDENCY_DIED -> "DEPENDENCY DIED"
            ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE -> "EXCESSIVE RESOURCE USAGE"
            ApplicationExitInfo.REASON_EXIT_SELF -> "EXIT_SELF"
            ApplicationExitInfo.REASON_INITIALIZATION_FAILURE -> "INITIALIZATION FAILURE"
            ApplicationExitInfo.REASON_LOW_MEMORY -> "LOW_MEMORY"
            ApplicationExitInfo.REASON_OTHER -> "OTHER KILLS BY SYSTEM"
            ApplicationExitInfo.REASON_PERMISSION_CHANGE -> "PERMISSION CHANGE"
            ApplicationExitInfo.REASON_SIGNALED -> "SIGNALED"
            ApplicationExitInfo.REASON_USER_REQUESTED -> "USER REQUESTED"
            ApplicationExitInfo.REASON_USER_STOPPED -> "USER STOPPED"
            else -> "UNKNOWN"
        }
    }
}
