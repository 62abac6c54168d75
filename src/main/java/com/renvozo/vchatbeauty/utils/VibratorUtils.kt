/*
 * Plays one 20 ms vibration. It uses VibrationEffect from Android 8 on and the older millisecond
 * call below that.
 */
package com.renvozo.vchatbeauty.utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.renvozo.library.application.BaseApplication

object VibratorUtils {

    private const val TICK_MILLIS = 20L

    /** One short tick, where the device has a vibrator. */
    @JvmStatic
    fun vibrate() {
        // as? combined with ?: return quietly does nothing when the service is missing or of
        // another type.
        val vibrator = BaseApplication.getApplication().getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (!vibrator.hasVibrator()) return
        // VibrationEffect exists only from API 26 (O).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(TICK_MILLIS, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(TICK_MILLIS)
        }
    }
}
