package com.renvozo.lib.videocache3.mp4

import com.renvozo.lib.videocache3.mp4.atom.Atom
import java.io.ByteArrayOutputStream

/**
 * Reads the top-level boxes of an MP4 as its first bytes are downloaded, to tell a preload where to
 * stop: once the 'moov' box is complete, the answer is its end, at least the initial size in bytes
 * (period mode: initial size is milliseconds, and the answer is where the samples of that much
 * media end, from the header's sample tables). The movie's duration is read from 'mvhd'.
 * Error codes: -1 not an MP4, -2 header larger than the download limit, -4 media ('mdat') before
 * the header.
 */
class Mp4Analyzer private constructor(private val period: Boolean) {

    class Mp4AnalyzeException(val errorCode: Int, message: String) : Exception(message)

    private val header = ByteArrayOutputStream()
    private var initialSize = 0L
    private var maxSize = Long.MAX_VALUE
    private var startTime = 0L

    var durationMs: Long? = null
        private set

    /** Time spent from setup to the answer, ms. */
    var elapsedTime: Long = 0L
        private set

    fun setup(initialSize: Long, maxDownloadSize: Long) {
        this.initialSize = initialSize
        this.maxSize = maxDownloadSize
        startTime = System.currentTimeMillis()
    }

    /** The byte index the download should reach, or -1 while more bytes are needed. */
    @Throws(Mp4AnalyzeException::class)
    fun analyze(data: ByteArray?, offset: Int, size: Int, position: Int): Int {
        if (data == null || size <= 0) return -1
        if (position.toLong() != header.size().toLong()) return -1
        header.write(data, offset, size)
        val bytes = header.toByteArray()
        var boxStart = 0L
        while (boxStart + 8 <= bytes.size) {
            var boxSize = readUInt(bytes, boxStart.toInt())
            val type = String(bytes, boxStart.toInt() + 4, 4, Charsets.US_ASCII)
            if (boxSize == 1L) {
                if (boxStart + 16 > bytes.size) return -1
                boxSize = readUInt(bytes, boxStart.toInt() + 8) shl 32 or readUInt(bytes, boxStart.toInt() + 12)
            }
            if (boxStart == 0L && type != "ftyp") throw Mp4AnalyzeException(-1, "no ftyp box")
            if (boxSize < 8) throw Mp4AnalyzeException(-1, "bad box size $boxSize of $type")
            when (type) {
                "mdat" -> throw Mp4AnalyzeException(-4, "mdat before moov at $boxStart")
                "moov" -> {
                    val end = boxStart + boxSize
                    if (end > maxSize) throw Mp4AnalyzeException(-2, "moov ends at $end, limit $maxSize")
                    if (end > bytes.size) return -1
                    durationMs = readDuration(bytes, boxStart.toInt() + 8, end.toInt())
                    elapsedTime = System.currentTimeMillis() - startTime
                    val target = if (period) maxOf(end, periodEnd(bytes, boxStart.toInt(), end.toInt())) else maxOf(end, initialSize)
                    return minOf(target, maxSize).toInt()
                }
            }
            boxStart += boxSize
            if (boxStart > maxSize) throw Mp4AnalyzeException(-2, "no moov within $maxSize")
        }
        return -1
    }

    /**
     * Period mode: the file position that holds the first initialSize milliseconds of every track
     * (the end of the last sample that starts by then), from the sample tables of the header.
     */
    private fun periodEnd(bytes: ByteArray, moovStart: Int, moovEnd: Int): Long {
        val moov = Atom.parse(bytes.copyOfRange(moovStart, moovEnd), moovStart.toLong())
        var end = 0L
        for (table in TrackSampleTable.parse(moov)) {
            val timestamps = table?.timestamps ?: continue
            val offsets = table.sampleOffsets ?: continue
            val sizes = table.sampleSizes ?: continue
            for (i in 0 until minOf(timestamps.size, offsets.size)) {
                if (timestamps[i] <= initialSize * 1000) end = maxOf(end, offsets[i] + sizes[i])
            }
        }
        return end
    }

    private fun readDuration(bytes: ByteArray, from: Int, to: Int): Long? {
        var p = from
        while (p + 8 <= to) {
            val size = readUInt(bytes, p).toInt()
            if (size < 8) return null
            if (String(bytes, p + 4, 4, Charsets.US_ASCII) == "mvhd") {
                val version = bytes[p + 8].toInt()
                return if (version == 1) {
                    val timescale = readUInt(bytes, p + 28)
                    val duration = readUInt(bytes, p + 32) shl 32 or readUInt(bytes, p + 36)
                    if (timescale > 0) duration * 1000 / timescale else null
                } else {
                    val timescale = readUInt(bytes, p + 20)
                    val duration = readUInt(bytes, p + 24)
                    if (timescale > 0) duration * 1000 / timescale else null
                }
            }
            p += size
        }
        return null
    }

    private fun readUInt(bytes: ByteArray, at: Int): Long =
        (bytes[at].toLong() and 0xff shl 24) or (bytes[at + 1].toLong() and 0xff shl 16) or
                (bytes[at + 2].toLong() and 0xff shl 8) or (bytes[at + 3].toLong() and 0xff)

    companion object {
        @JvmStatic
        fun create(period: Boolean): Mp4Analyzer = Mp4Analyzer(period)
    }
}
