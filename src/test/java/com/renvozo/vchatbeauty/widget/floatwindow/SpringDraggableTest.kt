/*
 * Shows a FloatWindow whose content is dragged through SpringDraggable. The test moves it a
 * quarter of the screen to the right of the centre, lets go, and checks that the window's x offset
 * has sprung to the right edge.
 */
package com.renvozo.vchatbeauty.widget.floatwindow

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.renvozo.vchatbeauty.widget.floatwindow.draggable.SpringDraggable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SpringDraggableTest {

    private fun touch(view: View, action: Int, x: Float) {
        val time = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(time, time, action, x, 10f, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    @Test
    fun centredWindowDraggedRightSpringsToTheRightEdge() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val content = View(activity)
        val window = FloatWindow<FloatWindow<*>>(activity)
        window.setContentView(content)
        window.setDraggable(SpringDraggable())
        window.show()
        // Idling the main looper runs anything that show() posted before the content is sized.
        shadowOf(Looper.getMainLooper()).idle()
        // the size a device gives the wrap-content window (the host lays windows out screen-wide)
        content.layout(0, 0, 100, 100)
        val screenWidth = window.getScreenWidth()

        // from the centre (the default gravity), a quarter of the screen to the right, and let go
        touch(content, MotionEvent.ACTION_DOWN, 0f)
        touch(content, MotionEvent.ACTION_MOVE, screenWidth / 4f)
        touch(content, MotionEvent.ACTION_UP, screenWidth / 4f)

        // Offsets count from the centre, so the right edge for a view 100 px wide is (screenWidth
        // − 100) / 2. A 1080 px screen would give 490.
        assertEquals((screenWidth - 100) / 2, window.getXOffset())
        // Cancelling removes the window before the next test.
        window.cancel()
    }
}
