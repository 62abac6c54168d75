package com.renvozo.library.account.quicklogin

import com.renvozo.library.account.open.MobileOperator

/**
 * The answer of a carrier one-tap token request.
 */
interface OnTokenCallback<T> {
    fun onTokenFailed(operator: MobileOperator)

    fun onTokenSuccess(operator: MobileOperator, token: T)
}
