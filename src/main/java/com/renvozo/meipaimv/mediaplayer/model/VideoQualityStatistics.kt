/*
 * Keeps quality figures for one playback. The stall count and total stall time come from pairing
 * onStallStart with onStallEnd. The four sampled values keep their latest reading and their
 * highest, both fed by update. reset zeroes everything for the next playback.
 */
package com.renvozo.meipaimv.mediaplayer.model

/** Stalls and their time during one playback. */
class VideoQualityStatistics {
    var stallCount = 0
        private set
    var stallTimeMs = 0L
        private set
    private var stallStart = 0L

    fun onStallStart() {
        stallCount++
        stallStart = System.currentTimeMillis()
    }

    fun onStallEnd() {
        // A zero start means no stall is open, so an end without a start, or a second end, adds no
        // time.
        if (stallStart > 0) stallTimeMs += System.currentTimeMillis() - stallStart
        stallStart = 0
    }

    /** Last sampled decode frame rate, bitrates and download speed, with their running maxima. */
    val samples = FloatArray(4)
    val maxima = FloatArray(4)

    fun update(frameRate: Float, audioBitrate: Float, videoBitrate: Float, downloadSpeed: Float) {
        val values = floatArrayOf(frameRate, audioBitrate, videoBitrate, downloadSpeed)
        for (i in values.indices) {
            samples[i] = values[i]
            if (values[i] > maxima[i]) maxima[i] = values[i]
        }
    }

    fun reset() {
        samples.fill(0f)
        maxima.fill(0f)
        stallCount = 0
        stallTimeMs = 0
        stallStart = 0
    }
}
