/*
 * Wraps the server calls of a phone-binding flow: checking whether a phone is registered, sending
 * SMS or voice verification codes, verifying a code, binding or associating a phone (or creating
 * an account instead when in register mode), and unbinding. The constructor reads the register
 * flag, register token and access token once from the bind data, and most requests then use that
 * state to pick the endpoint and extra parameters. Each request starts from
 * AccountSdkHttpUtils.getCommonParams(), adds its own fields, gets an AccountApiService for the
 * current API host and runs the call through executeApi, which wraps the response in an
 * AccountApiResult. Unbinding can chain verifySmsCode before requestUnbindPhone.
 */
package com.renvozo.library.account.activity.model

import android.app.Application
import com.renvozo.library.account.api.AccountApiService
import com.renvozo.library.account.api.RetrofitService
import com.renvozo.library.account.api.executeApi
import com.renvozo.library.account.bean.AccountApiResult
import com.renvozo.library.account.bean.AccountSdkBindDataBean
import com.renvozo.library.account.bean.AccountSdkIsRegisteredBean
import com.renvozo.library.account.bean.AccountSdkLoginSuccessBean
import com.renvozo.library.account.bean.AccountSdkVerifyPhoneDataBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.http.AccountSdkHttpUtils
import com.renvozo.library.account.open.MTAccount
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.account.quicklogin.BaseToken
import com.renvozo.library.account.util.AccountSdkLog
import com.renvozo.library.account.util.AccountSdkTokenKeeperUtils
import com.renvozo.library.application.BaseApplication

/**
 * bindDataBean is read only in init; the model keeps no reference to it afterwards.
 */
