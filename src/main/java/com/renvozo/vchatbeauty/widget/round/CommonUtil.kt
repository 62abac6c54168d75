package com.renvozo.vchatbeauty.widget.round

import android.graphics.Color

/** The colour [fraction] of the way from [fromColor] to [toColor], each ARGB channel apart. */
fun computeColor(fromColor: Int, toColor: Int, fraction: Float): Int {
    val f = constrain(fraction, 0f, 1f)
    return Color.argb(
        (Color.alpha(fromColor) + (Color.alpha(toColor) - Color.alpha(fromColor)) * f).toInt(),
        (Color.red(fromColor) + (Color.red(toColor) - Color.red(fromColor)) * f).toInt(),
        (Color.green(fromColor) + (Color.green(toColor) - Color.green(fromColor)) * f).toInt(),
        (Color.blue(fromColor) + (Color.blue(toColor) - Color.blue(fromColor)) * f).toInt()
    )
}

/** [amount] held within [low]..[high]. */
fun constrain(amount: Float, low: Float, high: Float): Float =
    if (amount < low) low else if (amount > high) high else amount

fun clamp(value: Float, min: Float, max: Float): Float = constrain(value, min, max)

/** The colour [fraction] of the way from [startColor] to [endColor]. */
fun evaluateColor(startColor: Int, endColor: Int, fraction: Float): Int = computeColor(startColor, endColor, fraction)
