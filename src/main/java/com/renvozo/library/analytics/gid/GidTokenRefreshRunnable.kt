/*
 * Refreshes the gid token in the background and keeps it in memory and in a file cache. Callers
 * use obtainToken, which returns a valid cached token or posts one shared runnable to the job
 * engine and can wait on runLock. The runnable checks initialization, network permission and the
 * gid privacy switch, then loads the old and current identifiers and posts a request built by
 * GidRequestBody. It saves tokens in state 1 or 2 through saveToken. Failures are retried at most
 * twice; success or giving up calls onRefreshFinished, which clears the shared runnable and wakes
 * any waiters.
 */
package com.renvozo.library.analytics.gid

import android.content.Context
import androidx.annotation.WorkerThread
import com.renvozo.library.analytics.base.content.PrivacyControl
import com.renvozo.library.analytics.base.content.TeemoConfig
import com.renvozo.library.analytics.base.job.DefaultJobEngine
import com.renvozo.library.analytics.base.logging.BaseLog
import com.renvozo.library.analytics.base.network.NetworkClient
import com.renvozo.library.analytics.base.network.NetworkFactory
import com.renvozo.library.analytics.base.permission.AndPermissionClient
import com.renvozo.library.analytics.base.storage.Persistence

class GidTokenRefreshRunnable(
        private val teemoConfig: TeemoConfig,
        private var localInfo: GidInfo? = null,
        private var currentInfo: GidInfo? = null
) : Runnable {
    /**
     * Counts the retries already scheduled; the same instance is reposted, so the count carries
     * across runs.
     */
    private var retryCount = 0

    /**
     * Passes only when network permission is enabled and the C_GID privacy control is on; the
     * logged reason shows which of the two checks failed.
     */
    private fun canRequest(teemoContext: TeemoConfig): Boolean {
        var fail = "not network"
        if (AndPermissionClient.isNetworkEnabled(teemoContext, TAG)) {
            if (teemoContext.isPrivacyControlOn(PrivacyControl.C_GID)) {
                return true
            } else {
                fail = "not g p"
            }
        }
        BaseLog.warn(TAG, fail)
        return false
    }

    /**
     * A localInfo passed to the constructor is kept; otherwise it is built from the stored gid,
     * status and update time. currentInfo is rebuilt on every attempt. Any exception gives false,
     * which makes refreshToken retry.
     */
    private fun loadGidInfo(): Boolean {
        try {
            if (localInfo == null) {
                val gid = teemoConfig.storageManager.get(Persistence.KEY_GID)
                localInfo = GidInfo(gid, teemoConfig.gidStatus, teemoConfig.gidUpdateTime)
            }
            BaseLog.verbose(TAG, "mLocalGidInfo -> $localInfo")
            currentInfo = GidInfo(teemoConfig)
            BaseLog.verbose(TAG, "mCurGidInfo -> $currentInfo")

            return true
        } catch (e: Exception) {
            BaseLog.error(TAG, "load gid info error", e)
        }
        return false
    }

    /**
     * Success finishes the task directly, while each failure goes through scheduleRetry, which
     * finishes it only after the last retry.
     */
    private fun refreshToken(): GidToken? {
        if (!loadGidInfo()) {
            BaseLog.warn(TAG, "Gt P Failed")
            scheduleRetry()
            return null
        }
        val token = requestToken()
        if (token == null) {
            BaseLog.warn(TAG, "Gt u Failed! try refresh.")
            scheduleRetry()
        } else {
            onRefreshFinished(this)
            BaseLog.info(TAG, "Gt u completed.")
        }
        return token
    }

    private fun scheduleRetry() {
        // After two retries the task must still call onRefreshFinished. Otherwise gTR stays set,
        // so obtainToken would never post a new refresh, and waiters would sleep until their
        // timeout.
        if (retryCount >= 2) {
            BaseLog.warn(TAG, "g t stop r")
            onRefreshFinished(this@GidTokenRefreshRunnable)
            return
        }
        // With the two delays, the first failure reposts after 1000 and the second after 2000,
        // using the same time unit as postDelayed.
        val delayTime = if (retryCount < RETRY_DELAYS.size) RETRY_DELAYS[retryCount] else 2000.toLong()
        DefaultJobEngine.getInstance().postDelayed(this@GidTokenRefreshRunnable, delayTime)
        retryCount++
    }

    /**
     * A refresh is attempted only when the SDK is initialized, the request is allowed and
     * GidHelper.getInfo returns a non-empty id; every other path schedules a retry.
     */
    override fun run() {
        if (teemoConfig.isInitialized()) {
            var fail = "sdk p f"
            if (canRequest(teemoConfig)) {
                val gid = GidHelper.getInfo(teemoConfig, true)
                if (gid != null && !gid.id.isNullOrEmpty()) {
                    refreshToken()
                    return
                } else {
                    fail = "sdk g null"
                }
            }
            BaseLog.info(TAG, fail)
        } else {
            BaseLog.warn(TAG, "sdk init null")
        }
        scheduleRetry()
    }

    companion object GidTokenCompanion {
        private val RETRY_DELAYS = arrayOf(1000L, 2000L)
        private val TAG = "UGTR"
        /**
         * LOCK_TOKEN guards mCurrentToken and the file cache; runLock guards gTR and is the
         * monitor that obtainToken waits on and onRefreshFinished notifies.
         */
        private val LOCK_TOKEN = Any()

        @Volatile
        private var gTR: GidTokenRefreshRunnable? = null
        /**
         * In-memory copy of the last token passed to saveToken or read from the file.
         */
        private var mCurrentToken: GidToken? = null
        private val runLock = Object()

        /**
         * When isForce is false, a valid in-memory token is returned without locking. It is then
         * checked again under LOCK_TOKEN, and after that the file cache is tried and a valid file
         * token is kept in memory. When isForce is true, both checks are skipped and a refresh is
         * always requested.
         */
        fun obtainToken(ctx: Context, teemoContext: TeemoConfig?, isForce: Boolean, needWaitRefresh: Boolean, waitingTimeOut: Long,
                        isNew: Boolean): GidToken? {
            var cache = mCurrentToken
            if (!isForce && cache != null && cache.isValid()) {
                return cache
            }
            synchronized(LOCK_TOKEN) {
                if (!isForce) {
                    cache = mCurrentToken
                    if (cache != null && cache!!.isValid()) {
                        return cache
                    }
                    cache = GidFileCache.readToken(ctx)
                    if (cache != null && cache!!.isValid()) {
                        mCurrentToken = cache
                        return cache
                    }
                }
            }
            // With isNew, the call returns null only when no token was found at all; an expired
            // token falls through to a refresh.
            if (isNew && cache == null) {
                return null
            }
            if (teemoContext == null) {
                BaseLog.info(TAG, "can't r, sdk is not ready")
                // Without a config no refresh can start, so the possibly expired token found above
                // is returned.
                return cache
            }
            synchronized(runLock) {
                // Only one runnable runs at a time; concurrent callers share it and wait on the
                // same monitor.
                if (gTR == null) {
                    gTR = GidTokenRefreshRunnable(teemoContext)
                    DefaultJobEngine.getInstance().post(gTR!!)
                }
                if (needWaitRefresh) {
                    // wait releases runLock and returns on notifyAll from onRefreshFinished or
                    // after waitingTimeOut; a timeout of 0 waits with no time limit.
                    try {
                        (runLock as Object).wait(waitingTimeOut)
                    } catch (e: Throwable) {
                        BaseLog.error(TAG, "wait error", e)
                    }

                } else {
                    BaseLog.info(TAG, "not ready, wait for refresh")
                }
            }
            // The result may be null, or a token that is no longer valid, if the refresh failed,
            // is still running or the wait timed out.
            synchronized(LOCK_TOKEN) { return mCurrentToken }
        }

        /**
         * 更新 token
         */

        @WorkerThread
        fun saveToken(ctx: Context, gidToken: GidToken) {
            // Tokens with an empty string are dropped, so the empty placeholders built by
            // parseToken never replace the cached token.
            if (gidToken.token.isNullOrEmpty()) {
                BaseLog.warn(TAG, "err-$gidToken")
            } else {
                synchronized(LOCK_TOKEN) {
                    mCurrentToken = gidToken
                    GidFileCache.writeToken(ctx, gidToken)
                }
            }
        }

        fun onRefreshFinished(task: GidTokenRefreshRunnable) {
            synchronized(runLock) {
                // Only the current shared runnable clears gTR; a finish call from any other
                // instance is ignored.
                if (task == gTR) {
                    gTR = null
                    (runLock as Object).notifyAll()
                }
            }
        }
    }

    /**
     * Returns a token only for states 1 and 2, after saving it. Null or empty request data, a null
     * response body, parse errors and the states 100 and 202 return null, as does any other state,
     * and refreshToken then retries.
     */
    private fun requestToken(): GidToken? {
        BaseLog.info(TAG, "Post: started.")
        val codecImp: BaseGidRequest<GidToken> = GidRequestBody(teemoConfig, currentInfo, localInfo)
        val encryptedBody = codecImp.buildRequestData()

        if (encryptedBody == null || encryptedBody.isEmpty()) {
            BaseLog.debug(TAG, "Post: failed build request data.")
            return null
        }
        BaseLog.verbose(TAG, "Post: request data len:" + encryptedBody.size)

        val url: String = GidApi.getTokenRefreshUrl(teemoConfig)
        val response: NetworkClient.HttpResponse = NetworkFactory.getNetworkClient(teemoConfig.networkConfig)
                .post(url, encryptedBody)
        val encryptedResponse: ByteArray? = response.getBody()
        if (encryptedResponse == null) {
            BaseLog.debug(TAG, "Post: h ttp response data is null. code:" + response.getCode())
            return null
        }
        BaseLog.verbose(TAG, "Post: http response code:" + response.getCode())
        var gidToken: GidToken? = null
        try {
            // Parse exceptions are logged and treated like a missing token.
            gidToken = codecImp.parseResponse(encryptedResponse)
        } catch (e: Throwable) {
            BaseLog.debug(TAG, e.toString())
        }
        if (gidToken != null) {
            val tokenState = gidToken.state
            BaseLog.verbose(TAG, "Post: http response gid status:$tokenState")
            // parseToken turns codes 1 and 2 with a bad payload into state 0, which lands in the
            // other-error branch below.
            if (tokenState == 1.toShort() || tokenState == 2.toShort()) {
                saveToken(teemoConfig.context, gidToken)
            } else if (tokenState == 100.toShort()) {

                BaseLog.info(TAG, "s is err")
                return null
            } else if (tokenState == 202.toShort()) {
                BaseLog.info(TAG, "Post: cleared local info and try again.")
                return null
            } else {
                BaseLog.warn(TAG, "Post: other error, $tokenState")
                return null
            }
        } else {
            BaseLog.debug(TAG, "Post: http response data parse error, length=" + encryptedResponse.size)
            return null

        }
        return gidToken
    }
}
