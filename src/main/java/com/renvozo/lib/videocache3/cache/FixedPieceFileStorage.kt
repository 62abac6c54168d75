/*
 * Stores one cached video split across pieceCount files named video-<index>.piece in the directory
 * given to init, so a byte position maps to a piece index plus an offset inside that piece. init
 * must run first: it records the directory and total length and derives pieceSize, which read and
 * write use for that mapping. Each piece file is opened on first access and kept in pieceFiles
 * until close, which releases and closes every opened one. Reads and writes on a piece go through
 * rafPolicy. The last piece also holds the remainder of totalLength / pieceCount.
 */
package com.renvozo.lib.videocache3.cache

import android.content.Context
import android.util.SparseArray
import com.renvozo.lib.videocache3.cache.policy.RafMMapPolicy
import com.renvozo.lib.videocache3.cache.policy.RafPolicy
import com.renvozo.lib.videocache3.main.VideoCacheLog
import java.io.File
import java.io.RandomAccessFile

/**
 * 视频分割存储
 * 文件名：video-index.piece，每个piece文件平均大小为缓存视频大小除以pieceCount
 *
 * @property pieceCount 切片数量
 */
class FixedPieceFileStorage(private val pieceCount: Int = 10) : FileStorage {

    companion object {
        private const val TAG = "FixedSliceFileStorage"
    }

    /**
     * Open handles by piece index; an entry appears only after getPieceFile has opened that piece.
     */
    private val pieceFiles = SparseArray<RandomAccessFile>(pieceCount)

    // 切片大小，比如原始文件10M，分成10片。则每片1M
    private var pieceSize: Long = 0

    /**
     * Set by init; its remainder modulo pieceCount is added to the size of the last piece.
     */
    private var totalLength: Long = 0

    /**
     * Directory holding the piece files; lateinit, so any piece access before init throws.
     */
    private lateinit var dictionaryFile: File

    private var rafPolicy: RafPolicy = RafMMapPolicy()

    /**
     * Set by close and cleared by init; while set, read returns -1 and write returns false.
     */
    @Volatile
    private var closed = false

    init {
        require(pieceCount >= 1)
    }

    /**
     * 检测从start到end的slice piece是否完全存在。
     */
    override fun hasAllPieces(sliceList: List<FileSlicePiece>, saveVideoFileToDir: File, totalLength: Long): Boolean {
        // Piece size comes from the argument, not the field, so this check does not rely on init
        // having run. Example: totalLength 1005 with 10 pieces gives 100.
        val computePieceSize = totalLength / pieceCount
        for (slice in sliceList) {
            if (slice.end - slice.start > 0) {
                var positionInFile = slice.start
                // Jumps to the start of each following piece until past slice.end, so one
                // existence check covers each piece the slice touches: slice 150..420 with size
                // 100 checks pieces 1, 2, 3 and 4. Slices with end <= start are skipped.
                while (positionInFile <= slice.end) {
                    val index = pieceIndexOf(positionInFile, computePieceSize)
                    val pieceFile = File(saveVideoFileToDir, "video-$index.piece")
                    if (!(pieceFile.exists() && pieceFile.length() > 0)) {
                        if (VideoCacheLog.isEnabled()) {
                            VideoCacheLog.logVerbose("slicePiece is not exist: $pieceFile ${pieceFile.length()} $saveVideoFileToDir")
                        }
                        return false
                    }
                    // Every position after the last piece's start maps back to this index, so
                    // without the break the loop would check it again endlessly.
                    if (index == pieceCount - 1) break
                    positionInFile = (index + 1) * computePieceSize

                }
            }
        }

        return true
    }

    @Synchronized
    override fun read(position: Long, buffer: ByteArray, count: Int): Int {
        if (closed) return -1
        var remainCount = count
        var readBytes = 0
        var readCount = 0
        // position=0开始的时候，sliceIndex = 0
        // position=pieceSize开始的时候，sliceIndex = 1
        // position= pieceSize*（pieceCount-1）时，sliceIndex = pieceCount-1（0-9）
        var sliceIndex = if (position > (pieceCount - 1) * pieceSize) (pieceCount - 1) else (position / pieceSize * 1.0).toInt()
        var curPos = position
        while (remainCount > 0) {
            val pieceFile = getPieceFile(sliceIndex)
            //sliceIndex=9时，piceSize需要额外处理，因为10个简单平均，不能整除
            // sliceIndex=9及之后的pos一律为pieceSize*9
            val slicePieceSize = pieceSize + if (sliceIndex >= (pieceCount - 1)) (totalLength % pieceCount) else 0L
            // Example: position 250 with pieceSize 100 gives piece 2, offset 50, leaving 50 bytes
            // readable in that piece.
            val pieceOffset = curPos - sliceIndex * pieceSize
            // startPointer所在的切片可读大小
            val sliceReadCount = slicePieceSize.toInt() - pieceOffset.toInt()
            // 预期要读的数据大于startPointer所在的切片可读大小
            if (remainCount > sliceReadCount) {
                // readCount is the offset into buffer, so each piece's bytes land after those of
                // the previous one; the next pass starts at offset 0 of the following piece.
                readBytes += rafPolicy.read(pieceFile, slicePieceSize, pieceOffset, readCount, buffer, sliceReadCount)
                remainCount -= sliceReadCount
                readCount += sliceReadCount
                curPos += sliceReadCount
                sliceIndex += 1
            } else {
                readBytes += rafPolicy.read(pieceFile, slicePieceSize, pieceOffset, readCount, buffer, remainCount)
                remainCount = 0
                readCount = 0
            }
        }
        // Sum of what rafPolicy.read reported for every piece touched.
        return readBytes
    }

