/*
 * Queues file downloads keyed by each entity's uniqueKey, runs them on the app coroutine scope,
 * optionally checks the saved file, and reports wait, start, progress, success and failure to
 * observers on the UI thread. download records the entity in pendingEntities and announces the
 * wait, then doDownloadAction runs the HTTP transfer, whose callbacks update the entity's state
 * and progress. If the key leaves pendingEntities during the transfer, the finished download ends
 * silently as a cancel. After a successful transfer the entity sits in validatingEntities while an
 * optional validator runs, and the outcome goes through onDownloadSucceed or onDownloadFail, which
 * set the final state before notifying observers.
 */
package com.renvozo.vchatbeauty.downloader

import android.text.TextUtils
import android.util.Log
import com.renvozo.library.util.Debug.Debug
import com.renvozo.library.util.io.FileUtils
import com.renvozo.vchatbeauty.appconfig.ConfigHelper
import com.renvozo.vchatbeauty.net.download.HttpClientTool
import com.renvozo.vchatbeauty.net.i.IHttpClientDownloadCallBack
import com.renvozo.vchatbeauty.utils.UIHelper
import com.renvozo.vchatbeauty.utils.ValueUtil
import com.renvozo.vchatbeauty.utils.coroutine.appScope
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.launch

/**
 * Download manager generic over its observer type Ob, so subclasses can register observers with
 * extra callbacks while the base class drives the shared download lifecycle.
 */
open class BaseDownLoader<Ob : IDownLoadManagerObserver> {
    companion object {
        /**
         * Minimum gap in milliseconds between two forwarded progress updates for one key, compared
         * in onProgress against the time stored in startTimes.
         */
        fun getProgressInterval(): Int {
            return 100
        }

        /**
         * Even on this path the result goes through onDownloadSucceed or onDownloadFail, so state
         * and progress are set exactly as in the direct path; code -2 marks a validation failure,
         * unlike -1 used for network errors.
         */
        private fun notifyValidateResult(validateResult: Boolean, manager: BaseDownLoader<*>, entity: IDownloadEntity) {
            if (validateResult) {
                manager.onDownloadSucceed(entity)
            } else {
                manager.onDownloadFail(entity, FailReason(-2, "数据校验发生错误"))
            }
        }

        private fun notifyDownloadProgress(manager: BaseDownLoader<*>, entity: IDownloadEntity?, progress: Int) {
            // Holding lock means an addObserver call waits until this notification loop has
            // finished; the other notify helpers follow the same pattern.
            synchronized(manager.lock) {
                if (manager.observers.size > 0) {
                    for (item in manager.observers) {
                        item?.onDownLoadProgress(entity, progress)
                    }
                }
            }
        }

        private fun notifyDownloadWait(manager: BaseDownLoader<*>, entity: IDownloadEntity) {
            synchronized(manager.lock) {
                if (manager.observers.size > 0) {
                    for (item in manager.observers) {
                        item?.onDownLoadWait(entity)
                    }
                }
            }
        }

        private fun notifyDownloadFail(manager: BaseDownLoader<*>, entity: IDownloadEntity, reason: FailReason?) {
            synchronized(manager.lock) {
                if (manager.observers.size > 0) {
                    for (item in manager.observers) {
                        item?.onDownLoadFail(entity, reason)
                    }
                }
            }
        }

        private fun notifyDownloadSucceed(manager: BaseDownLoader<*>, entity: IDownloadEntity) {
            synchronized(manager.lock) {
                if (manager.observers.size > 0) {
                    for (item in manager.observers) {
                        item?.onDownLoadSucceed(entity)
                    }
                }
            }
        }
    }

    /**
     * Optional gate checked before any network work; returning false fails the entity with code -1
     * and nothing is downloaded.
     */
    interface IEntityPreValidateListener<T> {
        fun validate(data: T): Boolean
    }

    /** 观察者队列  */
    private var observers: CopyOnWriteArrayList<Ob> = CopyOnWriteArrayList()
    /**
     * Guards observer registration and every notify loop.
     */
    private val lock = Any()
    /** 待处理数据实体集合  */
    private var pendingEntities: ConcurrentHashMap<String, IDownloadEntity> = ConcurrentHashMap()
    /** 正在校验数据实体的集合  */
    private var validatingEntities: ConcurrentHashMap<String, IDownloadEntity> = ConcurrentHashMap()
    /**
     * Guards writes to pendingEntities and the progress timestamps written in onProgress.
     */
    private val mapLock = Any()
    /** 数据实体时间集合  */
    private var startTimes: HashMap<String, Long> = HashMap(32)

