package com.renvozo.library.mtsubxml.ui.product

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView

/**
 * Ticks once a second for the rows registered with a countdown: each tick hands the row's holder
 * (when it is on screen) and position to the tick listener.
 */
class RvCountDownHelper(
    private val adapter: RecyclerView.Adapter<*>,
    private val recyclerView: RecyclerView
) {
    private val handler = Handler(Looper.getMainLooper())
    private val positions = linkedSetOf<Int>()
    private var onTick: ((RecyclerView.ViewHolder?, Int) -> Unit)? = null
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            if (!running) return
            for (position in positions.toList()) {
                if (position >= adapter.itemCount) continue
                val holder = recyclerView.findViewHolderForAdapterPosition(position) ?: continue
                onTick?.invoke(holder, position)
            }
            handler.postDelayed(this, 1000L)
        }
    }

    fun setOnTickListener(listener: (RecyclerView.ViewHolder?, Int) -> Unit) {
        onTick = listener
    }

    fun registerPosition(position: Int) {
        positions.add(position)
        if (!running) resume()
    }

    fun resume() {
        if (running || positions.isEmpty()) return
        running = true
        handler.postDelayed(tick, 1000L)
    }

    fun pause() {
        running = false
        handler.removeCallbacks(tick)
    }

    fun cancel() = pause()

    fun stop() = pause()

    /** Forgets the rows; a later registration starts again. */
    fun clear() {
        pause()
        positions.clear()
    }

    fun reset() = clear()
}
