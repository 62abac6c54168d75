/*
 * Accepts loopback connections, builds a FlowTask from each proxy URL's query and hands it to the
 * VideoSocketClient kept for that video, keyed by file name plus cache parameters. A preload
 * builds the same kind of task with no socket. Clients are created once per key under a lock and
 * dropped when they report shutdown through onSocketShutdown. close stops accepting first and then
 * shuts down every client still in the map.
 */
package com.renvozo.lib.videocache3.main

import android.content.Context
import android.net.Uri
import com.renvozo.lib.videocache3.bean.ProxyUrlParams
import com.renvozo.lib.videocache3.bean.VideoDataBean
import com.renvozo.lib.videocache3.config.PreLoadConfig
import com.renvozo.lib.videocache3.config.ProxyServerBuilder
import com.renvozo.lib.videocache3.main.flow.FlowTask
import com.renvozo.lib.videocache3.statistic.StatisticManager
import com.renvozo.lib.videocache3.util.GlobalThreadUtils
import java.io.Closeable
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * The local proxy: a socket server on 127.0.0.1 that takes the players' GETs of proxy URLs
 * (http://127.0.0.1:port/key?[r=..&frag=0&]url=<source>[&dispatch=1][&data=<json>]) and hands each
 * to the [VideoSocketClient] of its video, which serves it through the flows.
 */
class ProxyServer(private val context: Context, val builder: ProxyServerBuilder) : OnSocketShutdownListener, Closeable {
    /**
     * Port 0 lets the system pick a free port, and binding to the loopback address keeps the
     * server off other network interfaces.
     */
    private val serverSocket = ServerSocket(0, 16, InetAddress.getByName(HOST))
    val port: Int = serverSocket.localPort
    /**
     * Keyed by realPlayFileNameWithParams, so one source with different cache parameters gets
     * separate clients.
     */
    private val clients = ConcurrentHashMap<String, VideoSocketClient>()
    private val taskIds = AtomicInteger()

    /**
     * Written by close on the caller's thread and read by the accept thread.
     */
    @Volatile
    private var closed = false

    /**
     * Declared after the fields acceptLoop and handle use, so they are initialized before the
     * thread starts; as a daemon thread it does not keep the process alive.
     */
    private val acceptThread = Thread({ acceptLoop() }, "VideoCacheProxy").apply {
        isDaemon = true
        start()
    }

    fun proxyUrl(request: Request): String {
        val key = builder.config.generateKey(request.sourceUrl)
        val query = StringBuilder(request.proxyUrlParams.appendParams(""))
        // Encoding keeps the source URL's own '?' and '&' from splitting the proxy query.
        query.append("url=").append(Uri.encode(request.sourceUrl))
        if (request.dispatch) query.append("&dispatch=1")
        request.videoData?.let { query.append("&data=").append(Uri.encode(it)) }
        return "http://$HOST:$port/$key?$query"
    }

    private fun acceptLoop() {
        while (!closed) {
            val socket = try {
                serverSocket.accept()
            } catch (e: IOException) {
                // After close, accept fails because the socket was closed, so that expected
                // failure is not logged.
                if (!closed) VideoCacheLog.logWarning("proxy accept failed", e)
                break
            }
            // Each connection is handled on a pool thread, so a slow request does not hold up
            // accepting.
            GlobalThreadUtils.execute(Runnable { handle(socket) })
        }
    }

    private fun handle(socket: Socket) {
        try {
            val get = GetRequest.read(socket.getInputStream())
            val query = get.uri.substringAfter('?', "")
            // get.uri is only the path and query, so a scheme and host are added to make it
            // parsable.
            val uri = Uri.parse("http://$HOST${get.uri}")
            val sourceUrl = uri.getQueryParameter("url")
            if (sourceUrl.isNullOrEmpty()) {
                socket.getOutputStream().write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".toByteArray())
                socket.close()
                return
            }
            // proxyUrl puts cache parameters before url=, so they are parsed only when the query
            // starts with one of them; otherwise no suffix is added to the file name.
            val proxyParams = if (query.startsWith("r=") || query.startsWith("frag=")) ProxyUrlParams(query, 0) else null
            val task = newTask(sourceUrl, uri.getQueryParameter("data"), uri.getQueryParameter("dispatch") == "1",
                proxyParams, get, null)
            val client = clientOf(task)
            val writer = client.createDataWriter(socket, task)
            client.runOnClientThread { processTask(writer, task) }
        } catch (e: Exception) {
            VideoCacheLog.logWarning("proxy request failed", e)
            try {
                socket.close()
            } catch (ignored: IOException) {
            }
        }
    }

    /** Downloads the start of a video into the cache (no player). */
    fun preload(request: Request, config: PreLoadConfig, size: Long) {
        // A size of 1048576 asks for bytes 0..1048575, and a size of 0 or less passes -1 as the
        // end.
        val get = GetRequest("/", 0L, if (size > 0) size - 1 else -1L, true)
        val task = newTask(request.sourceUrl, request.videoData, request.dispatch, request.proxyUrlParams, get, config)
        val client = clientOf(task)
        val writer = client.createDataWriter(null, task)
        client.runOnClientThread { processTask(writer, task) }
    }

    private fun newTask(sourceUrl: String, data: String?, dispatch: Boolean, params: ProxyUrlParams?,
                        get: GetRequest, preLoadConfig: PreLoadConfig?): FlowTask {
        val fileName = builder.config.generateKey(sourceUrl)
        // The file name gets a suffix when parameters exist, so parameterized requests get their
        // own client key.
        val withParams = fileName + (params?.appendParams("?") ?: "")
        StatisticManager.open(fileName)
        return FlowTask(taskIds.incrementAndGet(), sourceUrl, data?.let { VideoDataBean.parse(it) }, fileName,
            sourceUrl, withParams, get, preLoadConfig, dispatch, params)
    }

    /**
     * The lock makes sure only one VideoSocketClient is constructed per key, even if two requests
     * for the same video arrive at once.
     */
    private fun clientOf(task: FlowTask): VideoSocketClient = synchronized(clients) {
        clients.getOrPut(task.realPlayFileNameWithParams) {
            VideoSocketClient(context, task.sourceUrl, task.sourceUrlFileName, task.realPlayFileNameWithParams,
                builder, this)
        }
    }

    override fun onSocketShutdown(realPlayFileName: String) {
        // The next request for this file then creates a fresh client.
        clients.remove(realPlayFileName)
    }

    override fun close() {
        // Set before the socket closes, so the accept thread treats the resulting exception as a
        // shutdown.
        closed = true
        try {
            serverSocket.close()
        } catch (ignored: IOException) {
        }
        // ConcurrentHashMap iteration tolerates clients removing themselves through
        // onSocketShutdown during this loop.
        for (client in clients.values) client.shutdown(true)
        acceptThread.interrupt()
    }

    companion object {
        const val HOST = "127.0.0.1"
    }
}
