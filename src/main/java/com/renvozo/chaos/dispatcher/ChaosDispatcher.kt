/*
 * Resolves the URL a video proxy should download for one source URL by asking a dispatch service
 * and persisting each decision in VideoCacheDBHelper. dispatch() reads the stored dispatch state
 * for the source's file name and routes to requestDispatch, useSourceUrlDispatch or a direct
 * source fallback. requestDispatch loads a cached DispatchBean or fetches one, renewing the
 * dispatch address through a DispatchCallBack on 403, then checks the requested bitrate.
 * getPlayUrl then builds the final URL from the bean's url prefixes and files, or rebuilds it from
 * the last downloaded URL. The methods share the mutable fields sourceUrl, dispatchUrl,
 * dispatchBean, qualityCenter and urlPrefixIndex, and most writes record the chosen URL as the
 * file's last download URL.
 */
package com.renvozo.chaos.dispatcher

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.danikula.videocache.BitrateNotFoundException
import com.danikula.videocache.DispatchFailedException
import com.danikula.videocache.ProxyCacheException
import com.danikula.videocache.SourceChangedException
import com.danikula.videocache.file.FileCache
import com.danikula.videocache.lib3.GsonFactory
import com.danikula.videocache.lib3.Lib3HttpClient
import com.danikula.videocache.lib3.UrlUtils
import com.danikula.videocache.lib3.db.DispatchResultEntity
import com.danikula.videocache.lib3.db.DispatchResultRawEntity
import com.danikula.videocache.lib3.db.UrlDownloadEntity
import com.danikula.videocache.lib3.db.VideoCacheDBHelper
import com.renvozo.chaos.ChaosCoreService
import com.renvozo.chaos.dispatcher.bean.DispatchBean
import com.renvozo.chaos.dispatcher.bean.FileBean
import com.renvozo.chaos.dispatcher.bean.RenewRequest
import com.renvozo.chaos.dispatcher.qingcdn.QingCDNProxy
import com.renvozo.chaos.dispatcher.strategy.StrategyFactory
import com.renvozo.chaos.http.IHttpProvider
import com.renvozo.chaos.http.OKHttpProvider
import com.renvozo.chaos.reporter.DispatchQualityCenter
import com.renvozo.chaos.reporter.params.IProxyProcessor
import com.renvozo.chaos.reporter.params.ProxyDownloadParams
import com.renvozo.chaos.utils.CommonUtil
import com.renvozo.chaos.utils.Logg
import java.io.IOException
import java.net.SocketTimeoutException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * Holds per-source mutable state; only the body of dispatch() runs inside synchronized(this), so
 * the other overrides and invalidateCache touch the same fields without that lock.
 */
