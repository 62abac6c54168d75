/*
 * Builds a small MP4 in memory from nested boxes. box() runs a Writer lambda into its own buffer
 * and prefixes the result with its total length and four-letter type, so each raw(box(...)) inside
 * a body embeds one whole child box. moov is built twice: first only to measure it, then with the
 * absolute offset of the first sample byte for its stco table. Both parameters feed the timing,
 * size and chunk tables and the mdat length, so these always agree.
 */
package com.renvozo.meipaimv.mediaplayer

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

/**
 * Writes a small MP4 for the tests: one AAC audio track (44.1 kHz stereo) of [samples] frames of
 * 1024 samples each, header (moov) before the media (mdat).
 */
object TestMp4 {
    private const val RATE = 44100

    fun make(samples: Int = 44, sampleSize: Int = 64): ByteArray {
        // 44 frames of 1024 ticks give 45056.
        val durationTicks = samples * 1024L
        // Deterministic sample bytes, each its index times 31 cut to 8 bits (index 9: 279 becomes
        // 23), 2816 bytes by default.
        val sampleData = ByteArray(samples * sampleSize) { (it * 31).toByte() }
        val ftyp = box("ftyp") { ascii("isom"); int(512); ascii("isom"); ascii("mp41") }
        // moov first (needed to compute the chunk offset), with a placeholder offset, then patched.
        fun moov(chunkOffset: Int) = box("moov") {
            raw(box("mvhd") {
                // Milliseconds for the 1000 timescale just written: 45056 * 1000 / 44100 truncates
                // to 1021.
                int(0); int(0); int(0); int(1000); int((durationTicks * 1000 / RATE).toInt())
                int(0x00010000); short(0x0100); short(0); int(0); int(0)
                matrix(); repeat(6) { int(0) }; int(2)
            })
            raw(box("trak") {
                raw(box("tkhd") {
                    int(0x00000007); int(0); int(0); int(1); int(0); int((durationTicks * 1000 / RATE).toInt())
                    int(0); int(0); short(0); short(1); short(0x0100); short(0); matrix(); int(0); int(0)
                })
                raw(box("mdia") {
                    raw(box("mdhd") { int(0); int(0); int(0); int(RATE); int(durationTicks.toInt()); short(0x55c4); short(0) })
                    raw(box("hdlr") { int(0); int(0); ascii("soun"); int(0); int(0); int(0); ascii("audio"); byte(0) })
                    raw(box("minf") {
                        raw(box("smhd") { int(0); short(0); short(0) })
                        raw(box("dinf") { raw(box("dref") { int(0); int(1); raw(box("url ") { int(1) }) }) })
                        raw(box("stbl") {
                            raw(box("stsd") {
                                int(0); int(1)
                                raw(box("mp4a") {
                                    repeat(6) { byte(0) }; short(1); int(0); int(0); short(2); short(16); short(0); short(0)
                                    // 44100 fits in 16 bits, so the shift puts the rate in the
                                    // high half; the Int wraps negative, but writeInt still emits
                                    // those four bytes.
                                    int(RATE shl 16)
                                    raw(box("esds") {
                                        int(0)
                                        // ES_Descriptor > DecoderConfigDescriptor > DecoderSpecificInfo (AAC LC 44.1k stereo), SLConfig
                                        byte(0x03); byte(25); short(1); byte(0)
                                        byte(0x04); byte(17); byte(0x40); byte(0x15); byte(0); short(0); int(128000); int(128000)
                                        byte(0x05); byte(2); byte(0x12); byte(0x10)
                                        byte(0x06); byte(1); byte(0x02)
                                    })
                                })
                            })
                            raw(box("stts") { int(0); int(1); int(samples); int(1024) })
                            // One entry puts all frames in chunk 1, so the single stco offset
                            // covers the whole mdat payload.
                            raw(box("stsc") { int(0); int(1); int(1); int(samples); int(1) })
                            raw(box("stsz") { int(0); int(sampleSize); int(samples) })
                            raw(box("stco") { int(0); int(1); int(chunkOffset) })
                        })
                    })
                })
            })
        }
        // Only the size is used, and it matches the final moov because the offset is always a
        // fixed four-byte field.
        val moovSize = moov(0).size
        val mdatHeader = 8
        val out = ByteArrayOutputStream()
        out.write(ftyp)
        // ftyp is 24 bytes (an 8-byte header plus four 4-byte fields), so the offset is 24 + moov
        // size + 8.
        out.write(moov(ftyp.size + moovSize + mdatHeader))
        out.write(box("mdat") { raw(sampleData) })
        return out.toByteArray()
    }

    private class Writer(val out: DataOutputStream) {
        fun int(v: Int) = out.writeInt(v)
        fun short(v: Int) = out.writeShort(v)
        fun byte(v: Int) = out.writeByte(v)
        fun ascii(s: String) = out.write(s.toByteArray(Charsets.US_ASCII))
        fun raw(b: ByteArray) = out.write(b)
        fun matrix() {
            for (v in intArrayOf(0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000)) int(v)
        }
    }

    /**
     * The length counts the 8-byte header, which holds only when the type has four ASCII
     * characters, as every type here does ("url " included).
     */
    private fun box(type: String, body: Writer.() -> Unit): ByteArray {
        val content = ByteArrayOutputStream()
        Writer(DataOutputStream(content)).body()
        val out = ByteArrayOutputStream()
        DataOutputStream(out).apply {
            writeInt(content.size() + 8)
            write(type.toByteArray(Charsets.US_ASCII))
            write(content.toByteArray())
        }
        return out.toByteArray()
    }
}
