/*
 * Holds one video's info and its downloaded byte ranges in memory, loading both once from the JSON
 * file at construction in DISK mode. addPiece keeps the ranges sorted and merged, so coveredEnd
 * can answer with one scan. Every change sets dirty, and flush writes the whole state to a
 * temporary file and renames it. saveInfo flushes at once, while piece changes reach disk only
 * when flush is called. MEMORY mode never touches the file.
 */
package com.renvozo.lib.videocache3.cache.info

import com.renvozo.lib.videocache3.bean.LastVideoInfoBean
import com.renvozo.lib.videocache3.cache.FileSlicePiece
import com.renvozo.lib.videocache3.main.VideoCacheLog
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/** [IVideoInfoCache] kept as "video.info" (JSON) in the video's cache directory. */
internal class VideoInfoCache(private val mode: IVideoInfoCache.Mode, filePath: String) : IVideoInfoCache {
    private val file = File(filePath, "video.info")
    private var info: LastVideoInfoBean? = null
    private val pieces = ArrayList<FileSlicePiece>()
    private var dirty = false

    init {
        if (mode == IVideoInfoCache.Mode.DISK && file.exists()) {
            try {
                val json = JSONObject(file.readText())
                json.optJSONObject("info")?.let {
                    info = LastVideoInfoBean(it.getString("source"), it.getInt("length"),
                        if (it.isNull("mime")) null else it.getString("mime"), it.getString("real"))
                }
                val array = json.optJSONArray("pieces") ?: JSONArray()
                for (i in 0 until array.length()) {
                    val p = array.getJSONArray(i)
                    pieces.add(FileSlicePiece(p.getLong(0), p.getLong(1)))
                }
            } catch (e: Exception) {
                // An unreadable or malformed file drops both the info and the pieces, so the video
                // starts empty rather than half known.
                VideoCacheLog.logWarning("video info unreadable: $file", e)
                info = null
                pieces.clear()
            }
        }
    }

    @Synchronized
    override fun getInfo(): LastVideoInfoBean? = info

    @Synchronized
    override fun saveInfo(info: LastVideoInfoBean) {
        this.info = info
        dirty = true
        flush()
    }

    /**
     * Returns copies because FileSlicePiece is mutable, so callers cannot change the ranges held
     * here.
     */
    @Synchronized
    override fun getPieces(): List<FileSlicePiece> = pieces.map { it.copy() }

    @Synchronized
    override fun addPiece(start: Long, end: Long) {
        if (end < start) return
        var s = start
        var e = end
        val it = pieces.iterator()
        while (it.hasNext()) {
            val p = it.next()
            // Overlapping or merely adjacent ranges merge. For example, [0,99] plus [100,199]
            // gives [0,199] because 99 + 1 >= 100.
            if (p.end + 1 >= s && p.start <= e + 1) {
                s = minOf(s, p.start)
                e = maxOf(e, p.end)
                it.remove()
            }
        }
        pieces.add(FileSlicePiece(s, e))
        // After the merge the list is sorted by start and no two pieces touch.
        pieces.sortBy { it.start }
        dirty = true
    }

    @Synchronized
    override fun coveredEnd(position: Long): Long {
        // Returns the end of the piece that holds position. With pieces [0,199] and [300,399],
        // position 50 gives 199 and position 250 gives -1.
        for (p in pieces) {
            if (position >= p.start && position <= p.end) return p.end
        }
        return -1L
    }

    @Synchronized
    override fun clearPieces() {
        pieces.clear()
        dirty = true
    }

    @Synchronized
    override fun flush() {
        if (mode != IVideoInfoCache.Mode.DISK || !dirty) return
        val json = JSONObject()
        info?.let {
            json.put("info", JSONObject().put("source", it.sourceUrlName).put("length", it.length)
                .put("mime", it.mime ?: JSONObject.NULL).put("real", it.realUrlName))
        }
        val array = JSONArray()
        for (p in pieces) array.put(JSONArray().put(p.start).put(p.end))
        json.put("pieces", array)
        file.parentFile?.mkdirs()
        // The data goes to a .tmp file first, so the old file is only replaced by a complete
        // write.
        val tmp = File(file.path + ".tmp")
        tmp.writeText(json.toString())
        tmp.renameTo(file)
        dirty = false
    }
}
