package com.renvozo.library.account.widget.date

import android.app.Activity
import android.app.DatePickerDialog

/** The birthday picker of the account pages. */
object AccountSdkDatePickerDialog {

    /** Told the picked date, its month one-based (1..12). */
    fun interface OnDateSetListener {
        fun onDateSet(year: Int, month: Int, dayOfMonth: Int)
    }

    /** "MM<separator>dd", both two digits. */
    @JvmStatic
    fun formatMonthDay(month: Int, dayOfMonth: Int, separator: String): String =
        String.format(java.util.Locale.US, "%02d%s%02d", month, separator, dayOfMonth)

    /** Shows the picker on the date (month zero-based, as Calendar's). */
    @JvmStatic
    fun show(activity: Activity?, year: Int, monthOfYear: Int, dayOfMonth: Int, listener: OnDateSetListener?): DatePickerDialog? {
        if (activity == null || activity.isFinishing) {
            return null
        }
        val dialog = DatePickerDialog(activity, { _, y, m, d -> listener?.onDateSet(y, m + 1, d) }, year, monthOfYear, dayOfMonth)
        dialog.show()
        return dialog
    }
}
