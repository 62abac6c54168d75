package com.renvozo.library.account.agreement

import android.content.Context
import com.renvozo.library.account.R

/** The carrier's texts on the one-tap pages: who checks the number, and the carrier's terms. */
object AgreementResManager {

    /** The carrier's name as shown ("" for an unknown carrier). */
    @JvmStatic
    fun getOperatorName(context: Context?, operatorName: String?): String {
        val res = when (operatorName?.uppercase()) {
            "CMCC" -> R.string.accountsdk_operator_cmcc
            "CUCC" -> R.string.accountsdk_operator_cucc
            "CTCC" -> R.string.accountsdk_operator_ctcc
            else -> return ""
        }
        return context?.getString(res) ?: ""
    }

    /** "<carrier> checks the number". */
    @JvmStatic
    fun getOperatorText(context: Context?, operatorName: String?): String {
        context ?: return ""
        return context.getString(R.string.accountsdk_operator_service, getOperatorName(context, operatorName))
    }

    /** "Binding agrees to <carrier>'s terms". */
    @JvmStatic
    fun getAgreementText(context: Context?, operatorName: String?): String {
        context ?: return ""
        return context.getString(R.string.accountsdk_operator_agreement, getOperatorName(context, operatorName))
    }
}
