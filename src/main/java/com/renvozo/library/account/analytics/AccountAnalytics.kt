/*
 * Builds analytics parameter lists for account screens and sends each list as one Teemo.trackEvent
 * call with the same fixed first two arguments. Most reports start from createCommonParams, which
 * adds platform, SDK and H5 versions, the mainland login plan, the abroad flag, and optional scene
 * and scenes_enter entries. Screen-specific keys are then appended, either from an
 * AccountAccessPage through collectParams or from explicit arguments through createParams or
 * createScreenParams. The scenesEnter field is shared state read on every common-params build, so
 * setting it affects all later events until it is cleared. reportCustomEvent skips the common list
 * and adds only a subset of those keys.
 */
package com.renvozo.library.account.analytics

import com.renvozo.library.account.api.AccountStatisApi
import com.renvozo.library.account.bean.AccountSdkLoginSuccessBean
import com.renvozo.library.account.bean.AccountSdkPlatform
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.db.AccountSdkConfig
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.account.util.login.AccountSdkLoginThirdUtil
import com.renvozo.library.analytics.Teemo
import com.renvozo.library.analytics.sdk.observer.param.EventParam

/**
 * 账号行为数据收集
 *
 */
object AccountAnalytics {

    /**
     * Read by createCommonParams for every event that uses the common list; null or empty leaves
     * scenes_enter out.
     */
    var scenesEnter: String? = null

    /**
     * Teemo page view 自定义参数。
     */
    @JvmStatic
    fun reportAccountView(accessPage: AccountAccessPage) {
        // Common keys come first, then the page's own attributes in collectParams order.
        val params = accessPage.collectParams(createCommonParams())
        Teemo.trackEvent(1, 1020, "account_view", *params.toTypedArray())
    }

    @JvmStatic
    fun reportService(type: Int, subType: Int, serviceType: String, flag: Boolean) {
    }

    /**
     * 上报登录结果
     * @param  loginPlatform 登录平台字段
     * @param  loginMethod 登录方式
     */
    @JvmStatic
    @JvmOverloads
    fun reportLoginResult(
        sceneType: SceneType,
        screenName: ScreenName,
        loginMethod: String,
        loginPlatform: String?,
        errorCode: Int,
        bean: AccountSdkLoginSuccessBean? = null
    ) {
        val type = when (sceneType) {
            SceneType.FULL_SCREEN -> {
                "full"
            }
            SceneType.HALF_SCREEN -> {
                "half"
            }
            SceneType.AD_HALF_SCREEN -> {
                "activity_pop_up"
            }
            else -> {
                "full"
            }
        }
        // Only the screen type and screen name are passed, so is_agree, current_alert and
        // carrier_name are never part of a login result.
        val params = this.createScreenParams(type, screenName)
        // The value "silence" is reported as login_method "history"; any other method is passed
        // through unchanged.
        if (loginMethod == "silence") {
            params.add(EventParam.Param("login_method", "history"))
        } else {
            params.add(EventParam.Param("login_method", loginMethod))
        }
        // Same platform rule as AccountAccessPage.collectParams: email is dropped, the three
        // carriers get their statistics names, and anything else is sent as is.
        if (!loginPlatform.isNullOrEmpty() && loginPlatform != AccountSdkPlatform.EMAIL.value) {
            when (loginPlatform) {
                MobileOperator.CUCC.operatorName -> params.add(EventParam.Param("login_platform", MobileOperator.getStaticsOperatorName(MobileOperator.CUCC)))
                MobileOperator.CMCC.operatorName -> params.add(EventParam.Param("login_platform", MobileOperator.getStaticsOperatorName(MobileOperator.CMCC)))
                MobileOperator.CTCC.operatorName -> params.add(EventParam.Param("login_platform", MobileOperator.getStaticsOperatorName(MobileOperator.CTCC)))
                else -> {
                    params.add(EventParam.Param("login_platform", loginPlatform))
                }
            }
        }
        // Sent as a decimal string; reportLoginSuccess always passes 0 here.
        params.add(EventParam.Param("error_code", errorCode.toString()))

        // With a bean, is_register is always added, uid only when the bean has a user, and
        // has_phone only when AccountSdkPlatform.isThirdPartAccount accepts the platform.
        bean?.apply {
            params.add(EventParam.Param("is_register", booleanToString(this.isRegister_process)))
            this.user?.apply {
                params.add(EventParam.Param("uid", this.id.toString()))
            }
            if (AccountSdkPlatform.isThirdPartAccount(loginPlatform)) {
                params.add(EventParam.Param("has_phone", if (AccountSdkLoginThirdUtil.hasPhone(this)) "1" else "0"))
            }
        }
        Teemo.trackEvent(1, 1020, "login_result", *params.toTypedArray())
    }

    /**
     * 上报登录成功
     * @param  loginPlatform 登录平台字段
     * @param  loginMethod 登录方式
     */
    @JvmStatic
    fun reportLoginSuccess(
        sceneType: SceneType,
        screenName: ScreenName,
        loginMethod: String,
        loginPlatform: String?,
        loginSuccessBean: AccountSdkLoginSuccessBean
    ) {
        // A success is reported as a login_result event with error code 0 and the success bean
        // attached.
        this.reportLoginResult(sceneType, screenName, loginMethod, loginPlatform, 0, loginSuccessBean)
    }