    /**
     * Both callers pass invokeListener = true, so the direct branch is the one taken; either
     * branch ends by posting the observer notification to the UI thread.
     */
    private fun handleValidateResult(entity: IDownloadEntity, invokeListener: Boolean, validateSucceed: Boolean) {
        if (invokeListener) {
            if (validateSucceed) {
                onDownloadSucceed(entity)
            } else {
                onDownloadFail(entity, FailReason(-2, "数据校验发生错误"))
            }
        } else {
            UIHelper.runOnUiThread { notifyValidateResult(validateSucceed, this, entity) }
        }
    }

    private fun addPending(key: String, entity: IDownloadEntity){
        synchronized(mapLock) {
            pendingEntities[key] = entity
        }
    }

    private fun removePending(entity: IDownloadEntity){
        synchronized(mapLock) {
            pendingEntities.remove(entity.uniqueKey)
        }
    }

    private suspend fun doDownloadAction(
        invokeListener: Boolean, entity: IDownloadEntity,
        preValidate: IEntityPreValidateListener<in IDownloadEntity>?,
        validateListener: IDataValidateListener<in IDownloadEntity>?) {
        // 正在下载中
        if (isStateEqual(entity.commonDownloadState, 2)) {
            // State 2 is set in onConnected, so a second call for an entity already in transfer
            // returns without touching pending or starting another transfer.
            return
        }
        // 已下载成功
        if (isStateEqual(entity.commonDownloadState, 1)) {
            // State 1 is set by onDownloadSucceed; dropping the key makes isDownloading report
            // false and avoids downloading the file again.
            removePending(entity)
            return
        }

        val key = entity.uniqueKey
        // download has already added the key, so this repeats it; downloadAndUnzipAtThread relies
        // on this line to register its entity.
        addPending(key, entity)
        if (preValidate == null || preValidate.validate(entity)) {
            if (isDebug()) {
                if (TextUtils.isEmpty(entity.downloadUrl)) {
                    Debug.error("BaseDownLoader", "Start download -> url: " + entity.downloadUrl + " path: " + entity.absoluteSavePath)
                } else {
                    Debug.debug("BaseDownLoader", "Start download -> url: " + entity.downloadUrl + " path: " + entity.absoluteSavePath)
                }
            }
            // Callbacks below fire from the transfer; only the returned string decides success,
            // and only the value "success" counts as one.
            val result = HttpClientTool.getInstance().download(entity.downloadUrl, entity.absoluteSavePath, object : IHttpClientDownloadCallBack {
                override fun onConnected() {
                    // Moving to state 2 lets onProgress accept updates, since it ignores entities
                    // in any other state.
                    entity.setDownloadState(2)
                    if (observers.size > 0) {
                        if (isDebug()) {
                            Debug.debug("BaseDownLoader", "DownLoader : invoke onDownLoadStart , key = " + entity.uniqueKey
                                + " , url = " + entity.downloadUrl)
                        }
                        UIHelper.runOnUiThread { notifyDownloadStart(entity) }
                    }
                }

                // Updates of 100 or more are never forwarded here; observers see completion
                // through onDownLoadSucceed, and onDownloadSucceed sets progress to 100.
                override fun onProgress(progress: Int) {
                    if (isDebug()) {
                        Debug.debug("BaseDownLoader",
                            "invoke onDownLoadProgress , key = " + entity.uniqueKey + " , progress = " + progress + " entity = " + entity.commonDownloadState + entity.toString());
                    }
                    // Checks whether any entity at all is pending, not this one; an unchanged
                    // value is dropped so repeated percentages cause no extra UI posts.
                    if (!hasPendingEntities() || !isStateEqual(entity.commonDownloadState, 2) || progress >= 100 || entity.downloadProgress == progress) {
                        return
                    }
                    entity.downloadProgress = progress
                    if (isDebug()) {
                        Debug.verbose("BaseDownLoader",
                            "DownLoader : invoke onDownLoadProgress , key = " + entity.uniqueKey + " , progress = " + progress);
                    }
                    val time = getProgressInterval()
                    // Throttle example: last emit recorded at 950, update at 1040 gives 90, not
                    // above 100, so it is dropped though downloadProgress is already updated; an
                    // update at 1060 gives 110, is forwarded, and 1060 becomes the new mark.
                    if (System.currentTimeMillis() - ValueUtil.toLong(getStartTimes()[entity.uniqueKey]) > time) {
                        if (isDebug()) {
                            Debug.debug("BaseDownLoader",
                                    "${time}）DownLoader : invoke>> onDownLoadProgress , key = " + entity.uniqueKey + " , progress = " + progress);
                        }
                        onDownloadProgress(entity, progress)
                        synchronized(mapLock) { getStartTimes()[entity.uniqueKey] = System.currentTimeMillis() }
                    }
                }

                override fun onException(error: String, e: java.lang.Exception) {
                    if (isDebug()) {
                        Debug.debug("BaseDownLoader", "DownLoader : invoke onException , key = " + entity.uniqueKey
                            + "error: " + error + " " + e + Log.getStackTraceString(Throwable()));
                    }
                }

                override fun onFinish() {
                    if (isDebug()) {
                        Debug.debug("BaseDownLoader", "DownLoader : invoke onFinish , key = " + entity.uniqueKey);
                    }
                }
            }, null)
            // Clears the throttle timestamp so a later download of the same key starts fresh.
            startTimes.remove(entity.uniqueKey)

            // Read before removePending below: a missing key means it was taken out of pending
            // during the transfer, and the download then ends with no success or fail callback.
            val hasPending = null != pendingEntities[entity.uniqueKey]
            //暂停或者删除了
            removePending(entity)
            if (!hasPending) {
                if (isDebug()) {
                    Debug.debug("BaseDownLoader", "DownLoader : invoke onDownLoadCancel , key = " + entity.uniqueKey);
                }
                return
            }
            // With no validator the download counts as valid right away and is never placed in
            // validatingEntities.
            if ("success" == result) {
                var validateSucceed = false
                if (validateListener == null) {
                    handleValidateResult(entity, invokeListener, true)
                } else {
                    val key = entity.uniqueKey
                    // While the validator runs the key is only in validatingEntities, so
                    // isValidating is true and isDownloading is false for this window.
                    validatingEntities[key] = entity
                    try {
                        // A validator that throws leaves validateSucceed false, so the entity
                        // fails with code -2 instead of the exception escaping the coroutine.
                        validateSucceed = validateListener.validate(entity)
                        if (isDebug()) {
                            Debug.info("BaseDownLoader", "BaseDownLoader.run: $validateSucceed")
                        }
                    } catch (e: Exception) {
                        if (isDebug()) {
                            e.printStackTrace()
                            Debug.error("BaseDownLoader", "BaseDownLoader.run: Exception $e")
                        }
                    }
                    handleValidateResult(entity, invokeListener, validateSucceed)
                    // Removed only after the result has been handled, so syncWithCache can still
                    // copy the state during the handoff.
                    validatingEntities.remove(entity.uniqueKey)
                }
            } else {
                // Progress 0 means no update ever got through, so the file at the save path is
                // deleted as unusable before reporting the network failure.
                if (entity.downloadProgress == 0) {
                    //没开始下载就出错了
                    FileUtils.deleteFile(entity.absoluteSavePath)
                }
                if (isDebug()) {
                    Debug.debug("BaseDownLoader", "DownLoader : invoke onDownLoadFail , key = " + entity.uniqueKey);
                }
                onDownloadFail(entity, FailReason(-1, "网络发生错误"))
            }
        } else {
            // Pre-validation failure must clear pending itself, since the transfer path that
            // normally removes it is skipped.
            removePending(entity)
            onDownloadFail(entity, FailReason(-1, "网络发生错误"))
        }
    }

