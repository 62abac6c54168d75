package com.renvozo.lib.videocache3.util

import com.renvozo.lib.videocache3.bean.LastVideoInfoBean
import com.renvozo.lib.videocache3.main.flow.FlowTask
import com.renvozo.lib.videocache3.main.flow.SocketDataWriter
import okhttp3.HttpUrl
import okhttp3.Response

/** HTTP pieces the chains share: range headers, lengths, redirects, the response head to the player. */
object ChainUtils {

    /** end -1 (or below start) asks for the rest of the file; end is inclusive otherwise. */
    @JvmStatic
    fun createRangeHeader(start: Long, end: Long): String =
        if (end < 0 || end < start) "bytes=$start-" else "bytes=$start-$end"

    /**
     * The whole length of the resource: from Content-Range ("bytes 0-0/1234") when there is one,
     * else Content-Length (or -1). With onlyContentLength the Content-Length header alone is read.
     */
    @JvmStatic
    fun getContentLength(response: Response, onlyContentLength: Boolean): Int {
        if (!onlyContentLength) {
            val range = response.header("Content-Range")
            if (range != null) {
                val total = range.substringAfterLast('/').trim()
                total.toLongOrNull()?.let { return it.toInt() }
            }
        }
        return response.header("Content-Length")?.trim()?.toLongOrNull()?.toInt() ?: -1
    }

    @JvmStatic
    fun redirectLocation(url: String, response: Response): String? {
        val location = response.header("Location") ?: return null
        return HttpUrl.parse(url)?.resolve(location)?.toString()
    }

    /**
     * Sends the response head for the task's range: 206 with Content-Range when the player asked for
     * a range, else 200; Content-Length of what follows. Marks the writer complete (head sent).
     */
    @JvmStatic
    fun writeVideoInfo(writer: SocketDataWriter, task: FlowTask, info: LastVideoInfoBean) {
        val request = task.httpGetRequest
        val total = info.length.toLong()
        val start = request.rangeStart
        val end = if (request.rangeEnd < 0 || request.rangeEnd >= total) total - 1 else request.rangeEnd
        val head = StringBuilder()
        if (request.partial) {
            head.append("HTTP/1.1 206 Partial Content\r\n")
            head.append("Content-Range: bytes $start-$end/$total\r\n")
        } else {
            head.append("HTTP/1.1 200 OK\r\n")
        }
        head.append("Accept-Ranges: bytes\r\n")
        if (total >= 0) head.append("Content-Length: ${end - start + 1}\r\n")
        head.append("Content-Type: ${info.mime ?: "video/mp4"}\r\n")
        head.append("Connection: close\r\n\r\n")
        val bytes = head.toString().toByteArray(Charsets.US_ASCII)
        writer.write(bytes, start, bytes.size)
        writer.setStatus(1)
    }
}
