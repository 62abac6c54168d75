package com.renvozo.library.account.open

/**
 * The mainland carriers that offer one-tap login.
 */
enum class MobileOperator(val operatorName: String) {
    CMCC("CMCC"),
    CUCC("CUCC"),
    CTCC("CTCC");

    companion object {
        /** The name statistics and the server use for the carrier ("" when unknown). */
        @JvmStatic
        fun getStaticsOperatorName(operator: MobileOperator?): String {
            return when (operator) {
                CMCC -> "cmcc"
                CUCC -> "cucc"
                CTCC -> "ctcc"
                null -> ""
            }
        }
    }
}
