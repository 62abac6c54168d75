/*
 * Collects the URL, headers and timeouts until the response is first needed, then builds a client
 * for this call from the shared one and runs a single GET. Later calls reuse that response. A
 * network interceptor records the remote address into the connection detail, and the detail then
 * gets the URL and the time taken to get a response. disconnect closes the response and cancels
 * the call. After that, anything that would reach the network throws.
 */
package com.renvozo.chaos.http

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit

/** [HttpConnection] over OkHttp (redirects are left to the caller); a head request is a GET too. */
class AndroidOKHttpConnection(private val client: OkHttpClient) : HttpConnection {
    private var url: String = ""
    private val headers = LinkedHashMap<String, String>()
    private var connectTimeout = 0
    private var readTimeout = 0
    private var call: Call? = null
    private var response: Response? = null
    private var started = 0L
    private val detail = HttpConnectDetail()

    @Volatile
    private var closed = false

    override fun open(url: String, isHeadRequest: Boolean) {
        this.url = url
        closed = false
    }

    override fun setHeader(name: String, value: String) {
        headers[name] = value
    }

    override fun addHeaders(headers: Map<String, String>) {
        this.headers.putAll(headers)
    }

    override fun setConnectTimeout(timeoutMs: Int) {
        connectTimeout = timeoutMs
    }

    override fun setReadTimeout(timeoutMs: Int) {
        readTimeout = timeoutMs
    }

    /**
     * Returns the stored response if there is one. getResponseCode and getInputStream both go
     * through here, so whichever runs first opens the connection.
     */
    @Throws(IOException::class)
    private fun response(): Response {
        response?.let { return it }
        if (closed) throw IOException("connection closed")
        // Redirects are off, so a 3xx comes back as the response code and is not followed.
        val builder = client.newBuilder().followRedirects(false).followSslRedirects(false)
        // A timeout of 0 or less keeps the shared client's own value.
        if (connectTimeout > 0) builder.connectTimeout(connectTimeout.toLong(), TimeUnit.MILLISECONDS)
        if (readTimeout > 0) builder.readTimeout(readTimeout.toLong(), TimeUnit.MILLISECONDS)
        // A network interceptor runs once the connection is chosen, so remoteIp is the address
        // actually used.
        builder.addNetworkInterceptor { chain ->
            detail.remoteIp = chain.connection()?.route()?.socketAddress()?.address?.hostAddress
            chain.proceed(chain.request())
        }
        val request = Request.Builder().url(url).apply {
            for ((k, v) in headers) header(k, v)
        }.get().build()
        started = System.currentTimeMillis()
        val newCall = builder.build().newCall(request)
        call = newCall
        val newResponse = newCall.execute()
        response = newResponse
        detail.url = url
        // The time runs from before execute until the response headers are back, not only the TCP
        // connect.
        detail.connectMs = System.currentTimeMillis() - started
        return newResponse
    }

    /**
     * Gives the URL of the request that was answered once there is a response, else the one passed
     * to open.
     */
    override fun getUrl(): String = response?.request()?.url()?.toString() ?: url

    override fun getResponseCode(): Int = response().code()

    /**
     * These getters only read an existing response and return null before there is one. They never
     * open the connection.
     */
    override fun getResponseHeaders(): Any? = response?.headers()

    override fun getHeader(name: String): String? = response?.header(name)

    override fun getContentType(): String? = response?.header("Content-Type")

    override fun getInputStream(): InputStream =
        response().body()?.byteStream() ?: throw IOException("no body for $url")

    override fun getRemoteIp(): String? = detail.remoteIp

    /**
     * Null until a response exists.
     */
    override fun getConnectDetail(reset: Boolean): HttpConnectDetail? = if (response == null) null else detail

    override fun disconnect() {
        // closed is set before closing and cancelling, so a later response() call throws instead
        // of running the request again.
        closed = true
        response?.close()
        call?.cancel()
        response = null
    }

    override fun isClosed(): Boolean = closed

    override fun toString(): String = "AndroidOKHttpConnection($url)"
}