    /**
     * 上报用户行为事件
     * @param  sceneType 页面类型
     * @param  screenName 页面名字
     */
    @JvmStatic
    fun reportEvent(eventName: String, sceneType: String?, screenName: ScreenName?, map: Map<String, String>) {
        // Map entries follow the screen keys, in the map's key iteration order; a null sceneType
        // or screenName simply drops that key.
        val params = this.createScreenParams(sceneType, screenName)
        for (item in map.keys) {
            params.add(EventParam.Param(item, map[item]))
        }
        Teemo.trackEvent(1, 1020, eventName, *params.toTypedArray())
    }

    /**
     * Every boolean parameter in these events uses this "1"/"0" form.
     */
    fun booleanToString(value: Boolean): String = if (value) "1" else "0"

    @JvmStatic
    fun createParams(
        sceneType: String,
        screenName: ScreenName,
        elementName: String,
        agree: Boolean?,
        carrierName: String?,
        currentAlert: ScreenName?
    ): ArrayList<EventParam.Param> {
        // Unlike createScreenParams, screen_type, screen_name and element_name are always added
        // because they are non-null. Here carrier_name is added before is_agree, the reverse of
        // createScreenParams' order.
        val params = createCommonParams()
        params.add(EventParam.Param("screen_type", sceneType))
        params.add(EventParam.Param("screen_name", screenName.screenName))
        params.add(EventParam.Param("element_name", elementName))
        if (!carrierName.isNullOrEmpty()) {
            params.add(EventParam.Param("carrier_name", carrierName))
        }
        agree?.let {
            params.add(EventParam.Param("is_agree", booleanToString(it)))
        }
        currentAlert?.let {
            params.add(EventParam.Param("current_alert", it.screenName))
        }
        return params
    }

    /**
     * Builds a new list on each call, so callers can append their own keys without affecting other
     * events.
     */
    private fun createCommonParams(): ArrayList<EventParam.Param> {
        val params: ArrayList<EventParam.Param> = ArrayList()
        params.addAll(
            listOf(
                EventParam.Param("platform_type", "app"),
                EventParam.Param("account_sdk_version", "3.5.2"),
                EventParam.Param("account_h5_version", "3.3.8.2"),
                EventParam.Param(
                    "mainland_login_plan",
                    AccountSdkConfig.getMainlandLoginPlan().toString()
                ),
                EventParam.Param(
                    "abroad",
                    booleanToString(MTAccount.isAbroad())
                )
            )
        )
        // The switch flag is read at build time, so scene=switch appears only while
        // AccountStatisApi.sceneSwitch is true.
        if (AccountStatisApi.sceneSwitch) {
            params.add(EventParam.Param("scene", "switch"))
        }
        if (!scenesEnter.isNullOrEmpty()) {
            params.add(EventParam.Param("scenes_enter", scenesEnter))
        }
        return params
    }

    private fun createScreenParams(
        sceneType: String?,
        screenName: ScreenName?,
        agree: Boolean? = null,
        currentAlert: ScreenName? = null,
        carrierName: String? = null
    ): ArrayList<EventParam.Param> {
        // Each optional argument is added only when non-null, and carrierName only when it is also
        // non-empty.
        val params = createCommonParams()
        sceneType?.let {
            params.add(EventParam.Param("screen_type", sceneType))
        }
        screenName?.let {
            params.add(EventParam.Param("screen_name", screenName.screenName))
        }
        agree?.let {
            params.add(EventParam.Param("is_agree", booleanToString(it)))
        }
        currentAlert?.let {
            params.add(EventParam.Param("current_alert", it.screenName))
        }
        if (!carrierName.isNullOrEmpty()) {
            params.add(EventParam.Param("carrier_name", carrierName))
        }
        return params
    }

    /**
     * Teemo new click/event api 自定义参数。
     * sceneType 场景。 screenName 屏幕名称
     */
    @JvmStatic
    fun reportAccountClick(accessPage: AccountAccessPage) {
        // Same parameter path as reportAccountView, sent as account_click.
        val params = accessPage.collectParams(createCommonParams())
        Teemo.trackEvent(1, 1020, "account_click", *params.toTypedArray())
    }

    @JvmStatic
    @JvmOverloads
    fun reportClick(
        sceneType: SceneType,
        screenName: ScreenName,
        elementName: String,
        agree: Boolean? = null,
        carrierName: String? = null
    ) {
        // Forwards with no current alert, login method or login platform.
        this.reportClickEvent(sceneType, screenName, elementName, agree, carrierName, null)
    }