class AccountBindModel(val application: Application,
					   bindDataBean: AccountSdkBindDataBean) {

	/**
	 * Set only in init from bindDataBean.loginData; callers can read it but not replace it.
	 */
	var mLoginData: AccountSdkLoginSuccessBean? = null
		private set
	/**是否注册状态*/
	var mRegisterProcess = false
	/**注册token*/
	var mRegisterToken = ""
	/**登录用access token*/
	private var mAccessToken = ""

	/**
	 * All three state fields are reset first, so a null loginData leaves them as false, "" and ""
	 * before the fallback below.
	 */
	init {
		mLoginData = bindDataBean.loginData
		mRegisterProcess = false
		mRegisterToken = ""
		mAccessToken = ""

		// Null tokens in the login data become empty strings, so later checks only need isEmpty or
		// isNotEmpty.
		mLoginData?.let {
			mRegisterProcess = it.isRegister_process
			mRegisterToken = it.register_token ?: ""
			mAccessToken = it.access_token ?: ""
		}

		// Falls back to the account's current access token only when the login data gave no
		// register flag and no tokens at all. Example: loginData null gives false, "", "", so
		// MTAccount.getAccessToken() is used; register_process true with empty tokens keeps
		// mAccessToken empty.
		if (!mRegisterProcess && mRegisterToken.isEmpty() && mAccessToken.isEmpty()) {
			mAccessToken = MTAccount.getAccessToken()
		}

		// Builds the log string only when debug logging is on.
		if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
			// tokens are masked, only their presence is logged
			AccountSdkLog.log("loginDataAction end : mRegisterProcess=" + mRegisterProcess + ",mRegisterToken=" + (if (mRegisterToken.isEmpty()) "" else "***") + ",mAccessToken=" + (if (mAccessToken.isEmpty()) "" else "***"))
		}
	}

	/**
	 * Checks a phone by number and SMS code; mAccessToken and the session token go to the service
	 * separately from the form parameters.
	 */
	suspend fun checkPhoneIsRegistered(phoneDataBean: AccountSdkVerifyPhoneDataBean,
									   verifyCode: String): AccountApiResult<AccountSdkIsRegisteredBean.ResponseInfo> {
		val paramsMap = AccountSdkHttpUtils.getCommonParams()
		paramsMap["phone_cc"] = phoneDataBean.phoneCC
		paramsMap["phone"] = phoneDataBean.phoneNum
		paramsMap["verify_code"] = verifyCode
		AccountSdkHttpUtils.logHttpRequest(MTAccount.getCurrentApiHost() + "/common/is_phone_registered.json", mAccessToken, paramsMap, false)

		val service = RetrofitService.getService(MTAccount.getCurrentApiHost(), AccountApiService::class.java)
		return executeApi(application, "AccountBindModel#checkPhoneIsRegistered") {
			service.isPhoneRegistered(mAccessToken,
					AccountSdkTokenKeeperUtils.getSessionToken(BaseApplication.getApplication()),
					paramsMap)
		}
	}

	/**
	 * Operator-based check: instead of phone and code, the operator name and the token's own
	 * parameters are sent. putAll runs after is_operators and platform, so a key of the same name
	 * from baseToken replaces them. register_token is added only in register mode with a non-empty
	 * token.
	 */
	suspend fun checkPhoneIsRegisteredQuick(mobileOperator: MobileOperator, baseToken: BaseToken): AccountApiResult<AccountSdkIsRegisteredBean.ResponseInfo> {
		val paramsMap = AccountSdkHttpUtils.getCommonParams()
		paramsMap["is_operators"] = "1"
		paramsMap["platform"] = mobileOperator.operatorName
		paramsMap.putAll(baseToken.getParams())
		if (mRegisterProcess && mRegisterToken.isNotEmpty()) {
			paramsMap["register_token"] = mRegisterToken
		}

		AccountSdkHttpUtils.logHttpRequest(MTAccount.getCurrentApiHost() + "/common/is_phone_registered.json", mAccessToken, paramsMap, false)
		val service = RetrofitService.getService(MTAccount.getCurrentApiHost(), AccountApiService::class.java)
		return executeApi(application, "AccountBindModel#checkPhoneIsRegistered#quick", true) {
			service.isPhoneRegistered(mAccessToken,
					AccountSdkTokenKeeperUtils.getSessionToken(BaseApplication.getApplication()),
					paramsMap)
		}
	}

	/**
	 * Sends an SMS code for phone_cc and phone; codeType is passed through as "type".
	 */
	suspend fun requestSmsVerifyCode(
			type: SceneType,
			codeType: String,
			bindPhoneDataBean: AccountSdkVerifyPhoneDataBean,
			captcha: String?
	): AccountApiResult<Any> {
		val url = MTAccount.getCurrentApiHost() + "/common/text_verify_code.json"
		val paramsHashMap = AccountSdkHttpUtils.getCommonParams()
		paramsHashMap["phone_cc"] = bindPhoneDataBean.phoneCC
		paramsHashMap["phone"] = bindPhoneDataBean.phoneNum
		paramsHashMap["type"] = codeType
		// Captcha is included only when non-null and non-empty.
		if (!captcha.isNullOrEmpty()) {
			paramsHashMap["captcha"] = captcha
		}
		// FULL_SCREEN sends no scene_type; any other scene sends its own getType() value.
		if (SceneType.FULL_SCREEN != type) {
			paramsHashMap["scene_type"] = type.getType()
		}
		// Always sent as "1" on this request.
		paramsHashMap["ignore_already_registered"] = "1"
		if (mRegisterProcess && mRegisterToken.isNotEmpty()) {
			paramsHashMap["register_token"] = mRegisterToken
		}
		AccountSdkHttpUtils.logHttpRequest(url, mAccessToken, paramsHashMap, false)

		val service = RetrofitService.getService(MTAccount.getCurrentApiHost(), AccountApiService::class.java)
		return executeApi(application, "AccountBindModel#requestSmsVerifyCode") {
			service.sendSmsVerifyCode(
					AccountSdkTokenKeeperUtils.getSessionToken(BaseApplication.getApplication()),
					mAccessToken,
					paramsHashMap)
		}
	}

	/**
	 * Same parameters as requestSmsVerifyCode, but asks for a voice code.
	 */
	suspend fun requestVoiceVerifyCode(type: SceneType, codeType: String, bindPhoneDataBean: AccountSdkVerifyPhoneDataBean, captcha: String?): AccountApiResult<Any> {
		val url = MTAccount.getCurrentApiHost() + "/common/voice_verify_code.json"
		val paramsMap = AccountSdkHttpUtils.getCommonParams()
		paramsMap["phone_cc"] = bindPhoneDataBean.phoneCC
		paramsMap["phone"] = bindPhoneDataBean.phoneNum
		if (!captcha.isNullOrEmpty()) {
			paramsMap["captcha"] = captcha
		}

		paramsMap["type"] = codeType

		// Unlike the SMS request, any non-full-screen type is sent under login_scene_type and
		// always with HALF_SCREEN's value, not the caller's type.
		if (SceneType.FULL_SCREEN != type) {
			paramsMap["login_scene_type"] = SceneType.HALF_SCREEN.getType()
		}

		paramsMap["ignore_already_registered"] = "1"
		if (mRegisterProcess && mRegisterToken.isNotEmpty()) {
			paramsMap["register_token"] = mRegisterToken
		}
		AccountSdkHttpUtils.logHttpRequest(url, mAccessToken, paramsMap, false)

		val service = RetrofitService.getService(MTAccount.getCurrentApiHost(), AccountApiService::class.java)
		return executeApi(application, "AccountBindModel#requestVoiceVerifyCode") {
			service.sendVoiceVerifyCode(
					AccountSdkTokenKeeperUtils.getSessionToken(BaseApplication.getApplication()),
					mAccessToken,
					paramsMap)
		}
	}

	/**
	 * Verifies an SMS code with only the session token and the form parameters; no access token is
	 * passed and nothing is logged.
	 */
	suspend fun verifySmsCode(phoneDataBean: AccountSdkVerifyPhoneDataBean, verifyCode: String): AccountApiResult<Any> {
		val params = AccountSdkHttpUtils.getCommonParams()
		params["phone_cc"] = phoneDataBean.phoneCC
		params["phone"] = phoneDataBean.phoneNum
		params["verify_code"] = verifyCode
		val service = RetrofitService.createService(MTAccount.getCurrentApiHost(), AccountApiService::class.java)
		return executeApi(application, "AccountBindModel#verifySmsCode") {
			service.verifySmsCode(
					AccountSdkTokenKeeperUtils.getSessionToken(BaseApplication.getApplication()),
					params)

		}
	}

	/**
	 * Binds the phone with an SMS code, or creates an account with it when in register mode.
	 */
	suspend fun bindPhone(phoneDataBean: AccountSdkVerifyPhoneDataBean, verifyCode: String): AccountApiResult<AccountSdkLoginSuccessBean> {
		val params = AccountSdkHttpUtils.getCommonParams()
		params["is_operators"] = "0"
		params["phone_cc"] = phoneDataBean.phoneCC
		params["phone"] = phoneDataBean.phoneNum
		params["verify_code"] = verifyCode

		// 注册，需要加register_token
		val isRegister = mRegisterProcess && mRegisterToken.isNotEmpty()
		if (isRegister) {
			params["register_token"] = mRegisterToken
		}

		// url is used only for the log line; the endpoint actually called comes from the service
		// method chosen below, so both must be changed together.
		val url = if (isRegister) {
			MTAccount.getCurrentApiHost() + "/account/create.json"
		} else {
			MTAccount.getCurrentApiHost() + "/account/bind_phone.json"
		}
		AccountSdkHttpUtils.logHttpRequest(url, mAccessToken, params, false)
		val service = RetrofitService.getService(MTAccount.getCurrentApiHost(), AccountApiService::class.java)
		// The create path sends no access token, only the session token and params that include
		// register_token.
		return if (isRegister) {
			executeApi(application, "AccountBindModel#createAccount") {
				service.createAccount(
						AccountSdkTokenKeeperUtils.getSessionToken(BaseApplication.getApplication()),
						params)
			}
		} else {
			executeApi(application, "AccountBindModel#bindPhone") {
				service.bindPhone(mAccessToken,
						AccountSdkTokenKeeperUtils.getSessionToken(BaseApplication.getApplication()),
						params)
			}
		}
	}

	/**
	 * Operator-token version of bindPhone: same create-or-bind choice, with operator name and
	 * token parameters instead of phone number and code.
	 */
	suspend fun bindPhoneByOperator(
			mobileOperator: MobileOperator,
			baseToken: BaseToken
	): AccountApiResult<AccountSdkLoginSuccessBean> {
		val params = AccountSdkHttpUtils.getCommonParams()
		params["is_operators"] = "1"
		params["platform"] = mobileOperator.operatorName
		params.putAll(baseToken.getParams())
		val isRegister = mRegisterProcess && mRegisterToken.isNotEmpty()
		if (isRegister) {
			params["register_token"] = mRegisterToken
		}

		val url = if (isRegister) {
			MTAccount.getCurrentApiHost() + "/account/create.json"
		} else {
			MTAccount.getCurrentApiHost() + "/account/bind_phone.json"
		}
		AccountSdkHttpUtils.logHttpRequest(url, mAccessToken, params, false)

		val service = RetrofitService.getService(MTAccount.getCurrentApiHost(), AccountApiService::class.java)
		return if (isRegister) {
			// Both operator calls pass true as executeApi's third argument, like the other
			// operator-based requests.
			executeApi(application, "AccountBindModel#createAccount", true) {
				service.createAccount(
						AccountSdkTokenKeeperUtils.getSessionToken(BaseApplication.getApplication()),
						params)
			}
		} else {
			executeApi(application, "AccountBindModel#bindPhone", true) {
				service.bindPhone(mAccessToken,
						AccountSdkTokenKeeperUtils.getSessionToken(BaseApplication.getApplication()),
						params)
			}
		}

	}

	/**
	 * Associates a phone with an SMS code, or creates an account and associates it in register
	 * mode.
	 */
	suspend fun requestAssocPhone(phoneDataBean: AccountSdkVerifyPhoneDataBean, verifyCode: String, allowUpdate: Boolean): AccountApiResult<AccountSdkLoginSuccessBean> {
		val params = AccountSdkHttpUtils.getCommonParams()
		params["is_operators"] = "0"
		params["phone_cc"] = phoneDataBean.phoneCC
		params["phone"] = phoneDataBean.phoneNum
		params["verify_code"] = verifyCode

		// 注册，需要加register_token
		val isRegister = mRegisterProcess && mRegisterToken.isNotEmpty()
		if (isRegister) {
			params["register_token"] = mRegisterToken
		}

		// allow_update is sent only when true; false leaves the key out rather than sending "0".
		if (allowUpdate) {
			params["allow_update"] = "1"
		}

		val url = if (isRegister) {
			MTAccount.getCurrentApiHost() + "/account/create_and_assoc_phone.json"
		} else {
			MTAccount.getCurrentApiHost() + "/account/assoc_phone.json"
		}
		AccountSdkHttpUtils.logHttpRequest(url, mAccessToken, params, false)

		val service = RetrofitService.getService(MTAccount.getCurrentApiHost(), AccountApiService::class.java)
		return if (isRegister) {
			executeApi(application, "AccountBindModel#createAccountAndAssocPhone") {
				service.createAccountAndAssocPhone(
						AccountSdkTokenKeeperUtils.getSessionToken(BaseApplication.getApplication()),
						params)
			}
		} else {
			executeApi(application, "AccountBindModel#bindPhone") {
				service.assocPhone(mAccessToken,
						AccountSdkTokenKeeperUtils.getSessionToken(BaseApplication.getApplication()),
						params)
			}
		}
	}

	/**
	 * Operator-token version of requestAssocPhone; the register-mode condition is evaluated
	 * separately for the param, the url and the call, each time from the same fields.
	 */
	suspend fun assocPhoneByOperator(
			mobileOperator: MobileOperator,
			baseToken: BaseToken,
			allowUpdate: Boolean
	): AccountApiResult<AccountSdkLoginSuccessBean> {
		val params = AccountSdkHttpUtils.getCommonParams()
		params["is_operators"] = "1"
		params["platform"] = mobileOperator.operatorName
		params.putAll(baseToken.getParams())

		// 注册，需要加register_token
		if (mRegisterProcess && mRegisterToken.isNotEmpty()) {
			params["register_token"] = mRegisterToken
		}

		if (allowUpdate) {
			params["allow_update"] = "1"
		}

		val url = if (mRegisterProcess && mRegisterToken.isNotEmpty()) {
			MTAccount.getCurrentApiHost() + "/account/create_and_assoc_phone.json"
		} else {
			MTAccount.getCurrentApiHost() + "/account/assoc_phone.json"
		}
		AccountSdkHttpUtils.logHttpRequest(url, mAccessToken, params, false)

		val service = RetrofitService.getService(MTAccount.getCurrentApiHost(), AccountApiService::class.java)
		return if (mRegisterProcess && mRegisterToken.isNotEmpty()) {
			executeApi(application, "AccountBindModel#createAccountAndAssocPhone", true) {
				service.createAccountAndAssocPhone(
						AccountSdkTokenKeeperUtils.getSessionToken(BaseApplication.getApplication()),
						params)
			}
		} else {
			executeApi(application, "AccountBindModel#assocPhone", true) {
				service.assocPhone(mAccessToken,
						AccountSdkTokenKeeperUtils.getSessionToken(BaseApplication.getApplication()),
						params)
			}
		}
	}


	/**
	 * 解绑手机
	 *
	 * @param phoneDataBean 当前绑定手机数据，可为null
	 * @param verifyCode 短信验证码
	 */
	suspend fun unbindPhone(phoneDataBean: AccountSdkVerifyPhoneDataBean?, verifyCode: String): AccountApiResult<Any> {
		// 如果传了手机数据模型首先验证一下短信验证码
		return if (phoneDataBean == null) {
			// Without phone data the code check is skipped and the unbind request goes out
			// directly.
			requestUnbindPhone()
		} else {
			// On failure the verification result is returned as is, so the caller sees the verify
			// error and no unbind request is sent.
			val verifySmsCode = verifySmsCode(phoneDataBean, verifyCode)
			if (verifySmsCode.isSuccess()) {
				requestUnbindPhone()
			} else {
				verifySmsCode
			}
		}

	}

	/**
	 * Sends only the common params and the session token, with no access token, through
	 * createService like verifySmsCode.
	 */
	private suspend fun requestUnbindPhone(): AccountApiResult<Any> {
		val params = AccountSdkHttpUtils.getCommonParams()
		val service = RetrofitService.createService(MTAccount.getCurrentApiHost(), AccountApiService::class.java)
		return executeApi(application, "AccountBindModel#unbindPhone") {
			service.unbindPhone(
					AccountSdkTokenKeeperUtils.getSessionToken(BaseApplication.getApplication()),
					params)
		}
	}
}
