package com.renvozo.library.mtsubxml.util

import android.content.res.Resources

/** dp to px at the screen's density. */
fun dp(value: Float): Float = value * Resources.getSystem().displayMetrics.density
