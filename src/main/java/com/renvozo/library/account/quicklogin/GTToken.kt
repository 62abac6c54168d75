/*
 * Builds the login request parameters from a one-tap token: access code, gyuid and the operator's
 * statistics name, or an empty map when the access code is empty.
 */
package com.renvozo.library.account.quicklogin

import android.text.TextUtils
import com.renvozo.library.account.open.MobileOperator
import java.util.HashMap

class GTToken(token: String, private val gyUid: String, private val mobileOperator: MobileOperator) : BaseToken(token) {
    override fun getParams(): Map<String, String> {
        val map = HashMap<String, String>()
        val accessCode = accessCode
        val isValid = !TextUtils.isEmpty(accessCode)
        if (isValid) {
            map["external_token"] = accessCode
            map["gyuid"] = gyUid
            val platform = MobileOperator.getStaticsOperatorName(mobileOperator)
            map["platform"] = platform
        } else {
            map.clear()
        }
        return map
    }

}
