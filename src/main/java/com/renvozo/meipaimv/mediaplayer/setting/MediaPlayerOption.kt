/*
 * Holds a snapshot of player options as name-to-long maps grouped by integer category, plus the
 * auto play, retry and hard decode switches. A Builder collects them, and build copies each map,
 * so later edits on the builder don't reach the built object. newBuilder copies the other way so
 * an existing option can be edited. applyTo pushes every stored option into a native player and
 * then sets the mediacodec flag from isHardDecodeEnabled.
 */
package com.renvozo.meipaimv.mediaplayer.setting

import android.util.SparseArray
import com.renvozo.mtplayer.MTMediaPlayer

/**
 * Player options by category (4 = player), e.g. "mediacodec-avc" (hard decode H.264),
 * "max-buffer-size", "exact-seek", "timeout"; with auto play, retry and hard decode switches.
 */
class MediaPlayerOption private constructor(builder: Builder) {
    /**
     * Keys are categories, and the name-only setters use CATEGORY_PLAYER. The maps are copies that
     * this object owns.
     */
    private val options: SparseArray<HashMap<String, Long>> = SparseArray()
    val autoPlay: Boolean = builder.autoPlay
    val retryEnabled: Boolean = builder.retryEnabled
    /**
     * Null when the builder never set it, which lets isHardDecodeEnabled fall back to the codec
     * options.
     */
    private val hardDecode: Boolean?

    init {
        for (i in 0 until builder.options.size()) {
            options.put(builder.options.keyAt(i), HashMap(builder.options.valueAt(i)))
        }
        hardDecode = builder.hardDecode
    }

    fun getOptions(): SparseArray<HashMap<String, Long>>? = options

    /**
     * Looks only in the player category; gives null when that category or the name is missing.
     */
    fun getOption(name: String): Long? = options.get(CATEGORY_PLAYER)?.get(name)

    /** Explicitly set, else on when either codec option asks for MediaCodec. */
    fun isHardDecodeEnabled(): Boolean =
        hardDecode ?: (getOption("mediacodec-avc") == 1L || getOption("mediacodec-hevc") == 1L)

    /** Drops values the player can't take (negative sizes and timeouts). */
    fun validate() {
        options.get(CATEGORY_PLAYER)?.let { map ->
            for (key in listOf("max-buffer-size", "timeout")) {
                // A missing key counts as 0 and stays absent. For example, a timeout of -1 is
                // removed and a timeout of 0 is kept.
                if ((map[key] ?: 0L) < 0L) map.remove(key)
            }
        }
    }

    fun newBuilder(): Builder = Builder(this)

    override fun toString(): String {
        val parts = ArrayList<String>()
        for (i in 0 until options.size()) parts.add("${options.keyAt(i)}=${options.valueAt(i)}")
        return "MediaPlayerOption(autoPlay=$autoPlay, retry=$retryEnabled, hardDecode=${isHardDecodeEnabled()}, $parts)"
    }

    class Builder() {
        internal val options: SparseArray<HashMap<String, Long>> = SparseArray()
        internal var autoPlay = true
        internal var retryEnabled = true
        internal var hardDecode: Boolean? = null

        internal constructor(option: MediaPlayerOption) : this() {
            val source = option.options
            for (i in 0 until source.size()) options.put(source.keyAt(i), HashMap(source.valueAt(i)))
            autoPlay = option.autoPlay
            retryEnabled = option.retryEnabled
            hardDecode = option.hardDecode
        }

        fun setOption(name: String, value: Long): Builder = setOption(CATEGORY_PLAYER, name, value)

        fun setOption(category: Int, name: String, value: Long): Builder = apply {
            // Creates the category's map on first use; a repeated name overwrites the earlier
            // value.
            val map = options.get(category) ?: HashMap<String, Long>().also { options.put(category, it) }
            map[name] = value
        }

        fun setAutoPlay(autoPlay: Boolean): Builder = apply { this.autoPlay = autoPlay }

        fun setRetryEnabled(enabled: Boolean): Builder = apply { retryEnabled = enabled }

        fun setHardDecodeEnabled(enabled: Boolean): Builder = apply { hardDecode = enabled }

        fun build(): MediaPlayerOption = MediaPlayerOption(this)
    }

    companion object {
        const val CATEGORY_PLAYER = 4

        /** Hands the options to a native player. */
        @JvmStatic
        fun applyTo(player: MTMediaPlayer, option: MediaPlayerOption) {
            val options = option.getOptions() ?: return
            for (i in 0 until options.size()) {
                val category = options.keyAt(i)
                for ((name, value) in options.valueAt(i)) player.setOption(category, name, value)
            }
            // Set after the loop, so it overrides any mediacodec value stored with the options.
            // For example, hardDecode null with mediacodec-avc 1 gives mediacodec 1.
            player.setOption(CATEGORY_PLAYER, "mediacodec", if (option.isHardDecodeEnabled()) 1L else 0L)
        }
    }
}
