/*
 * Checks that sampleSize picks the largest power of two that leaves the image no smaller than the
 * bounds, and 1 for a zero size: 4000x3000 halves to 2000x1500, but a quarter would fall under
 * 1600x1200.
 */
package com.renvozo.library.util.bitmap

import org.junit.Assert.assertEquals
import org.junit.Test

class BitmapUtilsTest {

    @Test
    fun sampleSizeIsTheLargestPowerOfTwoKeepingTheBounds() {
        assertEquals(1, BitmapUtils.sampleSize(1600, 1200, 1600, 1200))
        assertEquals(2, BitmapUtils.sampleSize(4000, 3000, 1600, 1200))
        assertEquals(4, BitmapUtils.sampleSize(8000, 6000, 1600, 1200))
        assertEquals(1, BitmapUtils.sampleSize(0, 0, 1600, 1200))
    }
}