class ChaosDispatcher(
    val context: Context,
    url: String
) : IDispatcher {

    /**
     * Constructor argument kept unchanged; renewals rewrite sourceUrl and dispatchUrl but never
     * this value.
     */
    private val originalUrl: String = url
    /**
     * Current source address, always stored with every "https" substring turned into "http" by
     * updateSourceUrl; its file name keys every database record this class reads or writes, so
     * changing it mid-dispatch changes which records are used.
     */
    private var sourceUrl: String? = url
    /**
     * Set only when an incoming URL carries a "url" query parameter; while it stays null
     * requestDispatch skips the network fetch and falls back to the source URL.
     */
    private var dispatchUrl: String? = null
    /**
     * Parsed dispatch answer; null until read from the database or a 200 response, and cleared
     * again by verifyBitrate when the requested bitrate is missing.
     */
    private var dispatchBean: DispatchBean? = null
    private var fileCache: FileCache? = null
    /**
     * Built from the bean's url list; requestDispatch creates it once, parseDispatchResponse
     * replaces it on every new response while carrying over the previous quality index.
     */
    private var qualityCenter: DispatchQualityCenter? = null

    /**
     * Position in dispatchBean.urls chosen by the quality center; -1 when there is no quality
     * center, which getPlayUrl and resolvePlayUrl treat as "no prefix chosen".
     */
    private var urlPrefixIndex = 0
    private val httpClient: OkHttpClient by lazy { Lib3HttpClient.getOkHttpClient() }
    private val httpProvider: IHttpProvider by lazy { OKHttpProvider(context, null) }

    /**
     * Splits a dispatch-service URL into dispatchUrl and the embedded source before any dispatch
     * runs.
     */
    init {
        updateSourceUrl(url)
    }

    override fun getDispatchUrl(): String? {
        return this.dispatchUrl
    }

    override fun getSourceUrl(): String? {
        return sourceUrl
    }

    /**
     * Fills dispatchResult in three stages: load a cached bean from the database if none is held,
     * fetch a fresh bean over HTTP when there is a dispatch URL and no bean or the quality center
     * asks for a redispatch, then build the play URL. Without a dispatch URL or a bean it returns
     * a result pointing at sourceUrl and records state 3.
     */
    @Throws(SourceChangedException::class, BitrateNotFoundException::class, DispatchFailedException::class)
    private fun requestDispatch(
        proxyProcessor: IProxyProcessor?,
        bitrateFileBean: FileBean,
        dispatchResult: DispatchResult,
        dispatchState: Int
    ): DispatchResult {
        val startTime = System.currentTimeMillis()
        // The file name, not the full URL, is the database key, so two URLs with the same file
        // name share cached dispatch data.
        val fileName = UrlUtils.getFileName(sourceUrl!!)
        // Registered before any renew callback can run in this call.
        ChaosCoreService.setHttpProvider(context, httpProvider)

        // Local copy so a redispatch below can replace it without waiting for the field.
        var dispatchUrl = getDispatchUrl()
        // 有缓存则直接读取
        if (dispatchBean == null) {
            // A cached entry is used only while no bean is held in memory; the first successful
            // read sticks for later calls.
            val dispatchResultEntity = VideoCacheDBHelper.getDispatchResult(context, fileName)
            if (dispatchResultEntity != null) {
                dispatchResultEntity.json?.let { json ->
                    setDispatchInfo(proxyProcessor, 3, (System.currentTimeMillis() - startTime).toInt())
                    try {
                        dispatchBean = DispatchBean.parse(JSONObject(json), sourceUrl!!)
                        dispatchBean?.let { bean ->
                            bean.sourceUrl?.let { sourceUrl = it }
                        }
                        Logg.debug("Read dispatch cache Result:$dispatchBean , sourceUrl:$sourceUrl")
                        VideoCacheDBHelper.updateDispatchState(
                            context,
                            fileName,
                            2,
                            ""
                        )
                    } catch (e: Throwable) {
                        // Parse failures are recorded with the caller's dispatch state and the
                        // exception message; dispatchBean stays null so the network path below can
                        // still run.
                        if (Logg.isDebugEnabled()) Logg.error("DispatchBean.parse fail.", e)
                        VideoCacheDBHelper.updateDispatchState(
                            context,
                            fileName,
                            dispatchState,
                            "read database error.(${e.message})"
                        )
                    }
                }
            }
        }

        // 初始化dispatch质量管理
        if (qualityCenter == null) {
            // Created only once per instance here; an empty url list leaves it null, which makes
            // shouldRedispatch false and urlPrefixIndex -1.
            dispatchBean?.urls?.let { urls ->
                if (urls.isNotEmpty()) {
                    qualityCenter = DispatchQualityCenter(urls)
                }
            }
        }

        // 当前地址质量差的时候重新请求dispatch
        val shouldRedispatch = qualityCenter?.shouldRedispatch() ?: false
        if (shouldRedispatch) {
            dispatchUrl = renewDispatchUrl(
                proxyProcessor, 403, sourceUrl!!,
                findCallBack(sourceUrl), "shouldRedispatch"
            )
        }

        if (dispatchUrl != null) {
            // A held bean is reused unless a redispatch was requested, so repeated calls do not
            // hit the network.
            if (dispatchBean == null || shouldRedispatch) {
                // 请求接口
                var needRetry: Boolean
                var retryTime = 0
                // At most two attempts: a first failure sets retryTime to 1 and loops, a second
                // sets it to 2 and stops.
                do {
                    needRetry = false
                    var response: Response? = null
                    try {
                        val request = Request.Builder().url(dispatchUrl).get()
                        response = httpClient.newCall(request.build()).execute()
                        val resultCode = response.code()
                        Logg.debug("File $fileName Dispatch ResultCode:$resultCode")
                        // Any non-200 code is reported as dispatch info state 2 before the code is
                        // examined further.
                        if (resultCode != 200) {
                            setDispatchInfo(proxyProcessor, 2, (System.currentTimeMillis() - startTime).toInt())
                        }

                        when (resultCode) {
                            // Only 200 responses are parsed; parseDispatchResponse replaces
                            // dispatchBean and the quality center.
                            200 -> parseDispatchResponse(proxyProcessor, startTime, response, fileName, sourceUrl!!)
                            403 -> {
                                // On 403 the source is renewed and fetched once inside
                                // renewAndFetch; the loop retries only if that still left no bean.
                                renewAndFetch(proxyProcessor, startTime, this.originalUrl, fileName, sourceUrl!!)
                                if (dispatchBean == null) needRetry = true
                            }
                            else -> {}
                        }
                    } catch (e: IOException) {
                        // Network errors always trigger a retry; the failure is written to the
                        // database only when the processor is a ProxyDownloadParams.
                        needRetry = true
                        if (proxyProcessor is ProxyDownloadParams) {
                            VideoCacheDBHelper.updateDispatchState(
                                context,
                                fileName,
                                dispatchState,
                                "dispatch IOException.(" + (if (e is SocketTimeoutException) "SocketTimeout" else e.message) + ")"
                            )
                        }
                    } finally {
                        try {
                            // Closing is attempted even when parsing threw, and close errors are
                            // swallowed so they never mask the result.
                            response?.close()
                        } catch (ignored: Throwable) {
                        }
                    }
                    if (needRetry) {
                        retryTime++
                    }
                } while (needRetry && retryTime < 2)
                // Uses the dispatchUrl field rather than the local copy, so a URL renewed during
                // the loop is the one given to the strategy; a bitrate mismatch throws here and
                // aborts the dispatch.
                getDispatchUrl()?.let { verifyBitrate(it, proxyProcessor, bitrateFileBean) }
            }

            dispatchBean?.run {
                // Picks which url prefix the play URL will use from the quality center; -1 without
                // one.
                this@ChaosDispatcher.urlPrefixIndex = qualityCenter?.getUrlPrefixIndex(dispatchResult) ?: -1
                dispatchResult.setUrl(getPlayUrl(this, dispatchResult, shouldRedispatch, proxyProcessor, dispatchState))
                return dispatchResult
            }
        }
        // Reached when no dispatch URL exists or no bean could be obtained; the raw source becomes
        // the last download URL with state 3.
        VideoCacheDBHelper.setLastDownloadUrl(context, UrlDownloadEntity(fileName, sourceUrl!!))
        VideoCacheDBHelper.updateDispatchState(context, fileName, 3, null)
        return DispatchResult(sourceUrl)
    }

    /**
     * Clears the file bean first so only buildUrlFromPrefix can set it. Without a stored last URL
     * the URL is built fresh from prefixes and files; otherwise the previous URL is either swapped
     * for the bean's source (replaceSourceUrl) or rebuilt with a possibly different host
     * (resolvePlayUrl).
     */
    @Throws(BitrateNotFoundException::class)
    private fun getPlayUrl(
        dispatchBean: DispatchBean,
        dispatchResult: DispatchResult,
        shouldRedispatch: Boolean,
        proxyProcessor: IProxyProcessor?,
        dispatchState: Int
    ): String {

        val fileName = UrlUtils.getFileName(sourceUrl!!)
        val lastUrl = VideoCacheDBHelper.getUrlDownload(context, fileName)
        var playUrl: String
        dispatchResult.setFileBean(null)
        Logg.debug("FileName:$fileName getPlayUrl lastUrl:$lastUrl ,urlPrefixIndex:$urlPrefixIndex")

        if (lastUrl.isNullOrEmpty()) {
            return buildUrlFromPrefix(dispatchBean, shouldRedispatch, fileName, proxyProcessor, dispatchResult)
        } else {
            val urlKey = UrlUtils.getFileName(lastUrl)
            // The last URL is treated as the source itself only when no prefix was chosen and both
            // URLs match once their suffixes are trimmed.
            if ((urlPrefixIndex == -1) &&
                UrlUtils.trimSuffix(lastUrl) == UrlUtils.trimSuffix(sourceUrl!!)
            ) {
                return replaceSourceUrl(fileName, lastUrl, urlKey)
            }
            playUrl = resolvePlayUrl(lastUrl, urlKey, fileName)

            if (playUrl.isNotEmpty() && !QingCDNProxy.isEnabled() && playUrl.contains("qcdn.media.example")) {
                val hostLast = Uri.parse(playUrl).host!!
                val hostSource = Uri.parse(sourceUrl).host!!
                playUrl = playUrl.replace(hostLast, hostSource)
            }
        }
        return playUrl
    }

    @Throws(BitrateNotFoundException::class)
    private fun resolvePlayUrl(lastUrl: String, urlKey: String, fileName: String): String {
        var playUrl: String
        var type: String

        val fileNameIndex = lastUrl.indexOf(urlKey)
        //file 前面的 请求Host
        val lastHost = lastUrl.substring(0, fileNameIndex)
        val before = lastHost.replace("http://", "")
            .replace("https://", "")
            .split("/")[0]

        // 理论应该是 Host+filename
        var lastFileName = lastUrl.replace(lastHost, "")
        var isChangeHost = true
        var fileExists = false

        Logg.debug(
            "last url host is $before , last file name:$lastFileName"
        )
        //转换绝对url
        dispatchBean?.urls?.let {
            if (it.isNotEmpty()) {
                for (urlBean in it) {
                    if (urlBean.url != null && UrlUtils.getFileName(urlBean.url!!) == urlKey) {
                        lastFileName =
                            urlBean.url!!.replace(urlBean.url_prefix!!, "")
                                .replace("/", "")
                        fileExists = true
                    }
                    if (urlBean.url_prefix != null && urlBean.url_prefix!!
                            .contains(before)
                    ) {
                        isChangeHost = false
                    }
                }
            }
        }

        // urls中找不到时，按文件名在files中查找
        if (!fileExists) {
            dispatchBean?.files?.let {
                if (it.isNotEmpty()) {
                    for (fileBean in it) {
                        if (fileBean.filename == null) continue
                        val originFileName =
                            UrlUtils.trimSuffix(fileBean.filename!!.trim())
                        val lastFileNameTrim = UrlUtils.trimSuffix(urlKey.trim())
                        if (originFileName == lastFileNameTrim) {
                            lastFileName = fileBean.filename!!
                            fileExists = true
                            break
                        }
                    }
                }
            }
        }
        Logg.debug(
            "fileExists?$fileExists , needChangeHost?$isChangeHost , newFileName:$lastFileName"
        )

        if (!fileExists) {
            Logg.warn("fileExists is not found. throw BitrateNotFoundException ")
            throw BitrateNotFoundException("file is not exists")
        }

        // Without a chosen prefix the host comes from the source URL's part before its file name;
        // a differing old host means the new URL is stored as last download URL.
        if (urlPrefixIndex < 0) {
            val originSourceUrlFakeHost =
                sourceUrl!!.substring(0, sourceUrl!!.indexOf(UrlUtils.getFileName(sourceUrl!!)))
            if (lastHost == originSourceUrlFakeHost) {
                playUrl = "$lastHost$lastFileName"
                type = "#another1:"
            } else {
                playUrl = "$originSourceUrlFakeHost$lastFileName"
                VideoCacheDBHelper.setLastDownloadUrl(
                    context,
                    UrlDownloadEntity(fileName, playUrl)
                )
                type = "#another2:"
            }
        } else {
            // 从urlPrefixIndex起取第一个可用的前缀，找不到则为null
            var extrauHost: String? = null
            dispatchBean?.urls?.let { urlBeans ->
                if (urlBeans.isNotEmpty()) {
                    for (i in urlBeans.indices) {
                        if (i >= urlPrefixIndex) {
                            val urlPrefix = urlBeans[i].url_prefix
                            val isQingCDN = urlPrefix?.contains("qcdn.media.example")
                                ?: false && !QingCDNProxy.isEnabled()
                            if (!isQingCDN) {
                                extrauHost = urlPrefix
                                break
                            }
                        }
                    }
                }
            }

            // When no prefix qualifies, both branches yield the source host plus the file name;
            // they differ only in whether the new URL is persisted and in the log tag.
            if (extrauHost == null || urlPrefixIndex < 0) {
                val originSourceUrlHost = sourceUrl!!.substring(0, sourceUrl!!.indexOf(UrlUtils.getFileName(sourceUrl!!)))
                playUrl =
                    if (originSourceUrlHost == lastHost) {
                        type = "#another3:"
                        originSourceUrlHost + lastFileName
                    } else {
                        VideoCacheDBHelper.setLastDownloadUrl(
                            context,
                            UrlDownloadEntity(fileName, originSourceUrlHost + lastFileName)
                        )
                        type = "#another4:"
                        originSourceUrlHost + lastFileName
                    }
                Logg.debug("$type$playUrl")
                return playUrl
            }

            val isQingCDN =
                lastHost.contains("qcdn.media.example") && !QingCDNProxy.isEnabled()
            // Keeps the old host when it equals the chosen prefix; switches to the prefix and
            // persists it when the old host is a QingCDN host with the proxy off or no prefix
            // contained the old host; otherwise keeps the old host.
            when {
                extrauHost == lastHost -> {
                    playUrl = "$lastHost$lastFileName"
                    type = "#another5:"
                }
                isQingCDN || isChangeHost -> {
                    playUrl = "$extrauHost$lastFileName"
                    VideoCacheDBHelper.setLastDownloadUrl(
                        context,
                        UrlDownloadEntity(fileName, playUrl)
                    )
                    type = "#another6:"
                }
                else -> {
                    playUrl = "$lastHost$lastFileName"
                    type = "#another7:"
                }
            }
        }
        Logg.debug("$type$playUrl")

        return playUrl
    }

    /**
     * Builds a fresh URL as prefix plus the best file name. The prefix comes from
     * urls[urlPrefixIndex] when the index is in range, or from the source host when missing or on
     * redispatch. Without files it uses the url entry or the source, and without a usable file it
     * falls back to the url entry, then the source.
     */
    private fun buildUrlFromPrefix(
        dispatchBean: DispatchBean,
        shouldRedispatch: Boolean,
        fileName: String,
        proxyProcessor: IProxyProcessor?,
        dispatchResult: DispatchResult
    ): String {
        // 当urlPrefixIndex有效时，取该index对应url的前缀和url
        val urlPrefixIndex = this.urlPrefixIndex
        var urlPrefix: String? = null
        var urlFileName: String? = null
        var bestFileName: String? = null

        val urls = dispatchBean.urls
        if (urlPrefixIndex > -1 && urls != null && urls.isNotEmpty() && this.urlPrefixIndex < urls.size) {
            urlPrefix = urls[this.urlPrefixIndex].url_prefix
            urlFileName = urls[this.urlPrefixIndex].url
        }

        //url_prefix缺失或者需要重新dispatch时，需要重新构建
        if (urlPrefix == null || shouldRedispatch) {
            val host = Uri.parse(sourceUrl).host
            urlPrefix = "http://$host/"

            if (urlFileName != null && shouldRedispatch) {
                val key = UrlUtils.getFileName(urlFileName)
                val queryIndex = urlFileName.indexOf("?")
                urlFileName = if (queryIndex == -1) {
                    urlPrefix + key
                } else {
                    val query = urlFileName.substring(queryIndex)
                    urlPrefix + key + query
                }
            }
            VideoCacheDBHelper.appendDispatchErrorLog(
                context,
                fileName,
                "urlPrefixIndex=${this.urlPrefixIndex}"
            )
        }

        // 如果urlPrefix还是null，说明dispatch有问题，就请求原始url
        if (urlPrefix == null) {
            VideoCacheDBHelper.setLastDownloadUrl(
                context,
                UrlDownloadEntity(fileName, sourceUrl!!)
            )
            val reason =
                if (this.urlPrefixIndex == -1) 7 else 6
            VideoCacheDBHelper.updateDispatchState(
                context,
                fileName,
                reason,
                "can't find url prefix"
            )
            return sourceUrl!!
        }

        // 兼容没有files字段的情况
        if (dispatchBean.files == null) {
            if (urlFileName != null) {
                VideoCacheDBHelper.setLastDownloadUrl(
                    context,
                    UrlDownloadEntity(fileName, urlFileName)
                )
                return urlFileName
            } else {
                VideoCacheDBHelper.setLastDownloadUrl(
                    context,
                    UrlDownloadEntity(fileName, sourceUrl!!)
                )
                VideoCacheDBHelper.updateDispatchState(
                    context,
                    fileName,
                    3,
                    "can't find files or urls."
                )
                return sourceUrl!!
            }
        }

        // 获取优选文件
        var bestFileBean: FileBean? = null
        // The optimal file is accepted only with a non-empty name, and a 1080 resolution file only
        // when allow1080 is set.
        if (dispatchBean.optimalFile != null) {
            //开关打开时允许使用1080的文件
            if (ChaosCoreService.allow1080) {
                bestFileName = if (dispatchBean.optimalFile!!.filename != null && !dispatchBean.optimalFile!!.filename!!
                        .isEmpty()
                ) {
                    bestFileBean = dispatchBean.optimalFile
                    dispatchBean.optimalFile!!.filename
                } else null
            } else if (dispatchBean.optimalFile!!
                    .resolution != 1080
            ) {
                bestFileName = if (dispatchBean.optimalFile!!.filename != null && !dispatchBean.optimalFile!!.filename!!
                        .isEmpty()
                ) {
                    bestFileBean = dispatchBean.optimalFile
                    dispatchBean.optimalFile!!.filename
                } else null
            } else {
                bestFileName = null
            }
        }

        // 如果optimal没有文件，从files中选取可用的文件
        if (bestFileName == null) {
            val files = dispatchBean.files
            if (files != null && files.isNotEmpty()) {
                for (fb in files) {
                    if (ChaosCoreService.allow1080) {
                        if (fb.filename == null || fb.filename!!.isEmpty()) continue
                    } else {
                        if (fb.resolution == 1080) continue
                        if (fb.filename == null || fb.filename!!.isEmpty()) continue
                    }
                    bestFileName = fb.filename
                    bestFileBean = fb
                }
            }
        }

        // Set even when null, so callers can tell no specific file was picked.
        dispatchResult.setFileBean(bestFileBean)

        val newUrl: String
        if (bestFileName != null) {
            newUrl = urlPrefix + bestFileName
            VideoCacheDBHelper.setLastDownloadUrl(
                context,
                UrlDownloadEntity(fileName, newUrl)
            )
            Logg.debug("Dispatch Url Result: Use newUrl:$newUrl")
        } else {
            newUrl = urlFileName ?: sourceUrl!!
            VideoCacheDBHelper.setLastDownloadUrl(
                context,
                UrlDownloadEntity(fileName, newUrl)
            )
            // Falling back to the source records state 8 when no url entry existed and state 3
            // when the url entry itself equals the source.
            if (newUrl == sourceUrl) {
                if (urlFileName == null) {
                    VideoCacheDBHelper.updateDispatchState(
                        context,
                        fileName,
                        8,
                        "no back url"
                    )
                } else {
                    VideoCacheDBHelper.updateDispatchState(
                        context,
                        fileName,
                        3,
                        "only source cdn"
                    )
                }
            }
            Logg.debug("Dispatch Url Result: Use newUrl:$newUrl")
        }
        return newUrl
    }


    /**
     * Tries, in order, the bean's own source URL, then a url entry whose file name matches the
     * last URL's, then the last URL unchanged; the first two are persisted as the last download
     * URL.
     */
    private fun replaceSourceUrl(
        fileName: String,
        lastUrl: String,
        lastUrlFileName: String
    ): String {
        Logg.debug("Current Source Url:$sourceUrl , will replace to new Source Url:${dispatchBean?.sourceUrl}")
        dispatchBean?.sourceUrl?.let { newUrl ->
            VideoCacheDBHelper.setLastDownloadUrl(
                context,
                UrlDownloadEntity(fileName, newUrl)
            )
            Logg.debug("#1 Dispatch Url Result: newUrl:$newUrl")
            return newUrl
        }
        dispatchBean?.urls?.takeIf { urls -> urls.isNotEmpty() }?.let {
            for (urlBean in it) {
                if (urlBean.url != null && UrlUtils.getFileName(urlBean.url!!) == lastUrlFileName) {
                    val newUrl = urlBean.url!!
                    VideoCacheDBHelper.setLastDownloadUrl(
                        context,
                        UrlDownloadEntity(fileName, newUrl)
                    )
                    Logg.debug("#2 Dispatch Url Result: newUrl:$newUrl")
                    return newUrl
                }
            }
        }
        Logg.debug("#3 use last url $lastUrl")
        return lastUrl
    }

    /**
     * 通过源地址重新获取dispatch地址并请求dispatch
     */
    @Throws(BitrateNotFoundException::class)
    private fun useSourceUrlDispatch(
        proxyProcessor: IProxyProcessor?,
        dispatchResult: DispatchResult,
        dispatchState: Int
    ): DispatchResult {
        val fileName = UrlUtils.getFileName(sourceUrl!!)
        val dispatchUrl = renewDispatchUrl(
            proxyProcessor, 403, sourceUrl!!,
            findCallBack(sourceUrl), "by DispatchStateEntity.STATE_REDISPATCH_USE_SOURCE_URL"
        )
        // Timing starts after the renew callback, so reported cost excludes it.
        val startTime = System.currentTimeMillis()

        dispatchUrl?.let { url ->
            var needRetry: Boolean
            var retryTime = 0
            // Same two-attempt limit as requestDispatch: a 403 that still leaves no bean, or an
            // IOException, counts as one failed attempt.
            do {
                needRetry = false
                var response: Response? = null
                try {
                    val request = Request.Builder().url(url).get()
                    response = httpClient.newCall(request.build()).execute()
                    val resultCode = response.code()

                    if (resultCode != 200) {
                        setDispatchInfo(proxyProcessor, 2, (System.currentTimeMillis() - startTime).toInt())
                    }

                    when (resultCode) {
                        200 -> parseDispatchResponse(proxyProcessor, startTime, response, fileName, sourceUrl!!)
                        403 -> {
                            renewAndFetch(proxyProcessor, startTime, originalUrl, fileName, sourceUrl!!)
                            if (dispatchBean == null) needRetry = true
                        }
                        else -> {
                        }
                    }
                } catch (e: IOException) {
                    Logg.error("request dispatch http fail. ", e)
                    // Failures are written with state 4 whenever a processor exists, not only for
                    // ProxyDownloadParams.
                    needRetry = true
                    if (proxyProcessor != null) {
                        VideoCacheDBHelper.updateDispatchState(
                            context,
                            fileName,
                            4,
                            "403 refreshDispatch fail.(" + (if (e is SocketTimeoutException) "SocketTimeout" else e.message) + ")"
                        )
                    }
                } finally {
                    try {
                        response?.close()
                    } catch (ignored: Throwable) {
                    }
                }
                if (needRetry) retryTime++
            } while (needRetry && retryTime < 2)

            // Uses the bean from this or an earlier fetch; a null bean leaves the result's URL as
            // it was.
            dispatchBean?.let { result ->
                dispatchResult.setUrl(getPlayUrl(result, dispatchResult, true, proxyProcessor, dispatchState))
            }
        }

        return dispatchResult
    }

    /**
     * Renews the source through the callback for 403, adopts the new URL via updateSourceUrl and
     * fetches it once. Callback errors and IOExceptions are swallowed, and an empty renewal
     * returns without changes. fileName and sourceUrl are the caller's values from before the
     * renewal, so records stay keyed to the old file name.
     */
    private fun renewAndFetch(
        proxyProcessor: IProxyProcessor?,
        startTime: Long,
        originUrl: String,
        fileName: String,
        sourceUrl: String
    ) {
        var newSourceUrl: String? = null
        reportRedispatch(proxyProcessor)
        try {
            val callBack = findCallBack(sourceUrl)
            if (callBack != null) {
                val renewResponse = callBack.onRenew(
                    RenewRequest(CommonUtil.formatUrl(sourceUrl)),
                    403
                )
                newSourceUrl = renewResponse.getDispatchUrl()
            }
        } catch (ignored: Throwable) {
        }

        if (TextUtils.isEmpty(newSourceUrl)) {
            return
        }
        newSourceUrl?.let { updateSourceUrl(it) }

        newSourceUrl?.let { url ->
            var response: Response? = null
            try {
                val request = Request.Builder().url(url).get()
                response = httpClient.newCall(request.build()).execute()
                // Only a 200 is parsed; any other code leaves dispatchBean unchanged, which makes
                // the caller retry.
                if (response.code() == 200) {
                    parseDispatchResponse(
                        proxyProcessor, startTime, response, fileName, sourceUrl
                    )
                }
            } catch (ignored: IOException) {
            } finally {
                try {
                    response?.close()
                } catch (ignored: Throwable) {
                }
            }
        }
    }

    /**
     * The type check also rejects null, so redispatch is reported only to a real processor.
     */
    private fun reportRedispatch(proxyProcessor: IProxyProcessor?) {
        if (proxyProcessor is IProxyProcessor) {
            proxyProcessor.onRedispatch()
        }
    }

    /**
     * Returns the callback's new dispatch URL, or null when there is no callback or it answers
     * empty. A non-empty answer is adopted through updateSourceUrl, and a ProxyDownloadParams
     * processor records the given reason or "renewDispatchUrl fail".
     */
    private fun renewDispatchUrl(
        proxyProcessor: IProxyProcessor?,
        code: Int,
        sourceUrl: String,
        back: DispatchCallBack?,
        reason: String?
    ): String? {
        var dispatchUrl: String? = null
        dispatchUrl = performRenewRequest(code, sourceUrl, back)
        if (!TextUtils.isEmpty(dispatchUrl)) {
            if (proxyProcessor is ProxyDownloadParams) {
                proxyProcessor.setRedispatchReason(reason)
            }
            updateSourceUrl(dispatchUrl!!)
        } else {
            if (proxyProcessor is ProxyDownloadParams) {
                proxyProcessor.setRedispatchReason("renewDispatchUrl fail")
            }
        }
        return dispatchUrl
    }

    /**
     * With no quality center every download passes; otherwise the center judges the current URL by
     * download index and bytes read.
     */
    override fun verifyQuality(
        dispatchResult: DispatchResult,
        downloadIndex: Int,
        readLength: Long
    ): Boolean {
        qualityCenter?.let {
            if (!it.verifyQuality(dispatchResult.getUrl(), downloadIndex, readLength)) {
                return false
            }
        }
        return true
    }

    /**
     * Returns -1 when either the result or the quality center is missing.
     */
    override fun queryQualityIndex(dispatchResult: DispatchResult?, downloadIndex: Int): Int {
        return dispatchResult?.let { result ->
            qualityCenter?.queryQualityIndex(result.getUrl(), downloadIndex)
        } ?: -1
    }

    /**
     * Reloads the bean from the stored dispatch result without clearing it first; if nothing is
     * stored or parsing fails, the bean in memory stays as it was. Dispatch state and the quality
     * center are untouched.
     */
    override fun invalidateCache() {
        sourceUrl?.let { source ->
            val fileName = UrlUtils.getFileName(source)
            VideoCacheDBHelper.getDispatchResult(context, fileName)?.let { result ->
                result.json?.let { json ->
                    try {
                        dispatchBean = DispatchBean.parse(JSONObject(json), sourceUrl!!)
                    } catch (e: Throwable) {
                        if (Logg.isDebugEnabled()) Logg.error("DispatchBean.parse fail.", e)
                    } finally {
                        Logg.info("invalidDispatchCache -> $dispatchBean ")
                    }
                }
            }
        }
    }

    /**
     * A missing processor is only logged; the call is skipped.
     */
    private fun setDispatchInfo(proxyProcessor: IProxyProcessor?, state: Int, cost: Int) {
        if (proxyProcessor == null) {
            Logg.warn("setDispatchInfo $state fail.proxyProcessor is null.")
        }
        proxyProcessor?.setDispatchInfo(state, cost)
    }

    /**
     * Parses a 200 body into dispatchBean, using the JSON object's first key as the dispatch
     * source URL; an object with no keys changes nothing. IOExceptions from reading the body
     * escape to the caller's retry handling, while any parse or database error records state 3 and
     * reports dispatch info 2.
     */
    @Throws(IOException::class)
    private fun parseDispatchResponse(
        proxyProcessor: IProxyProcessor?,
        startTime: Long,
        response: Response,
        fileName: String,
        sourceUrl: String
    ) {
        val dispatchJson = response.body()?.string()
        if (dispatchJson != null) {
            try {
                setDispatchInfo(proxyProcessor, 1, (System.currentTimeMillis() - startTime).toInt())
                val jsonObject = JSONObject(dispatchJson)
                val keys = jsonObject.keys()
                if (keys.hasNext()) {
                    val dispatchSourceUrl = keys.next()
                    this.dispatchBean = DispatchBean.parse(dispatchJson, dispatchSourceUrl)
                    this.dispatchBean?.let {
                        VideoCacheDBHelper.saveDispatchRawResult(
                            context,
                            DispatchResultRawEntity(
                                fileName,
                                GsonFactory.getGson().toJson(it)
                            )
                        )
                    }
                    // The old result is deleted before the new one is saved, and the state reset
                    // to 2, so later calls read the fresh bean.
                    VideoCacheDBHelper.deleteDispatchResult(context, fileName)
                    VideoCacheDBHelper.updateDispatchState(
                        context,
                        fileName,
                        2,
                        ""
                    )
                    // Saved with dispatchFrom 2 and -1 as the third constructor argument, after
                    // QingCDNProxy is told about the new bean for this source.
                    dispatchBean?.let { bean ->
                        QingCDNProxy.updateDispatch(sourceUrl, bean)
                        VideoCacheDBHelper.saveDispatchResult(
                            context,
                            DispatchResultEntity(
                                fileName,
                                GsonFactory.getGson().toJson(bean),
                                -1
                            ).apply {
                                dispatchFrom = 2
                            })
                    }
                    dispatchBean?.urls?.let { urls ->
                        if (urls.isNotEmpty()) {
                            // A new center replaces the old one but inherits its quality index,
                            // starting at 0 when there was none.
                            val index = qualityCenter?.getQualityIndex() ?: 0
                            qualityCenter = DispatchQualityCenter(urls)
                            qualityCenter?.setQualityIndex(index)
                        }
                    }
                }
            } catch (e: Throwable) {
                VideoCacheDBHelper.updateDispatchState(
                    context,
                    fileName,
                    3,
                    "Dispatch Response error(${e.message})"
                )
                setDispatchInfo(proxyProcessor, 2, (System.currentTimeMillis() - startTime).toInt())
            }
        }
    }

    /**
     * Bitrate 0 skips all checks; -1 lets the strategy choose the optimal file from network,
     * device and URL parameters; any other value must match a file's codec and bitrate exactly,
     * and a null codec never matches. A miss clears dispatchBean, reports the bitrate and throws.
     */
    @Throws(DispatchFailedException::class, BitrateNotFoundException::class)
    private fun verifyBitrate(
        renewDispatchUrl: String,
        proxyProcessor: IProxyProcessor?,
        bitrateFileBean: FileBean
    ) {
        if (bitrateFileBean.bitrate == 0) return

        dispatchBean?.let { bean ->
            val strategy = StrategyFactory.getStrategy()
            val strategySupport = StrategyFactory.getStrategySupport()
            val files = bean.files

            // 未指定码率时由策略自动选择优选文件
            if (bitrateFileBean.bitrate == -1) {
                bean.optimalFile = strategy.selectOptimalFile(
                    strategySupport.getNetworkParam(),
                    strategySupport.getDeviceParam(),
                    strategySupport.getUrlParam(renewDispatchUrl),
                    files
                )
            } else {
                var bitrateExist = false
                if (files != null && files.isNotEmpty()) {
                    bitrateExist = files.any {
                        bitrateFileBean.codec != null &&
                                bitrateFileBean.codec == it.codec &&
                                bitrateFileBean.bitrate == it.bitrate
                    }
                }

                if (!bitrateExist) {
                    Logg.warn("filterUrlBeans but file is not found. throw BitrateNotFoundException and currentDispatchData = null.")
                    proxyProcessor?.setBitrateNotFound(bitrateFileBean.bitrate.toString())
                    this.dispatchBean = null
                    throw BitrateNotFoundException(bitrateFileBean.filename)
                }
            }

            // 结果回传
            bean.optimalFile?.let { bestFile ->
                proxyProcessor?.setOptimalFile(bestFile.codec, bestFile.bitrate.toString())
            }
        }
    }

    private fun updateSourceUrl(url: String) {
        val uri: Uri = Uri.parse(url)
        val source = uri.getQueryParameter("url")
        if (source != null) {
            dispatchUrl = url
        }

        this.sourceUrl = source?.replace("https", "http") ?: url.replace("https", "http")
        Logg.debug("DispatchUrl:$dispatchUrl , source:$sourceUrl")
    }

    /**
     * Throws ProxyCacheException for an empty source. Inside the lock, stored state 0 with network
     * and state 2 go to requestDispatch; state 0 offline returns the last URL or records state 5
     * and returns the source; state 4 goes to useSourceUrlDispatch; state 3 returns the initial
     * result; every other state sets and persists the source URL.
     */
    @Throws(DispatchFailedException::class)
    override fun dispatch(
        provider: IHttpProvider,
        proxyProcessor: IProxyProcessor?,
        bitrateBean: FileBean,
        fileCache: FileCache?
    ): DispatchResult {
        if (TextUtils.isEmpty(sourceUrl)) {
            throw ProxyCacheException("dispatch fail. source url is null")
        }

        val fileName = UrlUtils.getFileName(sourceUrl!!)
        // Assigned before taking the lock.
        this.fileCache = fileCache

        synchronized(this) {
            // A positive requested bitrate starts the result with no URL, so only a successful
            // dispatch can supply one; otherwise the source URL is the default.
            val dispatchResult = DispatchResult(if (bitrateBean.bitrate > 0) null else sourceUrl)
            val state = VideoCacheDBHelper.getDispatchState(context, fileName)
            val lastUrl = VideoCacheDBHelper.getUrlDownload(context, fileName)
            if (VideoCacheDBHelper.hasDispatchResult(context, fileName)) {
                // Reports state 3 with zero cost whenever a stored result exists, whatever branch
                // follows.
                setDispatchInfo(proxyProcessor, 3, 0)
            }
            if (state == 0) {
                if (provider.isNetworkAvailable()) { //有网的情况下重新走dispatch接口
                    return requestDispatch(proxyProcessor, bitrateBean, dispatchResult, state)
                } else {  //没网但是有缓存链接的情况下使用已下载的地址
                    if (lastUrl != null) {
                        return DispatchResult(lastUrl)
                    }
                    VideoCacheDBHelper.setLastDownloadUrl(
                        context,
                        UrlDownloadEntity(fileName, sourceUrl!!)
                    )
                    VideoCacheDBHelper.updateDispatchState(
                        context,
                        fileName,
                        5,
                        "no network"
                    )
                    return DispatchResult(sourceUrl)
                }
            } else if (state == 2) {
                // State 2 dispatches without checking network availability.
                return requestDispatch(proxyProcessor, bitrateBean, dispatchResult, state)
            } else if (state == 4) {
                return useSourceUrlDispatch(proxyProcessor, dispatchResult, state)
            } else if (state != 3) {
                dispatchResult.setUrl(this.sourceUrl)
                VideoCacheDBHelper.setLastDownloadUrl(
                    context,
                    UrlDownloadEntity(fileName, sourceUrl!!)
                )
            }
            return dispatchResult
        }
    }

    companion object {

        /**
         * Looks up the callback registered for this source in the service config; a null source
         * gives null.
         */
        @JvmStatic
        fun findCallBack(sourceUrl: String?): DispatchCallBack? {
            return if (sourceUrl != null) {
                ChaosCoreService.getConfig().getDispatchCallBack(sourceUrl)
            } else null
        }

        /**
         * Returns null and logs when there is no callback; exceptions thrown by onRenew propagate
         * to the caller, unlike in renewAndFetch where they are swallowed.
         */
        @JvmStatic
        fun performRenewRequest(code: Int, sourceUrl: String, back: DispatchCallBack?): String? {
            if (back == null) {
                if (Logg.isDebugEnabled()) Logg.warn("--------- performRenewRequest fail.dispatchCallBack is null.")
                return null
            }
            val renewResponse = back.onRenew(
                RenewRequest(CommonUtil.formatUrl(sourceUrl)),
                code
            )
            return renewResponse.getDispatchUrl()
        }
    }

}
