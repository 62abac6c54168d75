/*
 * Runs one proxied video request through a chain of handlers that a subclass supplies. process
 * locks the chain, then locks the cache file at filePath. It then starts the chain with the source
 * URL, the task, its bean and a disk info cache at that same path, and output goes through the
 * given SocketDataWriter. Each subclass passes the flow to its links as their lifecycle listener,
 * so every link start and completion reports statistics and arms or cancels a monitor timeout.
 * close must follow process: it releases the file lock and sends state -1 to the chain.
 */
package com.renvozo.lib.videocache3.main.flow

import com.renvozo.lib.videocache3.bean.SourceUrl
import com.renvozo.lib.videocache3.bean.VideoUrl
import com.renvozo.lib.videocache3.cache.info.IVideoInfoCache
import com.renvozo.lib.videocache3.chain.Chain
import com.renvozo.lib.videocache3.chain.ChainInterruptException
import com.renvozo.lib.videocache3.chain.OnChainLifecycle
import com.renvozo.lib.videocache3.config.ProxyServerBuilder
import com.renvozo.lib.videocache3.main.VideoCacheLog
import com.renvozo.lib.videocache3.monitor.VideoCacheMonitor
import com.renvozo.lib.videocache3.statistic.StatisticManager
import java.io.File

/**
 * 走一套完整的缓存流程。会根据不同参数有不同的缓存实现类
 */
abstract class CacheFlow constructor(
        sourceUrl: String,
        private val serverBuilder: ProxyServerBuilder
) : OnChainLifecycle {

    private val sourceUrlHolder = SourceUrl(sourceUrl)

    private val cacheDirectory = serverBuilder.videoCacheDirectory.path

    /**
     * Used only to find the statistics recorder; filePath computes the same key again on its own.
     */
    private val cacheKey = serverBuilder.config.generateKey(sourceUrl)

    /**
     * Directory, separator, then the generated key. For example, "/cache" and key "abc" give
     * "/cache/abc". process and close lock and unlock this path, so an override changes which
     * file is locked.
     */
    protected open val filePath = cacheDirectory + File.separator + serverBuilder.config.generateKey(sourceUrl)

    /**
     * 上报第三方闭环统计数据
     */
    private fun reportStatistic(cacheKey: String, chainName: String, isStart: Boolean) {
        // With no recorder registered for this key, nothing is recorded.
        StatisticManager.getRecorder(cacheKey)?.let {
            // 1 表示开始，3 表示完成
            val state = if (isStart) 1 else 3
            // Keeps at most the first two characters of the name: "DispatchV2Chain" gives "Di",
            // and a one-letter name is kept whole.
            val cut = chainName.substring(0, 2.coerceAtMost(chainName.length))
            it.record(cut, state)
        }
    }

    /**
     * 当链被中断的时候
     */
    override fun onChainInterrupted(chain: Chain, flowCallback: OnFlowCallback) {
        if (VideoCacheLog.DEBUG) {
            VideoCacheLog.logDebug("---- chain $chain is interrupted , and signal is ${chain.signal}")
        }
        // Only signal 1 ends the request through onFinish; any other signal is just logged.
        if(chain.signal == 1) {
             flowCallback.onFinish()
        }
    }

    /**
     * 当链开始的时候
     */
    override fun onChainStart(chain: Chain) {
        reportStatistic(cacheKey, chain.name, true)
        if (VideoCacheMonitor.isRunning()) {
            // The timeout is keyed by the chain object and cancelled in onChainComplete, but only
            // if the monitor is still running at that point.
            VideoCacheMonitor.scheduleTimeout(chain, chain.name)
        }
        if (VideoCacheLog.DEBUG) {
            VideoCacheLog.logVerbose("---- cacheFlow chain $chain start ")
        }
    }

    /**
     * 当链完成的时候
     */
    override fun onChainComplete(chain: Chain) {
        reportStatistic(cacheKey, chain.name, false)
        if (VideoCacheMonitor.isRunning()) {
            VideoCacheMonitor.cancelTimeout(chain)
        }
        if (VideoCacheLog.DEBUG) {
            VideoCacheLog.logDebug("---- cacheFlow chain $chain complete ")
        }
    }

    open fun close() {
        serverBuilder.fileLocks.unlock(File(filePath))
        chain.onStateChanged(-1)
    }

    protected open fun createInfoCache(): IVideoInfoCache {
        // The info cache lives at the same filePath that process locks; subclasses may override
        // this to use another mode.
        return IVideoInfoCache.create(IVideoInfoCache.Mode.DISK, filePath)
    }

    protected abstract val chain: Chain

    /**
     * 在这里开始启动cacheFlow
     */
    @Throws(ChainInterruptException::class)
    open fun process(
            task: FlowTask,
            socketDataWriter: SocketDataWriter,
            processCompleteCallback: OnFlowCallback) {
        if (VideoCacheLog.DEBUG) {
            VideoCacheLog.logVerbose("CacheFlow start to get lock ")
        }
        // Read once so every call below uses the same chain instance.
        val chain = this.chain

        chain.lock()

        // This lock is still held when process returns. close is where it is unlocked.
        serverBuilder.fileLocks.lock(File(filePath))

        // If this throws ChainInterruptException, the exception propagates out of process and the
        // file lock stays held until close.
        chain.startChain(
                Chain.ChainParams(
                        VideoUrl(sourceUrlHolder.sourceUrl),
                        task.videoDataBean,
                        task,
                        createInfoCache()
                ),

                socketDataWriter,

                processCompleteCallback)

        if (VideoCacheLog.DEBUG) {
            VideoCacheLog.logDebug("DispatchCacheFlow process done. interrupted? ${chain.isInterrupted}")
        }


        if (VideoCacheLog.DEBUG) {
            VideoCacheLog.logDebug("CacheFlow release the lock ")
        }
    }
}
