/*
 * Holds two playback options, a video resolution and a fragment-cache flag, that travel inside a
 * proxy url query. One constructor copies them from a Request.RequestBuilder, and the other parses
 * them back from a string. appendParams writes them in the same "r=N&frag=0&" shape but leaves out
 * defaults, so a 720 resolution or an enabled fragment cache adds nothing.
 */
package com.renvozo.lib.videocache3.bean

import com.renvozo.lib.videocache3.main.Request
import com.renvozo.lib.videocache3.main.VideoResolution

/**
 * proxy url 中透传的参数
 * 持久化在 proxy url 中，播放时拔出
 */
class ProxyUrlParams {

    constructor(builder: Request.RequestBuilder) {
        fragmentCacheEnable = builder.isFragmentCacheEnable()
        videoResolution = builder.getVideoResolution()
    }

    /**
     * Prefixes are read in a fixed order from startIndex. A missing "frag=" yields -1, which
     * counts as enabled, so only an explicit frag=0 turns fragment caching off.
     */
    constructor(paramsStr: String, startIndex: Int) {
        val startIndexes = parseParams(paramsStr, startIndex, arrayOf("r=", "frag="))
        videoResolution = findResolution(startIndexes[0])
        fragmentCacheEnable = startIndexes[1] != 0
    }

    /**
     * Null when "r=" is absent or its number equals no VideoResolution size.
     */
    val videoResolution: VideoResolution?

    val fragmentCacheEnable: Boolean

    /**
     * 匹配前后缀
     *
     * @param str  需要匹配的字符串
     * @param index  匹配的起始索引
     * @param prefix  前缀字符串
     * @return  匹配失败则返回 -1，匹配成功返回起始索引
     */
    private fun matchPrefix(str: String, index: Int, prefix: String): Int {
        var matchLen = 0
        var p = index
        while (p < str.length && matchLen < prefix.length) {
            if (prefix[matchLen] == str[p]) {
                matchLen++
                p++
            } else {
                return -1
            }
        }

        // Reaching the end of the string before the whole prefix has matched also counts as
        // failure.
        return if (matchLen < prefix.length) -1 else index
    }

    /**
     * @return 与 size 相等的分辨率，没有则返回 null
     */
    private fun findResolution(resolution: Int): VideoResolution? {
        for (value in VideoResolution.values()) {
            if (value.size == resolution) {
                return value
            }
        }
        return null
    }

    /**
     * 获取整数
     *
     * @param value 字符串
     * @param start 起始索引
     * @return 返回解析得到的数字以及结束位置
     */
    private fun parseNumber(value: String, start: Int): Pair<Int, Int> {
        var num = 0
        var i = start
        while (true) {
            if (value[i] >= '0' && value[i] <= '9') {
                num = num * 10 + (value[i] - '0')
            } else {
                break
            }
            i++
        }
        return Pair(num, i)
    }

    /**
     * 查找在指定的 prefix 连接符之后的数字
     *
     * @param value 字符串
     * @param start 起始索引
     * @param prefixList 连接符列表
     * @return 返回和连接符匹配的数字，未匹配为 -1
     */
    private fun parseParams(value: String, start: Int, prefixList: Array<String>): IntArray {
        val ret = IntArray(prefixList.size)

        var index = start
        for (i in ret.indices) {
            val result = matchPrefix(value, index, prefixList[i])
            if (result == -1) {
                ret[i] = -1
            } else {
                // Example: in "r=5&frag=0&" read from 0, the number ends at 3 (the '&'), so
                // "frag=" is tried at 4. When a prefix fails, index stays put, so the next prefix
                // is tried at the same spot.
                val temp = parseNumber(value, index + prefixList[i].length)
                ret[i] = temp.first
                // 跳过数字后面的分隔符
                index = temp.second + 1
            }
        }
        return ret
    }

    /**
     * 拼接结构：{str}r={videoResolution.size}&frag=0&
     */
    fun appendParams(str: String): String {
        var query = str
        if (videoResolution != null && videoResolution !== VideoResolution.VIDEO_720) {
            query += "r=" + videoResolution.size + "&"
        }
        return if (!fragmentCacheEnable) {
            "${query}frag=0&"
        } else query
    }

    /**
     * True when fragment caching is off or any resolution, including 720, was set.
     */
    fun hasCacheConfig(): Boolean = !fragmentCacheEnable || videoResolution != null

    override fun toString(): String = "fragmentCacheEnable=$fragmentCacheEnable, videoResolution=$videoResolution"

    companion object
}
