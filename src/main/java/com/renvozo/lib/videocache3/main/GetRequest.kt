/*
 * Parses the head of a player's HTTP request into a GetRequest. read takes the second token of the
 * request line as uri, then scans headers up to the blank line. Each Range header that matches
 * overwrites the range, so the last one wins. Without a matching Range the request is 0 to -1, not
 * partial.
 */
package com.renvozo.lib.videocache3.main

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

/**
 * A player's GET to the proxy: the path and the byte range asked for (rangeEnd -1 = to the end,
 * inclusive otherwise).
 */
class GetRequest(val uri: String, val rangeStart: Long, val rangeEnd: Long, val partial: Boolean) {

    companion object {
        /**
         * Either number may be empty: "bytes=500-" gives 500 and -1, "bytes=-500" gives 0 and -1,
         * so a suffix range is read as the whole file.
         */
        private val RANGE = Regex("bytes=(\\d*)-(\\d*)")

        @JvmStatic
        @Throws(IOException::class)
        fun read(input: InputStream): GetRequest {
            // The buffered reader may read past the headers, and bytes it buffered are no longer
            // available from input.
            val reader = BufferedReader(InputStreamReader(input, Charsets.UTF_8))
            val first = reader.readLine() ?: throw IOException("empty request")
            // "GET /v?x HTTP/1.1" gives uri "/v?x"; any method is accepted.
            val parts = first.split(" ")
            if (parts.size < 2) throw IOException("bad request line: $first")
            var start = 0L
            var end = -1L
            var partial = false
            while (true) {
                val line = reader.readLine() ?: break
                // A blank line ends the head; no body is read.
                if (line.isEmpty()) break
                val colon = line.indexOf(':')
                // The header name is matched case-insensitively; a value the regex doesn't match
                // leaves the range and partial unchanged.
                if (colon > 0 && line.substring(0, colon).trim().equals("Range", true)) {
                    RANGE.find(line.substring(colon + 1).trim())?.let {
                        partial = true
                        // find takes the first match, so "bytes=0-99,200-299" yields 0 to 99.
                        start = it.groupValues[1].toLongOrNull() ?: 0L
                        end = it.groupValues[2].toLongOrNull() ?: -1L
                    }
                }
            }
            return GetRequest(parts[1], start, end, partial)
        }
    }

    override fun toString(): String = "GET $uri [$rangeStart-$rangeEnd]"
}
