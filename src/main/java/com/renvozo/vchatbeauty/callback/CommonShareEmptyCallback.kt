package com.renvozo.vchatbeauty.callback

import android.app.Activity
import android.content.Intent

/**
 * The share module's hooks into a screen's results and new intents.
 */
interface CommonShareEmptyCallback {

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)

    fun onNewIntent(intent: Intent?)
}
