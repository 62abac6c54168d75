/*
 * Keeps the process-wide gid state: a weakly cached GidInfo built from storage, a quick gid read
 * from file, extend job details keyed by type, and refresh scheduling. getInfo, which the provider
 * also uses, returns the cached info. When asked, it also runs checkAndRefresh, which first
 * compares the stored device model with Build.MODEL and then calls refresh. refresh throttles
 * repeated starts, replaces any earlier GidUpdateTask, runs the new one in the background, and
 * then calls checkRefresh. On the first run after install, checkRefresh retries on the job engine
 * until the android id and oaid are present. The shared state lives in plain fields, and the
 * extend map and the update task are guarded by synchronizing on the class.
 */
package com.renvozo.library.analytics.gid

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.ArrayMap
import androidx.annotation.RestrictTo
import com.renvozo.library.analytics.base.content.PrivacyControl
import com.renvozo.library.analytics.base.content.Switcher
import com.renvozo.library.analytics.base.content.TeemoConfig
import com.renvozo.library.analytics.base.contract.EventTracker
import com.renvozo.library.analytics.base.contract.Gid
import com.renvozo.library.analytics.base.job.DefaultJobEngine
import com.renvozo.library.analytics.base.logging.BaseLog
import com.renvozo.library.analytics.base.permission.AndPermissionClient
import com.renvozo.library.analytics.base.storage.Persistence
import com.renvozo.library.analytics.base.utils.ThreadUtils
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

object GidHelper {
    /**
     * Gid read from file. While it is empty, getQuickGid reads the file again on every call that
     * passes a context.
     */
    private var quickGid: String? = ""

    @Volatile
    @JvmField
    internal var sdkReady = false

    /**
     * Retry budget for checkRefresh. Each pass that finds ids missing decrements it, a complete
     * info sets it to -1, and checks stop once it is below zero. Starting at 3, at most four
     * passes decrement it: 3→2, 2→1, 1→0, 0→-1.
     */
    private var retryCount: Short = 3

    /**
     * While true, a non-forced refresh returns early.
     */
    @JvmField
    internal var pendingRefresh = false

    /**
     * Start time of the last refresh in milliseconds. refresh ignores calls made within 1000 ms of
     * it.
     */
    @JvmField
    internal var lastActiveTime = 0L

    @JvmField
    internal var enabled = true

    /**
     * The current background update task. refresh cancels and removes the previous task under the
     * class lock before replacing it.
     */
    @JvmField
    internal var updateTask: Runnable? = null

    /**
     * Memoized result of isFirstRun. It stays null until first computed with a usable context.
     */
    private var firstRun: Boolean? = null

    /**
     * Limits the device model comparison to once per process, counted from the first call that
     * finds a stored model.
     */
    private var idChecked = false

    /**
     * An id that was blanked because the device model changed. getGidInfo blanks any reloaded info
     * that still carries this id.
     */
    @Volatile
    private var pendingOldId = ""

    /**
     * Held weakly, so the info can be collected. getGidInfo rebuilds it from storage after
     * collection or after clearInfoCache.
     */
    private var cachedInfo: WeakReference<GidInfo>? = null

    // key is type.
    private var extendDetails: MutableMap<String, GidExtendResult.GidExtendJobDetail>? = ArrayMap(4)

    /**
     * The refresh check runs only when the caller asks for it and config.isMainProcess() is also true.
     */
    private val provider = Gid.GidProvider { config, needCheck ->
        getInfo(config, needCheck && config.isMainProcess())
    }

    private var externalId: String? = null

    private fun checkDeviceModel(teemoContext: TeemoConfig?) {
        if (teemoContext == null) {
            BaseLog.warn("GidHelper", "check device failure!")
            return
        }
        val gidInfo = getGidInfo(teemoContext)
        if (gidInfo.mDeviceModel.isNullOrEmpty()) {
            return
        }
        if (idChecked) {
            return
        }
        // The flag is set before comparing, so a mismatch is handled only once.
        idChecked = true
        if (TextUtils.equals(gidInfo.mDeviceModel, Build.MODEL)) {
            return
        }
        // On a model mismatch the id is blanked in memory with its status kept and remembered in
        // pendingOldId. Clearing the file-cached gid is posted to the job engine.
        val id = gidInfo.getId()
        pendingOldId = id
        gidInfo.update("", gidInfo.getStatus())
        DefaultJobEngine.getInstance().post {
            clearQuickCache(teemoContext)
        }
    }

    @JvmStatic
    fun scheduleFetch(true2Config: TeemoConfig?) {
        if (true2Config == null) {
            BaseLog.info("GidHelper", "g e can't get by ct null")
            return
        }
        // Each gate only logs and returns. The task is posted only when the config is present, gid
        // privacy control is on and the network switch is on.
        if (!true2Config.isPrivacyControlOn(PrivacyControl.C_GID)) {
            BaseLog.info("GidHelper", "g e can't get by p")
            return
        }
        if (!true2Config.isSwitchOn(Switcher.NETWORK)) {
            BaseLog.info("GidHelper", "g e can't get by n sw")
            return
        }
        DefaultJobEngine.getInstance().post(GidRefreshTask(true2Config))
    }

