/*
 * Implements one-tap phone login on the GY SDK in two phases. prepareToGetSecurityPhone
 * initialises the SDK once and then runs a pre-login. validateToken checks the pre-login payload
 * and, on success, stores the phone number, operator and expiry; a handler message is then
 * scheduled for when that expiry passes. getToken uses a pre-login the SDK still calls valid to
 * run the SDK login and hand a GTToken to the callback; otherwise it repeats the pre-login and
 * re-enters itself. Outcomes go to reportResult or reportTokenResult and AccountStatisApi, and
 * GTDataResult parses the JSON carried in GYResponse.msg.
 */
package com.renvozo.library.account.quicklogin

import android.content.Context
import android.os.Message
import android.text.TextUtils
import com.g.gysdk.GYManager
import com.g.gysdk.GYResponse
import com.g.gysdk.GyCallBack
import com.google.gson.annotations.SerializedName
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.api.AccountStatisApi
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.account.util.AccountSdkAppUtils
import com.renvozo.library.account.util.AccountSdkJsonUtil
import com.renvozo.library.account.util.AccountSdkLog
import java.util.HashMap

/**
 * 个推一键登录
 */
class GTQuickLogin : QuickLogin("GTQuickLogin") {
    /**
     * Operator supplied through setOperator; it is lateinit, so prepareToGetSecurityPhone and
     * getToken throw if setOperator has not run first.
     */
    private lateinit var mobileOperator: MobileOperator
    /**
     * Operator from the last pre-login payload, set on validation success and also on pre-login
     * failure; prepareToGetSecurityPhone discards the stored phone whenever it differs from
     * mobileOperator, including while it is still null.
     */
    private var cachedOperator: MobileOperator? = null
    /**
     * True while an SDK init is in flight, so overlapping calls do not start a second init; both
     * init callbacks and a missing app id clear it.
     */
    private var gyInitializing = false
    private var gyInitialized = false
    /**
     * Expiry of the last validated pre-login in milliseconds, used to compute the refresh delay; 0
     * until a payload supplies one.
     */
    private var expireTime: Long = 0
    /**
     * Starts SDK init at most once and returns gyInitialized as it stands on return, so if the SDK
     * reports success only later in its callback this call yields false and the caller stops. The
     * success callback then posts a message with what 4, the scene id as arg1 and the context as
     * obj to handler. The flags are read and written under the class-level lock, which every
     * instance shares.
     */
    private fun initGYManager(context: Context, sceneId: Int): Boolean {
        synchronized(GTQuickLogin::class.java) {
            if (gyInitialized) {
                return gyInitialized
            }
            AccountSdkLog.debug(tag + "#initGYManager: " + gyInitialized)
            /*
             * 防止重复初始化
             * */
            if (!gyInitializing) {
                gyInitializing = true
                val gyAppId = AccountSdkAppUtils.getMetaData(context, "GETUI_APPID")
                // Without the GETUI_APPID metadata the in-flight flag is reset so a later call can
                // try again, and false is returned.
                if (TextUtils.isEmpty(gyAppId)) {
                    AccountSdkLog.debug(tag + "#failed to getGyAppId ")
                    gyInitializing = false
                    return gyInitialized
                }
                GYManager.getInstance()
                    .setDebug(MTAccount.getApiEnvironment() == 1)
                GYManager.getInstance().init(context, object : GyCallBack {
                    override fun onSuccess(response: GYResponse?) {
                        synchronized(GTQuickLogin::class.java) {
                            gyInitializing = false
                            gyInitialized = true
                            val message = Message.obtain()
                            message.what = 4
                            message.arg1 = sceneId
                            message.obj = context
                            handler.sendMessage(message)
                        }
                        AccountSdkLog.debug("GTQuickLogin onSuccess $response")
                    }

                    // Failure only clears the in-flight flag, leaving gyInitialized false so the
                    // next call starts init again.
                    override fun onFailed(response: GYResponse?) {
                        synchronized(GTQuickLogin::class.java) {
                            gyInitializing = false
                            AccountSdkLog.debug("GTQuickLogin onFailed $response")
                        }
                    }
                })
                GYManager.getInstance().setChannel(MTAccount.getChannelId())
                return gyInitialized
            }
        }
        return gyInitialized
    }

