package com.renvozo.vchatbeauty.widget.floatwindow

import android.content.Context
import android.widget.FrameLayout

/** The frame a float window's content is laid out in. */
class WindowLayout(context: Context?) : FrameLayout(context!!)