    fun addObserver(observer: Ob) {
        synchronized(this.lock) { this.observers.add(observer) }
    }

    /**
     * Copies state from the cached instance for the same key onto a caller's separate entity
     * object, preferring the validating copy because it is later in the lifecycle than the pending
     * one.
     */
    open fun syncWithCache(entity: IDownloadEntity) {
        var cache = this.validatingEntities[entity.uniqueKey]
        if (null != cache) {
            entity.syncDownloadState(cache)
            return
        }

        cache = this.pendingEntities[entity.uniqueKey]
        if (null != cache) {
            entity.syncDownloadState(cache)
        }
    }

    protected fun isStateEqual(intA: Int, intB: Int): Boolean {
        return intA == intB
    }

    fun hasPendingEntities(): Boolean {
        return this.pendingEntities.size > 0
    }

    fun download(entity: IDownloadEntity, listener: IEntityPreValidateListener<in IDownloadEntity>?, validateListener: IDataValidateListener<IDownloadEntity>?, priority: Int) {
        // Entities without a key or save path are ignored silently, with no wait or fail callback.
        if(TextUtils.isEmpty(entity.uniqueKey) || TextUtils.isEmpty(entity.absoluteSavePath)){
            return
        }
        // Duplicate requests for a key still pending are dropped, so one key has at most one
        // queued or running transfer through this method.
        if (pendingEntities.containsKey(entity.uniqueKey)){
            return
        }
        val key = entity.uniqueKey
        addPending(key, entity)
        // State 5 and progress 0 mark the entity as queued before the coroutine starts;
        // doDownloadAction does not treat state 5 as in transfer or finished.
        entity.setDownloadState(5)
        entity.downloadProgress = 0
        onDownloadWait(entity)
        appScope().launch {
            doDownloadAction(true, entity, listener, validateListener)
        }
    }