    override fun setOperator(operator: MobileOperator) {
        mobileOperator = operator
    }

    /**
     * Empties the stored phone and forgets the operator, which sends the next
     * prepareToGetSecurityPhone past the operator check and into a fresh pre-login.
     */
    override fun clearSecurityPhone() {
        setSecurityPhone("")
        cachedOperator = null
    }

    override fun prepareToGetSecurityPhone(context: Context, sceneId: Int, retryCount: Int) {
        AccountSdkLog.info("preGetPhone prepareToGetSecurityPhone...")
        // Nothing is requested until the SDK has reported itself initialised.
        if (!initGYManager(context, sceneId)) {
            AccountSdkLog.debug(
                tag
                        + "#initGYManager() repeat request..."
            )
            return
        }
        // An operator change since the last pre-login invalidates the stored phone; with the same
        // operator, a non-empty phone that the SDK still calls valid makes a new request
        // unnecessary.
        if (cachedOperator != mobileOperator) {
            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.debug(
                    tag
                            + "#prepareToGetSecurityPhone() clearSecurityPhone"
                )
            }
            clearSecurityPhone()
        } else if (!TextUtils.isEmpty(securityPhone)
            && GYManager.getInstance().isPreLoginResultValid
        ) {
            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.debug(
                    tag
                            + "#prepareToGetSecurityPhone() refused!"
                            + " <securityPhone is not null>"
                )
            }
            return
        }
        // A request started less than 10 s ago blocks a new one, but each callback resets
        // lastPrepareTime to -1, so the limit only covers a request still in flight. Example: a
        // call at t+4000 after a start at t is refused; after a callback, now minus -1 is far
        // above 10000 and the call proceeds.
        if (System.currentTimeMillis() - lastPrepareTime < 10000L) {
            AccountSdkLog.debug(
                tag
                        + "#prepareToGetSecurityPhone() repeat request..."
            )
            return
        }
        val networkType = QuickLoginNetworkMonitor.getNetworkType(context)
        // Stamped before the request so the throttle covers the whole wait for its callback.
        lastPrepareTime = System.currentTimeMillis()
        GYManager.getInstance()
            .ePreLogin(8000, object : GyCallBack {
                override fun onSuccess(response: GYResponse) {
                    if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                        AccountSdkLog.debug(
                            tag
                                    + "#prepareToGetSecurityPhone() success. "
                                    + response
                        )
                    }
                    lastPrepareTime = -1
                    // securityPhone is passed as the expected number, so a payload whose number
                    // differs from a phone still stored is rejected with -2.
                    val code = validateToken(securityPhone, response)
                    if (code == 0) {
                        // 开始定时刷新
                        val delay = expireTime - System.currentTimeMillis()
                        if (delay > 0) {
                            val message = handler.obtainMessage()
                            message.what = 1
                            message.obj = context
                            handler.sendMessageDelayed(message, delay)
                        }
                        // retryCount + 1 is reported, so the first attempt appears as 1.
                        reportResult(
                            null,
                            null,
                            true,
                            code,
                            null,
                            mobileOperator,
                            retryCount + 1,
                            networkType,
                            sceneId
                        )
                        AccountStatisApi.sendPreLoginStatistic(
                            "C10A3L1S6",
                            sceneId,
                            0,
                            MobileOperator.getStaticsOperatorName(mobileOperator),
                            networkType,
                            null
                        )
                    } else {
                        // Passing 2 as the retry count makes handlePreLoginFailure skip retrying
                        // an invalid payload and go straight to its final-failure branch.
                        handlePreLoginFailure(code, "resultMsg=handle pre data fail $response", 2)
                    }
                }

                override fun onFailed(response: GYResponse?) {
                    if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                        AccountSdkLog.debug(
                            tag
                                    + "#prepareToGetSecurityPhone() failed. "
                                    + response
                        )
                    }
                    val gyDataResult = AccountSdkJsonUtil.fromJson(
                        response?.msg,
                        GTDataResult::class.java
                    )
                    // Code priority: resultCode of the parsed message (metadata resultCode, else
                    // errorCode, which is 0 when absent), then the SDK response code, then -1; the
                    // SDK code is only reached when msg does not parse.
                    val resultCode = gyDataResult?.resultCode ?: response?.code ?: -1
                    // Taken even from a failed payload and may be null, in which case the next
                    // call clears the stored phone.
                    cachedOperator = gyDataResult?.getOperator()
                    handlePreLoginFailure(
                        resultCode,
                        gyDataResult?.resultMessage ?: response?.msg,
                        retryCount
                    )
                }

                // Reports the failed attempt, then retries through retryPrepare while fewer than
                // two retries have run: counts 0 and 1 retry with 1 and 2, while count 2 marks the
                // network monitor as needing a retry and sends the final-failure statistic. The
                // per-attempt failure statistic is sent on every call.
                private fun handlePreLoginFailure(resultCode: Int, resultMsg: String?, retryCount: Int) {
                    reportResult(
                        null,
                        null,
                        false,
                        resultCode,
                        resultMsg,
                        mobileOperator,
                        retryCount + 1,
                        networkType,
                        sceneId
                    )
                    // Reset before retrying so the throttle in prepareToGetSecurityPhone no longer
                    // counts this request.
                    lastPrepareTime = -1
                    if (retryCount < 2) {
                        retryPrepare(context, sceneId, retryCount + 1)
                    } else {
                        QuickLoginNetworkMonitor.setNeedRetry(true)
                        AccountStatisApi.sendPreLoginStatistic(
                            "C10A3L1S8",
                            sceneId,
                            resultCode,
                            MobileOperator.getStaticsOperatorName(
                                mobileOperator
                            ),
                            networkType, resultMsg
                        )
                    }
                    AccountStatisApi.sendPreLoginStatistic(
                        "C10A3L1S7",
                        sceneId,
                        resultCode,
                        MobileOperator.getStaticsOperatorName(
                            mobileOperator
                        ),
                        networkType, resultMsg
                    )
                }
            }
            )
    }

    /**
     * Delivers a login token to callback. A missing phone or an SDK-invalid pre-login triggers a
     * fresh pre-login that calls getToken again once validated; otherwise the SDK login runs and a
     * GTToken is built from its payload. Every failure path ends in callback.onTokenFailed.
     */
    override fun getToken(
        context: Context,
        callback: OnTokenCallback<BaseToken>,
        screenType: String,
        screenName: ScreenName
    ) {
        val eventLogin: String
        val eventScene: String
        val eventFail: String
        // The QUICK screen and all other screens report under separate statistic event ids.
        if (screenName == ScreenName.QUICK) {
            eventLogin = "C10A3L1S9"
            eventScene = "C10A3L1S10"
            eventFail = "C10A3L1S11"
        } else {
            eventLogin = "C13A3L1S9"
            eventScene = "C13A3L1S10"
            eventFail = "C13A3L1S11"
        }
        val networkType = QuickLoginNetworkMonitor.getNetworkType(context)
        if (TextUtils.isEmpty(securityPhone)
            || !GYManager.getInstance().isPreLoginResultValid
        ) {
            GYManager.getInstance()
                .ePreLogin(8000, object : GyCallBack {
                    override fun onSuccess(response: GYResponse) {
                        // A successful validation stores the phone, so the recursive getToken
                        // below takes the login branch as long as the SDK also reports the
                        // pre-login valid.
                        val code = validateToken(securityPhone, response)
                        if (code == 0) {
                            // The outcome of the login itself is reported by the recursive call
                            // below.
                            reportResult(
                                screenType,
                                screenName,
                                false,
                                code,
                                null,
                                mobileOperator,
                                0,
                                networkType,
                                null
                            )
                            getToken(
                                context,
                                callback,
                                screenType,
                                screenName
                            )
                        } else {
                            val resultMsg = response.msg
                            reportResult(
                                screenType,
                                screenName,
                                false,
                                code,
                                resultMsg,
                                mobileOperator,
                                0,
                                networkType,
                                null
                            )
                            AccountStatisApi.sendPreLoginStatistic(
                                eventFail,
                                -1,
                                0,
                                MobileOperator.getStaticsOperatorName(
                                    mobileOperator
                                ),
                                networkType, null
                            )
                            callback.onTokenFailed(mobileOperator)
                        }
                    }

                    override fun onFailed(response: GYResponse?) {
                        val gyDataResult = AccountSdkJsonUtil.fromJson(
                            response?.msg,
                            GTDataResult::class.java
                        )
                        // A non-null failure response still goes through validateToken, which
                        // stores phone and operator if its payload is complete; a null response
                        // yields -1.
                        val code = if (response == null) -1 else validateToken(
                            securityPhone,
                            response
                        )
                        val resultMsg = gyDataResult?.resultMessage ?: response?.msg
                        reportResult(
                            screenType,
                            screenName,
                            false,
                            code,
                            resultMsg,
                            mobileOperator,
                            0,
                            networkType,
                            null
                        )
                        callback.onTokenFailed(mobileOperator)
                    }
                }
                )
            // Sent as soon as the pre-login is started, before its callback arrives.
            AccountStatisApi.sendPreLoginStatistic(
                eventScene,
                -1,
                0,
                MobileOperator.getStaticsOperatorName(
                    mobileOperator
                ),
                networkType, null
            )
        }else{
            // Login branch: a phone is stored and the SDK reports the pre-login still valid.
            GYManager.getInstance().login(8000,null,object :
                    GyCallBack {
                override fun onSuccess(gyResponse: GYResponse) {
                    if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                        AccountSdkLog.debug(
                            tag
                                    + "#getToken() success. "
                                    + gyResponse
                        )
                    }
                    // buildDataResult gives code 0 only when data.token is non-empty, so token!!
                    // below cannot be null.
                    val gyDataResult = buildDataResult(gyResponse)
                    val code = gyDataResult.resultCode
                    if (code == 0) {
                        /*
                         * 追踪点上报
                         * */
                        reportTokenResult(
                            screenType,
                            screenName,
                            true,
                            code,
                            null,
                            mobileOperator,
                            networkType
                        )
                        // The token comes from data.token in the payload, and gyuid from the SDK
                        // response itself.
                        val accessCode = gyDataResult.token
                        callback.onTokenSuccess(
                            mobileOperator,
                            GTToken(accessCode!!,gyResponse.gyuid, mobileOperator)
                        )
                    } else {
                        // An empty message is reported for a payload without a token.
                        handleLoginFailure(code, "")
                    }
                }
                override fun onFailed(response: GYResponse?) {
                    if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                        AccountSdkLog.debug(
                            tag
                                    + "#getToken() fail. "
                                    + response
                        )
                    }
                    val gyDataResult = AccountSdkJsonUtil.fromJson(
                        response?.msg,
                        GTDataResult::class.java
                    )
                    // Same code priority as the pre-login failure path.
                    val resultCode = gyDataResult?.resultCode ?: response?.code ?: -1
                    val resultMsg = response?.msg
                    handleLoginFailure(resultCode, resultMsg)
                }

                // Reports the failure, clears the stored phone so the next getToken repeats the
                // pre-login, notifies the callback, then sends the login-failure statistic.
                private fun handleLoginFailure(code: Int, retMsg: String?) {
                    reportTokenResult(
                        screenType,
                        screenName,
                        false,
                        code,
                        retMsg,
                        mobileOperator,
                        networkType
                    )
                    clearSecurityPhone()
                    callback.onTokenFailed(mobileOperator) // 获取token失败
                    AccountStatisApi.sendPreLoginStatistic(
                        eventLogin,
                        -1,
                        code,
                        MobileOperator.getStaticsOperatorName(
                            mobileOperator
                        ),
                        networkType, retMsg
                    )
                }
            })
        }
    }

    /**
     * Gives code 0 when data.token is non-empty, -4 with the invalid-token message when the
     * payload parses but has no token, and -1 on a fresh empty result when msg does not parse.
     */
    private fun buildDataResult(response: GYResponse): GTDataResult {
        var gyDataResult: GTDataResult? = null
        var code = -1
        gyDataResult = AccountSdkJsonUtil.fromJson(response.msg, GTDataResult::class.java)
        if (gyDataResult == null) {
            gyDataResult = GTDataResult()
        } else {

            if(!gyDataResult.token.isNullOrEmpty()){
                code = 0
                gyDataResult.setErrorCode(code)
                return gyDataResult
            }else{
                gyDataResult.setErrorMessage("无效token")
                code = -4
            }
        }
        gyDataResult.setErrorCode(code)
        return gyDataResult
    }
    /**
     * 检测预登陆返回数据
     */
    private fun validateToken(tokenFromUser: String?, response: GYResponse): Int {
        // Returns -1 when msg does not parse, -3 when operatorType is not one of the three mapped
        // values, -2 when the number is missing or differs from a non-empty tokenFromUser, else 0.
        // Example: stored phone A with payload number B gives -2; an empty stored phone accepts
        // any number.
        val gyDataResult = AccountSdkJsonUtil.fromJson(response.msg, GTDataResult::class.java)
            ?: return -1
        val gyOperator = gyDataResult.getOperator() ?: return -3
        val mobile = gyDataResult.getNumber()
        if (mobile.isNullOrEmpty() || (!tokenFromUser.isNullOrEmpty()
                    && tokenFromUser != mobile)
        ) {
            return -2
        }
        // State changes only after all checks pass, so a rejected payload leaves the stored phone,
        // expiry and operator untouched.
        QuickLoginNetworkMonitor.setNeedRetry(false)
        setSecurityPhone(mobile)
        expireTime = gyDataResult.expireTime
        cachedOperator = gyOperator
        return 0
    }

    /**
     * Gson model of the JSON in GYResponse.msg; buildDataResult can also set its code and message
     * locally.
     */
    private class GTDataResult {
        @SerializedName("errorCode")
        private var errorCode = 0

        @SerializedName("process_id")
        private val processId: String? = null

        @SerializedName("operatorType")
        private var operatorType: String? = null

        /**
         * Accepts the number under either key, number or mobile.
         */
        @SerializedName(value = "number", alternate = ["mobile"])
        private val number: String? = null

        // 精确到毫秒
        @SerializedName("expireTime")
        val expireTime: Long = 0

        @SerializedName("metadata")
        private val metadata: HashMap<String, String>? = null

        @SerializedName("data")
        private val data: HashMap<String, Any>? = null

        fun setErrorCode(errorCode: Int) {
            this.errorCode = errorCode
        }

        private var errorMessage: String? = null

        fun setErrorMessage(errorMessage: String?) {
            this.errorMessage = errorMessage
        }

        /**
         * Maps operatorType "1", "2" and "3" to the three operators; any other value, including
         * null, gives null, which validateToken turns into -3.
         */
        fun getOperator(): MobileOperator? {
            return when (operatorType) {
                "1" -> MobileOperator.CMCC
                "2" -> MobileOperator.CUCC
                "3" -> MobileOperator.CTCC
                else -> null
            }
        }

        fun getNumber(): String? {
            return number
        }

        /**
         * Prefers metadata resultCode parsed as an integer; a missing entry or absent metadata
         * falls back to errorCode, and a non-numeric value throws inside the try and also falls
         * back. Example: "12" gives 12, "abc" gives errorCode.
         */
        val resultCode: Int
            get() {
                try {
                    return if (metadata != null) {
                        val resultCode = metadata["resultCode"]
                        resultCode?.toInt()
                            ?: errorCode
                    } else errorCode
                } catch (e: Exception) {
                }
                return errorCode
            }

        /**
         * A locally set errorMessage wins; otherwise error_data and traceId from metadata are
         * added when present, and processId always appears. Example: error_data x without traceId
         * gives resultMsg=x&processId= followed by processId.
         */
        val resultMessage: String
            get() {
                val resultMsg = metadata?.get("error_data")
                val traceId = metadata?.get("traceId")
                return if (errorMessage != null) {
                    "resultMsg=$errorMessage"
                } else if (resultMsg == null) {
                    "resultMsg=&processId=$processId"
                } else if (traceId == null) {
                    "resultMsg=$resultMsg&processId=$processId"
                } else {
                    "resultMsg=$resultMsg&traceId=$traceId&processId=$processId"
                }
            }

        /**
         * Read from the data map; a non-string value becomes its toString form, and a missing map
         * or key gives null.
         */
        val token: String?
            get() {
                return if(data!=null){
                    data["token"]?.toString()
                }else{
                    null
                }

            }
    }

    companion object
}
