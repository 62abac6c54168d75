/*
 * Holds the display scene shared by the account ViewModels and routes messages to the activity's
 * full-screen or half-screen style. sceneType starts as FULL_SCREEN, can be reassigned, and every
 * message helper reads it at call time.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseAccountSdkActivity
import com.renvozo.library.account.bean.AccountApiResult
import com.renvozo.library.account.common.enums.SceneType

open class BaseViewModel(application: Application) : AndroidViewModel(application) {
    var sceneType = SceneType.FULL_SCREEN

    /**
     * True only for code 10114 or 24001 with a non-empty msg. The error handler uses this to
     * choose the captcha dialog.
     */
    fun isCaptchaRequired(code: Int, msg: String?): Boolean {
        return !TextUtils.isEmpty(msg) && (code == 10114
                || code == 24001)
    }

    fun showMetaError(activity: BaseAccountSdkActivity, bean: AccountApiResult.MetaBean?) {
        showErrorMessage(activity, bean?.msg)
    }

    /**
     * A null message becomes the generic request-error string. Any scene other than FULL_SCREEN
     * uses the half-screen style.
     */
    fun showErrorMessage(activity: BaseAccountSdkActivity, message: String?) {
        if (sceneType == SceneType.FULL_SCREEN) {
            activity.showFullScreenMessage(message ?: activity.getString(R.string.accountsdk_login_request_error))
        } else {
            activity.showHalfScreenMessage(message ?: activity.getString(R.string.accountsdk_login_request_error))
        }
    }

    /**
     * Unlike showErrorMessage, only HALF_SCREEN gets the half-screen style, any other scene uses
     * full screen, and there is no null fallback.
     */
    fun showMessage(baseActivity: BaseAccountSdkActivity, content: String) {
        if (sceneType == SceneType.HALF_SCREEN) {
            baseActivity.showHalfScreenMessage(content)
        } else {
            baseActivity.showFullScreenMessage(content)
        }
    }
}