    @Synchronized
    override fun write(position: Long, buffer: ByteArray, count: Int): Boolean {
        if (closed) return false
        var remainCount = count
        var readCount = 0
        // Uses the field pieceSize set by init, unlike hasAllPieces.
        var sliceIndex = pieceIndexOf(position, pieceSize)
        var curPos = position
        while (remainCount > 0) {
            // sliceIndex = 9时取到的是第index=9最后一块piceFile
            val pieceFile = getPieceFile(sliceIndex)
            // sliceIndex=9时，piceSize需要额外处理
            val slicePieceSize: Long = pieceSize + if (sliceIndex >= (pieceCount - 1)) {
                totalLength % pieceCount.toLong()
            } else {
                0L
            }
            val pieceOffset: Long = curPos - sliceIndex * pieceSize
            // 最后一块slicePiceSize - pieceOffset
            val sliceWriteCount: Int = slicePieceSize.toInt() - pieceOffset.toInt()
            if (remainCount > sliceWriteCount) {
                // 要写入的大小比分片剩余尺寸大，则拿剩下的分片空间写一部分
                // normal sliceWriteCount=pieceSize
                rafPolicy.write(pieceFile, slicePieceSize, pieceOffset, readCount, buffer, sliceWriteCount)
                remainCount -= sliceWriteCount
                // buffer的偏移后移已写入的数据量
                readCount += sliceWriteCount
                // 下次应该从下一个分片0的位置开始写
                curPos += sliceWriteCount
                sliceIndex += 1
            } else {
                //当前分片可用空间可以写完剩下的
                rafPolicy.write(pieceFile, slicePieceSize, pieceOffset, readCount, buffer, remainCount)
                remainCount = 0
                readCount = 0
            }
        }
        // Returns true once every chunk has been passed to rafPolicy.write.
        return true
    }

    /**
     * 初始化
     * @param context Context
     * @param saveVideoFileToDir File
     * @param totalLength Long
     * @return Boolean
     */
    override fun init(context: Context, saveVideoFileToDir: File, totalLength: Long): Boolean {
        // A zero length would make pieceSize zero, and the position-to-piece division would then
        // fail, so it is rejected here.
        if (totalLength == 0L) {
            throw IllegalArgumentException()
        }
        // Lets the instance be reused after close; piece files reopen on next access.
        closed = false
        //实际视频存储目录
        this.dictionaryFile = saveVideoFileToDir
        this.totalLength = totalLength
        pieceSize = totalLength / pieceCount
        // Only reports whether the directory exists; no piece file is opened here.
        return saveVideoFileToDir.exists()
    }

    @Synchronized
    override fun close() {
        try {
            // Set before releasing so any read or write waiting on this lock bails out afterwards.
            closed = true
            if (pieceFiles.size() > 0) {
                if (VideoCacheLog.isEnabled()) {
                    VideoCacheLog.logVerbose("cacheFlow close FixedPieceFileStorage")
                }
                // Checks every index because pieces are opened on demand and any subset may be
                // open.
                for (index in 0 until pieceCount) {
                    val pieceFile = pieceFiles.get(index)
                    if (pieceFile != null) {
                        rafPolicy.release(pieceFile);
                        pieceFile.close()
                    }
                }
                pieceFiles.clear()
            }
        } catch (e: Throwable) {
            // Errors while releasing are logged rather than thrown.
            VideoCacheLog.logInfo("FixedPieceFileStorage close fail: $e")
        }
    }

    @Synchronized
    private fun getPieceFile(sliceIndex: Int): RandomAccessFile {
        // Runs under the same lock as the synchronized read and write that call it, so a handle is
        // opened and cached only once.
        if (pieceFiles.get(sliceIndex) == null) {
            //如果video-index.piece不存在，会自动创建该文件。
            val pieceFile = File(dictionaryFile, "video-$sliceIndex.piece")
            VideoCacheLog.logVerboseTagged(TAG, "createCacheSlice:${pieceFile.absolutePath}")
            pieceFiles.put(sliceIndex, RandomAccessFile(pieceFile, "rw"))
        }
        return pieceFiles.get(sliceIndex)!!
    }

    /**
     * Positions after the start of the last piece clamp to pieceCount - 1, since that piece also
     * holds the remainder bytes.
     */
    private fun pieceIndexOf(position: Long, pieceSize: Long): Int {
        return if (position > (pieceCount - 1) * pieceSize) (pieceCount - 1)
        else (position / pieceSize).toInt()
    }

}