    fun downloadWithPriority(entity: IDownloadEntity, listener: IEntityPreValidateListener<in IDownloadEntity>?, validateListener: IDataValidateListener<IDownloadEntity>?, hasPriority: Boolean){
        // Maps the flag to a priority of 15 when set and 75 otherwise, then follows the same path
        // as download.
        download(entity, listener, validateListener, if (hasPriority) 15 else 75)
    }

    /**
     * Unlike download, this skips the empty-key and duplicate checks, the pre-validation gate and
     * the wait notification; the key is added to pending only inside doDownloadAction.
     */
    fun downloadAndUnzipAtThread(entity: IDownloadEntity, validateListener: IDataValidateListener<in IDownloadEntity>?) {
        appScope().launch {
            doDownloadAction(true, entity, null, validateListener)
        }
    }

    protected fun getStartTimes(): HashMap<String, Long> {
        return startTimes
    }

    protected fun getObservers(): CopyOnWriteArrayList<Ob> {
        return observers
    }

    fun isValidating(entity: IDownloadEntity): Boolean {
        return this.validatingEntities.containsKey(entity.uniqueKey)
    }

    /**
     * Pending covers queued and transferring entities but not the validation step; a null entity
     * gives false.
     */
    open fun isDownloading(entity: IDownloadEntity?): Boolean {
        return if (null == entity) {
            false
        } else pendingEntities.containsKey(entity.uniqueKey)
    }

    /**
     * Debug logging is switched on only when the app is configured for the test API host.
     */
    fun isDebug(): Boolean {
        return ConfigHelper.isTestApiHost();
    }

    fun onDownloadFail(entity: IDownloadEntity, failReason: FailReason?) {
        if (isDebug()) {
            Debug.debug("DownLoader : invoke onDownLoadFail , key = " + entity.uniqueKey)
        }
        // Resetting progress to 0 and state to 0 lets a later download call restart the entity
        // from scratch.
        entity.downloadProgress = 0
        entity.setDownloadState(0)
        UIHelper.runOnUiThread {notifyDownloadFail(this, entity, failReason)}
    }

    protected fun onDownloadProgress(entity: IDownloadEntity?, progress: Int) {
        UIHelper.runOnUiThread { notifyDownloadProgress(this, entity, progress) }
    }

    protected fun notifyDownloadStart(entity: IDownloadEntity?) {
        synchronized(this.lock) {
            if (this.observers.size > 0) {
                for (item in this.observers) {
                    item?.onDownLoadStart(entity)
                }
            }
        }

    }

    fun onDownloadSucceed(entity: IDownloadEntity) {
        if (isDebug()) {
            Debug.debug("DownLoader : invoke onDownLoadSucceed , key = " + entity.uniqueKey)
        }
        // Completion is stored before observers are notified, so observers reading the entity see
        // state 1 and progress 100.
        entity.downloadProgress = 100
        entity.setDownloadState(1)
        UIHelper.runOnUiThread {  notifyDownloadSucceed(this, entity) }
    }

    protected fun onDownloadWait(entity: IDownloadEntity) {
        if (isDebug()) {
            Debug.debug("DownLoader : invoke onDownLoadWait , key = " + entity.uniqueKey + " , url = " + entity.downloadUrl)
        }
        // Observers get the wait callback on the UI thread, after download has already set state 5
        // and progress 0.
        UIHelper.runOnUiThread {notifyDownloadWait(this, entity)}
    }
}