    @JvmStatic
    @JvmOverloads
    fun reportClickEvent(
        sceneType: SceneType,
        screenName: ScreenName,
        elementName: String,
        agree: Boolean? = null,
        carrierName: String? = null,
        currentAlert: ScreenName? = null,
        loginMethod: String? = null,
        loginPlatform: String? = null
    ) {
        // Exhaustive over the three SceneType values and uses the same strings as the
        // AccountAccessPage constructor.
        val params = when (sceneType) {
            SceneType.AD_HALF_SCREEN -> this.createParams(
                "activity_pop_up",
                screenName,
                elementName,
                agree,
                carrierName,
                currentAlert
            )
            SceneType.HALF_SCREEN -> this.createParams("half", screenName, elementName, agree, carrierName, currentAlert)
            SceneType.FULL_SCREEN -> this.createParams("full", screenName, elementName, agree, carrierName, currentAlert)
        }
        // Added only when non-empty; unlike reportLoginResult, "silence" is not mapped to
        // "history" here.
        if (!loginMethod.isNullOrEmpty()) {
            params.add(EventParam.Param("login_method", loginMethod))
        }
        // Same platform mapping as reportLoginResult.
        if (!loginPlatform.isNullOrEmpty() && loginPlatform != AccountSdkPlatform.EMAIL.value) {
            when (loginPlatform) {
                MobileOperator.CUCC.operatorName -> params.add(EventParam.Param("login_platform", MobileOperator.getStaticsOperatorName(MobileOperator.CUCC)))
                MobileOperator.CMCC.operatorName -> params.add(EventParam.Param("login_platform", MobileOperator.getStaticsOperatorName(MobileOperator.CMCC)))
                MobileOperator.CTCC.operatorName -> params.add(EventParam.Param("login_platform", MobileOperator.getStaticsOperatorName(MobileOperator.CTCC)))
                else -> {
                    params.add(EventParam.Param("login_platform", loginPlatform))
                }
            }
        }
        Teemo.trackEvent(1, 1020, "account_click", *params.toTypedArray())
    }

    /**
     * Teemo click api 自定义参数
     */
    @JvmStatic
    @JvmOverloads
    fun reportAlertClick(
        screenName: ScreenName,
        elementName: String,
        agree: Boolean? = null,
        carrierName: String? = null,
        currentAlert: ScreenName? = null,
        loginAppName: String? = null
    ) {
        // The screen type is fixed to "activity_pop_up" whatever page calls this, and
        // login_app_name is added only when non-empty.
        val params = this.createParams(
            "activity_pop_up",
            screenName,
            elementName,
            agree,
            carrierName,
            currentAlert
        )
        if (!loginAppName.isNullOrEmpty()) {
            params.add(EventParam.Param("login_app_name", loginAppName))
        }
        Teemo.trackEvent(1, 1020, "account_click", *params.toTypedArray())
    }

    @JvmStatic
    @JvmOverloads
    fun reportFullScreenClick(
        screenName: ScreenName,
        elementName: String,
        agree: Boolean? = null,
        carrierName: String? = null,
        currentAlert: ScreenName? = null,
        loginAppName: String? = null
    ) {
        // Same as reportAlertClick but with the screen type fixed to "full".
        val params = this.createParams("full", screenName, elementName, agree, carrierName, currentAlert)
        if (!loginAppName.isNullOrEmpty()) {
            params.add(EventParam.Param("login_app_name", loginAppName))
        }
        Teemo.trackEvent(1, 1020, "account_click", *params.toTypedArray())
    }

    /** A half-screen page's back (or other top-bar) click. */
    @JvmStatic
    fun reportBackClick(screenName: ScreenName, elementName: String, agree: Boolean?) =
        reportHalfScreenClick(screenName, elementName, agree)

    /**
     * This three-argument overload always reports a half-screen click, unlike the SceneType
     * overload of the same name.
     */
    @JvmStatic
    fun reportClickEvent(screenName: ScreenName, elementName: String, agree: Boolean?) =
        reportHalfScreenClick(screenName, elementName, agree)

    @JvmStatic
    @JvmOverloads
    fun reportHalfScreenClick(
        screenName: ScreenName,
        elementName: String,
        agree: Boolean? = null,
        carrierName: String? = null,
        currentAlert: ScreenName? = null,
        loginAppName: String? = null
    ) {
        // Same as reportAlertClick but with the screen type fixed to "half".
        val params = this.createParams(
            "half",
            screenName,
            elementName,
            agree,
            carrierName, currentAlert
        )
        if (!loginAppName.isNullOrEmpty()) {
            params.add(EventParam.Param("login_app_name", loginAppName))
        }
        Teemo.trackEvent(1, 1020, "account_click", *params.toTypedArray())
    }

    /**
     * 上报自定义事件
     */
    @JvmStatic
    fun reportCustomEvent(eventName: String, map: Map<String, String>) {
        // Map entries come first, then only platform type, SDK version and mainland login plan. No
        // H5 version, abroad flag, scene or scenes_enter keys are added.
        val params: ArrayList<EventParam.Param> = ArrayList()
        for (item in map.keys) {
            params.add(EventParam.Param(item, map[item]))
        }
        params.add(EventParam.Param("platform_type", "app"))
        params.add(EventParam.Param("account_sdk_version", "3.5.2"))
        params.add(EventParam.Param("mainland_login_plan", AccountSdkConfig.getMainlandLoginPlan().toString()))
        Teemo.trackEvent(1, 1020, eventName, *params.toTypedArray())
    }

}
