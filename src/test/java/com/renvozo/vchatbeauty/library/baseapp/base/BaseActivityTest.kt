package com.renvozo.vchatbeauty.library.baseapp.base

import android.os.Looper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    private fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun clickThrottleAcceptsOnlyClicksAfterTheIntervalAndNoneWhileBlocked() {
        advance(10_000)
        assertFalse(BaseActivity.isFastClick(500L))
        advance(300)
        assertTrue(BaseActivity.isFastClick(500L))
        // A rejected click does not restart the interval: 600 ms after the accepted one passes.
        advance(300)
        assertFalse(BaseActivity.isFastClick(500L))

        BaseActivity.startNoClickDuration(2_000L)
        advance(1_000)
        assertTrue(BaseActivity.isFastClick(500L))
        advance(1_001)
        assertFalse(BaseActivity.isFastClick(500L))

        // A check the accepted tap's own handling makes (a close tap calling onBackPressed) is that
        // tap; the next tap, a later main-thread event inside the interval, is dropped.
        advance(1_000)
        assertFalse(BaseActivity.isFastClick(500L))
        assertFalse(BaseActivity.isFastClick(200L))
        advance(100)
        assertTrue(BaseActivity.isFastClick(500L))
    }
}
