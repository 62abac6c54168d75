package com.renvozo.library.mtsubxml.base.rv

import android.content.Context

/**
 * A [CenterLayoutManager] that the window first lays out at a start position and offset
 * (scrollToPositionWithOffset), before any smooth scroll.
 */
class CenterLayoutManagerWithInitPosition(context: Context, orientation: Int) :
    CenterLayoutManager(context, orientation)
