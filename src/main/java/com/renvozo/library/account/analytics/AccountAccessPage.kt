/*
 * Collects the optional attributes of one account page and turns them into analytics parameters.
 * Chained setters each store one attribute and return the same instance. collectParams then
 * appends a parameter for each attribute that is set (and, for strings, non-empty) onto a list the
 * caller passes in, such as the common list AccountAnalytics builds, and returns that same list.
 * Equality and hashing use only the scene type string and the screen name, so two pages that
 * differ only in other attributes compare equal.
 */
package com.renvozo.library.account.analytics

import com.renvozo.library.account.bean.AccountSdkPlatform
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.analytics.sdk.observer.param.EventParam

class AccountAccessPage {
    /**
     * Sent as screen_type. The SceneType constructor maps it to "full", "half" or
     * "activity_pop_up", while the String constructor stores any value; an empty string leaves the
     * parameter out.
     */
    private val sceneType: String
    /**
     * Each nullable attribute stays null until its setter runs, and null leaves its parameter out
     * of collectParams. Boolean attributes are sent as "1" or "0".
     */
    private var agree: Boolean? = null
    private var currentAlert: ScreenName? = null
    private val screenName: ScreenName?
    private var carrierName: String? = null

    private var loginProcess: Boolean? = null
    private var scenesEnter: String? = null
    //点击元素名称
    private var elementName: String? = null
    private var loginMethod: String? = null
    private var loginPlatform: String? = null
    private var firstPage: Boolean? = null
    private var pageExtra: String? = null

    constructor(sceneType: SceneType, name: ScreenName?) {
        this.sceneType = when (sceneType) {
            SceneType.FULL_SCREEN -> {
                "full"
            }
            SceneType.HALF_SCREEN -> {
                "half"
            }
            SceneType.AD_HALF_SCREEN -> {
                "activity_pop_up"
            }
        }
        this.screenName = name
    }

    /**
     * Takes the scene type string as given, so callers can report values other than the three
     * mapped ones.
     */
    constructor(sceneType: String, name: ScreenName?) {
        this.sceneType = sceneType
        this.screenName = name
    }

    fun setAgree(agree: Boolean?): AccountAccessPage {
        this.agree = agree
        return this
    }

    /**
     * Mutates the passed list rather than copying it, appending keys in a fixed order after
     * whatever the caller already put there.
     */
    fun collectParams(commonParams: ArrayList<EventParam.Param>): ArrayList<EventParam.Param> {
        if (sceneType.isNotEmpty()) {
            commonParams.add(EventParam.Param("screen_type", sceneType))
        }
        screenName?.let {
            commonParams.add(EventParam.Param("screen_name", it.screenName))
        }
        agree?.let {
            commonParams.add(EventParam.Param("is_agree", AccountAnalytics.booleanToString(it)))
        }
        currentAlert?.let {
            commonParams.add(EventParam.Param("current_alert", it.screenName))
        }
        if (!carrierName.isNullOrEmpty()) {
            commonParams.add(EventParam.Param("carrier_name", carrierName))
        }

        firstPage?.let {
            commonParams.add(EventParam.Param("first_page", AccountAnalytics.booleanToString(it)))
        }
        loginProcess?.let {
            commonParams.add(EventParam.Param("is_login_process", AccountAnalytics.booleanToString(it)))
        }
        if (!scenesEnter.isNullOrEmpty()) {
            commonParams.add(EventParam.Param("scenes_enter", scenesEnter))
        }
        if (!elementName.isNullOrEmpty()) {
            commonParams.add(EventParam.Param("element_name", elementName))
        }
        if (!loginMethod.isNullOrEmpty()) {
            commonParams.add(EventParam.Param("login_method", loginMethod))
        }
        pageExtra?.takeIf { it.isNotEmpty() }?.let {
            commonParams.add(EventParam.Param("page_extra", it))
        }
        // The email platform is never reported. The three carrier operator names are replaced by
        // their statistics names, and any other platform value is sent unchanged. For example, a
        // platform equal to MobileOperator.CMCC.operatorName sends getStaticsOperatorName(CMCC)
        // instead of the raw name.
        if (!loginPlatform.isNullOrEmpty() && loginPlatform != AccountSdkPlatform.EMAIL.value) {
            when (loginPlatform) {
                MobileOperator.CUCC.operatorName -> commonParams.add(EventParam.Param("login_platform", MobileOperator.getStaticsOperatorName(MobileOperator.CUCC)))
                MobileOperator.CMCC.operatorName -> commonParams.add(EventParam.Param("login_platform", MobileOperator.getStaticsOperatorName(MobileOperator.CMCC)))
                MobileOperator.CTCC.operatorName -> commonParams.add(EventParam.Param("login_platform", MobileOperator.getStaticsOperatorName(MobileOperator.CTCC)))
                else -> {
                    commonParams.add(EventParam.Param("login_platform", loginPlatform))
                }
            }
        }
        return commonParams
    }

    fun setCarrierName(carrierName: String?): AccountAccessPage {
        this.carrierName = carrierName
        return this
    }

    /**
     * Alias of setCarrierName; both fill the carrier_name parameter.
     */
    fun withOperator(carrierName: String?): AccountAccessPage = setCarrierName(carrierName)

    fun setCurrentAlert(currentAlert: ScreenName?): AccountAccessPage {
        this.currentAlert = currentAlert
        return this
    }

    fun setElementName(elementName: String): AccountAccessPage {
        this.elementName = elementName
        return this
    }

    /**
     * Compares only sceneType and screenName, matching hashCode, so attributes such as agree or
     * elementName never affect equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountAccessPage) return false

        if (sceneType != other.sceneType) return false
        return screenName == other.screenName
    }

    fun setFirstPage(firstPage: Boolean?): AccountAccessPage {
        this.firstPage = firstPage
        return this
    }

    /**
     * True only when firstPage was explicitly set to true; null counts as false.
     */
    val isFirstPage: Boolean
        get() = firstPage == true

    fun setPageExtra(pageExtra: String?): AccountAccessPage {
        this.pageExtra = pageExtra
        return this
    }

    fun setLoginMethod(loginMethod: String): AccountAccessPage {
        this.loginMethod = loginMethod
        return this
    }

    /**
     * Combines the same two fields as equals with the usual multiplier of 31; a null screenName
     * contributes 0.
     */
    override fun hashCode(): Int {
        var result = sceneType.hashCode()
        result = 31 * result + (screenName?.hashCode() ?: 0)
        return result
    }

    fun setLoginPlatform(loginPlatform: String): AccountAccessPage {
        this.loginPlatform = loginPlatform
        return this
    }

    fun setLoginProcess(loginProcess: Boolean): AccountAccessPage {
        this.loginProcess = loginProcess
        return this
    }

    fun setScenesEnter(scenesEnter: String?): AccountAccessPage {
        this.scenesEnter = scenesEnter
        return this
    }

    override fun toString(): String {
        return "AccountAccessPage(sceneType=$sceneType, screenName=$screenName)"
    }
}
