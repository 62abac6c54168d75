package com.renvozo.chaos.http

import java.io.IOException
import java.io.InputStream

/** One HTTP request of the proxy cache; opened lazily when the response is first asked for. */
interface HttpConnection {
    fun open(url: String, isHeadRequest: Boolean)
    fun setHeader(name: String, value: String)
    fun addHeaders(headers: Map<String, String>)
    fun setConnectTimeout(timeoutMs: Int)
    fun setReadTimeout(timeoutMs: Int)

    /** The URL answered (after redirects followed by the client). */
    fun getUrl(): String

    @Throws(IOException::class)
    fun getResponseCode(): Int

    /** The response headers (okhttp3.Headers for the OkHttp connection), or null before a response. */
    fun getResponseHeaders(): Any?
    fun getHeader(name: String): String?
    fun getContentType(): String?

    @Throws(IOException::class)
    fun getInputStream(): InputStream
    fun getRemoteIp(): String?
    fun getConnectDetail(reset: Boolean): HttpConnectDetail?
    fun disconnect()
    fun isClosed(): Boolean
}
