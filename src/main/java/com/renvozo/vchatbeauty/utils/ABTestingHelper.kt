package com.renvozo.vchatbeauty.utils

import android.content.Context
import com.renvozo.library.abtesting.ABTestingManager

/**
 * The app's access to its A/B codes.
 */
object ABTestingHelper {

    /** Asks the A/B server for the user's codes again. */
    fun refresh(context: Context) {
        ABTestingManager.requestABTestingCode(context, true)
    }
}