    private fun clearQuickCache(true2Config: TeemoConfig) {
        val context = true2Config.getContext()
        if (context == null) {
            BaseLog.debug("GidHelper", "fatal error ctx is $context")
            return
        }
        GidFileCache.writeGid(context, "")
    }

    @JvmStatic
    fun getGidInfo(teemoContext: TeemoConfig?): GidInfo {
        var gidInfo = cachedInfo?.get()
        if (gidInfo != null) {
            return gidInfo
        }
        // Needs a non-null config when nothing is cached, because !! throws otherwise.
        val persistence = teemoContext!!.getStorageManager()
        gidInfo = GidInfo(persistence.get(Persistence.KEY_GID), teemoContext.isBasicMode(), teemoContext.isRefreshBlocked())
        // For example, after a model change pendingOldId is "A". While storage still holds "A",
        // each reload is blanked. Once storage holds "B", pendingOldId resets to "" and "B" is
        // kept.
        if (!TextUtils.isEmpty(pendingOldId)) {
            if (TextUtils.equals(pendingOldId, gidInfo.getId())) {
                gidInfo.update("", gidInfo.getStatus())
            } else {
                pendingOldId = ""
            }
        }
        cachedInfo = WeakReference(gidInfo)
        return gidInfo
    }

    private fun checkRefresh(teemoContext: TeemoConfig?) {
        if (teemoContext == null) {
            BaseLog.info("GidHelper", "tctx null, not need check")
            return
        }
        // Once retryCount drops below zero, no further checks run in this process.
        if (retryCount < 0) {
            BaseLog.info("GidHelper", "all retry end, not need refresh")
            return
        }

        // Runs only on the first run after install, that is, in the process that found no marker
        // file.
        if (!isFirstRun(teemoContext)) {
            BaseLog.info("GidHelper", "not f b, not need check")
            return
        }
        if (teemoContext.isBasicMode() || teemoContext.isRefreshBlocked() ||
            !teemoContext.isPrivacyControlOn(PrivacyControl.C_GID) ||
            !AndPermissionClient.isNetworkEnabled(teemoContext, "GidHelper")
        ) {
            BaseLog.info("GidHelper", "don't have the permission, not need refresh")
            return
        }
        val runnable = Runnable {
            checkRefresh(teemoContext)
        }
        val gidInfo = getGidInfo(teemoContext)
        if (gidInfo == null) {
            // Retries go back to the job engine every 1030 ms through the same runnable.
            DefaultJobEngine.getInstance().postDelayed(runnable, 1030L)
            return
        }

        // From API 28 (P) on, a missing oaid also counts as incomplete info.
        if (TextUtils.isEmpty(gidInfo.mAndroidId)
            || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && TextUtils.isEmpty(gidInfo.mOaid))
        ) {
            // The count drops before storage is consulted, so passes that only reschedule also use
            // up the budget.
            retryCount--
            val persistence = teemoContext.getStorageManager()
            var needRefresh = false
            if (TextUtils.isEmpty(gidInfo.mAndroidId)) {
                // If storage has no android id yet, the check is retried later and the oaid is not
                // looked at.
                if (TextUtils.isEmpty(persistence.get(Persistence.ANDROID_ID))) {
                    DefaultJobEngine.getInstance().postDelayed(runnable, 1030L)
                    return
                }
                needRefresh = true
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && TextUtils.isEmpty(gidInfo.mOaid)) {
                // A missing stored oaid reschedules the check but does not cancel a refresh that
                // the android id already requires.
                if (TextUtils.isEmpty(persistence.get(Persistence.KEY_OAID))) {
                    DefaultJobEngine.getInstance().postDelayed(runnable, 1030L)
                } else {
                    needRefresh = true
                }
            }

            if (needRefresh) {
                // A forced refresh skips the pending and running checks but not the 1000 ms
                // throttle. When refresh gets past its throttles, it calls checkRefresh again, so
                // retryCount also bounds that chain.
                refresh(teemoContext, true)
            }
        } else {
            BaseLog.debug("GidHelper", "info full, not need refresh!")
            // Setting -1 stops every later check.
            retryCount = -1
        }
    }

    @JvmStatic
    fun getQuickGid(context: Context?): String? {
        if (!TextUtils.isEmpty(quickGid)) {
            return quickGid
        }
        // With no context, the current value, possibly empty, is returned unchanged.
        if (context == null) {
            return quickGid
        }
        quickGid = GidFileCache.readGid(context)
        return quickGid
    }

    @JvmStatic
    fun isFirstRun(true2Config: TeemoConfig?): Boolean {
        val fb = firstRun
        if (fb != null) {
            return fb
        }
        if (true2Config == null) {
            return false
        }
        val context = true2Config.getContext() ?: return false
        // The marker file is created the first time it is found missing, so later processes see it
        // and get false.
        val file = File(context.filesDir, "mta_g_f_b_1650858146891")
        val first = !file.exists()
        if (first) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
                BaseLog.error("GidHelper", "", e)
            }
        }
        // Memoized for the rest of the process.
        firstRun = first
        return first
    }

    @JvmStatic
    fun reportEvent(eventKey: String?, tracker: EventTracker?) {
        GidEventReporter.reportEvent(eventKey, tracker)
    }

    @JvmStatic
    fun clearInfoCache() {
        cachedInfo = null
    }

    @JvmStatic
    fun reportGid(json: String?) {
        GidEventReporter.reportGid(json)
    }

    @JvmStatic
    fun updateExtendDetails(result: GidExtendResult?, isUpdate: Boolean) {
        if (result == null || result.getResponse() == null) {
            BaseLog.verbose("GidHelper", "input data is null")
            return
        }
        val details = result.getResponse()
        // Takes the same class lock that refresh uses when it swaps the update task.
        synchronized(GidHelper::class.java) {
            val innerMap = extendDetails!!
            // An update merges by type and overwrites entries of the same type. Otherwise the map
            // is replaced by the new details.
            if (isUpdate) {
                for (detail in details) {
                    innerMap[detail.getType()] = detail
                }
            } else {
                innerMap.clear()
                for (detail in details) {
                    innerMap[detail.getType()] = detail
                }
            }
        }
        BaseLog.verbose("GidHelper", "g-e update:$extendDetails")
    }

    fun checkAndRefresh(teemoContext: TeemoConfig?) {
        checkDeviceModel(teemoContext)
        refresh(teemoContext, false)
    }

    fun getInfo(
        teemoContext: TeemoConfig?,
        needCheck: Boolean
    ): GidInfo {
        val info = getGidInfo(teemoContext)
        if (needCheck) {
            checkAndRefresh(teemoContext)
        }
        return info
    }

    @RestrictTo
    @JvmStatic
    fun refresh(teemoContext: TeemoConfig?, forceGenGidIfCannot: Boolean) {
        if (teemoContext == null) {
            BaseLog.debug("GidHelper", "Can't not run teemo now")
            return
        }
        // The controller's test mode follows the config on every refresh.
        GidRefreshController.getInstance().setTestMode(teemoContext.isTestEnvironment())
        val gidInfo = getGidInfo(teemoContext)
        // Skips the refresh when the stored info's version is above 1.
        if (gidInfo.getVersion() > 1) {
            BaseLog.info(
                "GidHelper",
                "Cancel refresh current version(%s) less than local(%s).",
                1, gidInfo.getVersion()
            )
            return
        }
        // A non-forced call returns while a refresh is pending or the controller is running. It
        // reports event code 1003 only when no id exists yet.
        if (!forceGenGidIfCannot && (pendingRefresh || GidRefreshController.getInstance()
                .isRunning())
        ) {
            // Already triggered, just wait a while.
            if (TextUtils.isEmpty(gidInfo.getId())) {
                GidEventReporter.report(
                    1003,
                    2,
                    GidRefreshController.getInstance().getSessionId(),
                    ""
                )
            }
            return
        }
        // Even forced calls return within 1000 ms of the last start. For example, a start at 5000
        // ms and a call at 5600 ms give 600 < 1000, so the call returns, reporting code 1002 if
        // there is no id.
        if (System.currentTimeMillis() - lastActiveTime < 1000) {
            if (TextUtils.isEmpty(gidInfo.getId())) {
                GidEventReporter.report(
                    1002,
                    2,
                    GidRefreshController.getInstance().getSessionId(),
                    ""
                )
            }
            return
        }
        lastActiveTime = System.currentTimeMillis()
        synchronized(GidHelper::class.java) {
            if (updateTask != null) {
                ThreadUtils.cancel(updateTask!!)
                DefaultJobEngine.getInstance().remove(updateTask!!)
            }
            updateTask = GidUpdateTask(teemoContext)
        }
        // The controller is marked started before the task runs, so concurrent non-forced calls
        // see isRunning().
        GidRefreshController.getInstance().markStarted()
        ThreadUtils.runInBackground(updateTask!!)
        BaseLog.verbose("GidHelper", "Gid updater started with LAST_ACTIVE_TIME:$lastActiveTime")
        checkRefresh(teemoContext)
    }

    fun getExternalId(): String? {
        return externalId
    }

    fun setExternalId(externalId: String?) {
        GidHelper.externalId = externalId
    }

    fun setEnabled(true2Enabled: Boolean) {
        GidHelper.enabled = true2Enabled
    }

    fun getToken(
        context: Context,
        config: TeemoConfig?,
        force: Boolean,
        async: Boolean,
        timeoutMillis: Long,
        retry: Boolean
    ): String {
        // A null token result becomes an empty string.
        return GidTokenRefreshRunnable.obtainToken(context, config, force, async, timeoutMillis, retry)?.token.orEmpty()
    }

    fun getProvider(): Gid.GidProvider {
        return provider
    }
}
