/*
 * Downloads a remote video over HTTP for a local caching proxy. It picks the actual download URL
 * through an optional dispatcher and reports status, timing and errors to a per-URL processor.
 * open() either takes a pre-opened connection from the reuse manager or calls openConnection().
 * That method loops: it resolves the dispatch URL, rewrites or drops the proxy-cdn.example route,
 * applies Range and timeout headers, follows redirects, and checks length and content type before
 * returning a connection. read() then pulls bytes through a buffered stream and checks the
 * dispatcher's minimum speed. Length and MIME live in a VideoInfoEntity persisted to the cache
 * database, and every failure goes through handleReadError(), which reports to the dispatcher and
 * may renew it on 403.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.danikula.videocache.file.FileCache;
import com.danikula.videocache.lib3.FastDnsABTest;
import com.danikula.videocache.lib3.GsonFactory;
import com.danikula.videocache.lib3.Lib3HttpClient;
import com.danikula.videocache.lib3.UrlUtils;
import com.danikula.videocache.lib3.db.DispatchResultEntity;
import com.danikula.videocache.lib3.db.UrlDownloadEntity;
import com.danikula.videocache.lib3.db.VideoCacheDBHelper;
import com.danikula.videocache.lib3.db.VideoInfoEntity;
import com.renvozo.chaos.ChaosCoreService;
import com.renvozo.chaos.dispatcher.DispatchResult;
import com.renvozo.chaos.dispatcher.IDispatcher;
import com.renvozo.chaos.dispatcher.bean.DispatchBean;
import com.renvozo.chaos.dispatcher.bean.FileBean;
import com.renvozo.chaos.dispatcher.bean.UrlBean;
import com.renvozo.chaos.dispatcher.qingcdn.QingCDNProxy;
import com.renvozo.chaos.dispatcher.strategy.StrategyFactory;
import com.renvozo.chaos.http.AndroidOKHttpConnection;
import com.renvozo.chaos.http.HttpConnectDetail;
import com.renvozo.chaos.http.HttpConnection;
import com.renvozo.chaos.http.IHttpProvider;
import com.renvozo.chaos.http.PlayLogUtils;
import com.renvozo.chaos.reporter.params.IProxyProcessor;
import com.renvozo.chaos.reporter.params.ProxyDownloadParams;
import com.renvozo.chaos.utils.Logg;
import com.renvozo.chaos.utils.NetUtil;
import com.renvozo.common.db.PlayingUrlCache;
import com.renvozo.library.dns.FastDns;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Headers;

public class HttpUrlSource implements Source {
    /**
     * Loaded from the database by cache name or created in the constructor. The copy constructor
     * shares this same instance, so length, MIME and header URL learned through one source are
     * seen by all its copies.
     */
    private final VideoInfoEntity videoInfo;
    private IHttpProvider httpProvider;
    /**
     * The connection that read() consumes, set only by open() and disconnected by close().
     * openConnection() returns its connection instead of storing it, so connections made by
     * fetchContentInfo() never land here.
     */
    private HttpConnection connection;
    /**
     * Set by open() as an 8192-byte buffered wrapper around the connection's stream. read() throws
     * while it is null, so open() must come first.
     */
    private InputStream inputStream;
    private ProxyClientProperty clientProperty;
    /**
     * Result of the latest dispatch. It supplies override timeouts, the minimum read speed and the
     * target for error reports. close() and fetchContentInfo() reset it to null, after which
     * handleReadError() can no longer report to the dispatcher.
     */
    private DispatchResult dispatchResult;

    /**
     * Normalized by UrlUtils.formatUrl in the constructor. Its cache name keys every database
     * record used here, and its host is the fallback host when the proxy route is removed.
     */
    private String sourceUrl;


    /**
     * Holds a connection left open by fetchContentInfo(length, true), so a later open() at a
     * matching offset can read from it without a new request.
     */
    private ConnectionReuseManager reuseManager;
    private Context context;
    /**
     * Counts 403 responses on this instance, but only when the source URL has no parsable host.
     * The sixth such 403 becomes DispatchFailedException instead of HttpForbiddenException.
     */
    private int forbiddenRetryCount = 0;

    /**
     * The cache file's current size is reported as already downloaded, and the cache is handed to
     * the dispatcher. The copy constructor leaves it null until setFileCache() is called.
     */
    private FileCache fileCache;

    /**
     * The rest URL keeps the raw url, while sourceUrl is the formatted one. A new entity starts
     * with length 0 and a MIME guessed from the URL, so getContentLength() must still probe the
     * server for the real length.
     */
    public HttpUrlSource(Context context, String url, IHttpProvider provider, ProxyClientProperty clientProperty) throws ProxyCacheException {
        this.context = context;
        this.httpProvider = Preconditions.checkNotNull(provider);
        this.sourceUrl = UrlUtils.formatUrl(url);
        this.clientProperty = clientProperty;
        boolean isRest = clientProperty.isRest();
        if (isRest) {
            clientProperty.setRestUrl(url);
        }
        reuseManager = new ConnectionReuseManager();

        VideoInfoEntity dbEntity = VideoCacheDBHelper.getVideoInfo(context, UrlUtils.getCacheName(sourceUrl));
        if (dbEntity != null) {
            videoInfo = dbEntity;
        } else {
            videoInfo = new VideoInfoEntity(UrlUtils.getCacheName(sourceUrl), 0, ProxyCacheUtils.getSupposablyMime(sourceUrl), sourceUrl, url);
            // Records whether the entity was first created for a rest request (2) or a plain one
            // (1). Entities loaded from the database keep their stored value.
            videoInfo.setDispatchUrlExistsBefore(isRest ? 2 : 1);
        }
    }

    /**
     * Shares videoInfo, provider, fileBean, client property, context and reuse manager with the
     * original. Connection, stream, dispatch result, processor, file cache and the 403 counter all
     * start empty.
     */
    public HttpUrlSource(HttpUrlSource source) {
        this.videoInfo = source.videoInfo;
        this.httpProvider = source.httpProvider;
        this.fileBean = source.fileBean;
        this.clientProperty = source.getClientProperty();
        this.reuseManager = source.getReuseManager();
        this.context = source.context;
        this.sourceUrl = source.getSourceUrl();
    }

    /**
     * Resolved lazily by getProcessor(). Code that reads this field directly reports nothing until
     * getProcessor() has run once; resolveDispatchUrl() calls it at the start of every
     * openConnection() pass.
     */
    private IProxyProcessor processor;

    /**
     * 同步dispatchResult中获取的码率信息，比如码率和编码格式
     */
    private void syncFileBean() {
        // Requires fileBean to be set through setFileBean(). Only a bitrate of -1 counts as
        // unknown, and the copy is skipped unless the dispatched bean has both a filename and a
        // codec.
        if (fileBean.getBitrate() == -1) {
            if (dispatchResult != null) {
                FileBean copyFileBean = dispatchResult.getFileBean();
                if (copyFileBean != null && copyFileBean.getFilename() != null && copyFileBean.getCodec() != null) {
                    fileBean.copyForm(copyFileBean);
                }
            }
        }
    }

    /**
     * Returns the error instead of throwing it, so openConnection() can handle it through its
     * common requestError path. Null means either the check passed or the URL path does not end in
     * .mp4.
     */
    private ContentTypeException checkContentType(String url, HttpConnection connection) {
        Uri uri = Uri.parse(url);
        if (uri != null && uri.getPath() != null && uri.getPath().endsWith(".mp4")) { //只检查mp4结尾的url
            String contentType = connection.getContentType();
            // A null or empty Content-Type counts as not video. For an .mp4 URL,
            // "application/octet-stream" fails the check and "video/mp4" passes.
            boolean isVideo = !TextUtils.isEmpty(contentType) && contentType.contains("video");
            if (!isVideo) {
                if (processor instanceof ProxyDownloadParams) {
                    ((ProxyDownloadParams) processor).onContentTypeError(url, contentType);
                }
                connection.disconnect();
                return new ContentTypeException(String.format("Response file is not video! contentType: [%s] for url: [%s]", contentType, url), contentType);
            }
        }

        return null;
    }

    /**
     * Takes the total after the slash in a Content-Range value, so "bytes 0-99/52428800" gives
     * 52428800. A missing slash, a slash at index 0, a "*" total or a total beyond int range all
     * yield -1.
     */
    private int parseContentRangeLength(String contentRange) {
        int contentLength = -1;
        try {
            if (!TextUtils.isEmpty(contentRange)) {
                int startIndex = contentRange.indexOf('/');
                if (startIndex > 0) {
                    String totalSize = contentRange.substring(startIndex + 1);
                    contentLength = Integer.parseInt(totalSize);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentLength;
    }

    private int getConnectTimeout() {
        // The strategy is asked with (false, 0), and any answer of zero or below falls back to
        // 3000.
        int connectTimeout = (int) StrategyFactory.getStrategy().getConnectTimeout(false, 0);
        if (Logg.isEnabled()) {
            Logg.debug("getDefaultConnectTimeOut ConnectTimeout " + connectTimeout);
        }
        return connectTimeout > 0 ? connectTimeout : 3000;
    }

    /**
     * Same rule as the connect timeout, with 5000 as the fallback. A positive dispatch result
     * value still overrides either one in applyRequestHeaders().
     */
    private int getReadTimeout() {
        int readTimeout = (int) StrategyFactory.getStrategy().getReadTimeout(false, 0);
        return readTimeout > 0 ? readTimeout : 5000;
    }

    private FileCache getFileCache() {
        return fileCache;
    }

    /**
     * Without a dispatcher, the formatted source URL is used unchanged. With one, every call
     * dispatches anew and overwrites dispatchResult, so each re-dispatch pass in openConnection()
     * works on the newest result.
     */
    private String resolveDispatchUrl() throws DispatchFailedException {
        String targetUrl = sourceUrl;
        IDispatcher dispatcher = clientProperty.getDispatcher();
        IProxyProcessor proxyParams = getProcessor();
        if (dispatcher != null) {
            DispatchResult result = dispatcher.dispatch(httpProvider, proxyParams, fileBean, getFileCache());
            dispatchResult = result;
            targetUrl = result.getUrl();
            Logg.debug("getUrlByDispatch() url=" + targetUrl);
            if (targetUrl == null) {
                Logg.warn("getUrlByDispatch url is null.");
                throw new DispatchClearException("url is null , dispatch failed");
            }
        } else {
            Logg.warn("getUrlByDispatch dispatcher is null.");
        }
        return targetUrl;

    }

    private void applyRequestHeaders(HttpConnection connection, int offset, int length, int connectTimeout, boolean reuseAble) {
        // Offset 0 with length 1 is the head probe and sends no Range header. With offset 100 and
        // length 50, a known total of 1000 gives "bytes=100-150", and a known total of 120 gives
        // "bytes=100-" because 150 is not below 120. An unknown total gives "bytes=100-150", and a
        // length of 0 or less gives "bytes=100-".
        if (offset != 0 || length != 1) {
            String range = "bytes=" + offset + "-";
            if (length > 0) {
                if (videoInfo.getLength() > 0) {//指定了长度进行比较
                    range = range + ((offset + length) < videoInfo.getLength() ? (offset + length) : "");
                } else {
                    range = range + (offset + length);
                }
            }
            connection.setHeader("Range", range);
        }
        if (clientProperty.getHeaders() != null) {
            connection.addHeaders(clientProperty.getHeaders());
        }
        // Positive timeouts from the dispatch result replace both the strategy read timeout and
        // the caller's connect timeout.
        int readTimeout = getReadTimeout();
        if (dispatchResult != null && dispatchResult.getReadTimeout() > 0) {
            readTimeout = dispatchResult.getReadTimeout();
        }
        if (readTimeout > 0) {
            connection.setReadTimeout(readTimeout);
        }
        int connectT = connectTimeout;
        if (dispatchResult != null && dispatchResult.getConnectTimeout() > 0) {
            connectT = dispatchResult.getConnectTimeout();
        }
        if (connectT > 0) {
            connection.setConnectTimeout(connectT);
        }

    }

    /**
     * Returns a connection whose status is 200 or 206; any other outcome disconnects and throws.
     * The loop repeats only through a continue with needReDispatch set, because continue in a
     * do-while jumps to the condition check, which ends the loop once the flag is false.
     */
    private HttpConnection openConnection(int offset, int length, int connectTimeout) throws ProxyCacheException, IOException {
        HttpConnection connection = null;
        // Size of the cache file already on disk, used only for reporting. It stays 0 when there
        // is no cache or no file.
        long oldFileLength = 0;
        File cacheFile;
        if (fileCache != null && (cacheFile = fileCache.getFile()) != null && cacheFile.exists()) {
            oldFileLength = cacheFile.length();
        }
        String cacheName = UrlUtils.getCacheName(sourceUrl);
        if (Logg.isEnabled()) {
            Logg.debug("openConnection already download file size = " + oldFileLength);
        }
        // Offset 0 with length 1 is the probe that getContentLength() and getMime() make. It is
        // passed to connection.open and also suppresses the Range header.
        boolean isHeadReq = offset == 0 && length == 1;
        boolean needReDispatch = false;
        int statusCode = 0;
        // Errors are stored rather than thrown so that, at the end of the pass, the connection can
        // be disconnected before the error is rethrown.
        Throwable requestError = null;//记录请求的网络错误，在下面保证 connection close。
        do {
            needReDispatch = false;
            // A dispatch runs on every pass, so a pass that follows removeQingHost() works on the
            // rewritten record after the dispatcher cache was cleared.
            String url = resolveDispatchUrl();
            syncFileBean();
            Logg.debug("will open a new connection:" + url);
            long openStartTime = System.currentTimeMillis();
            String sourceFileName = UrlUtils.getCacheName(sourceUrl);
            String newHost = null, oldHost = null;
            try {
                newHost = new URI(url).getHost();
                oldHost = new URI(sourceUrl).getHost();

                // When QingCDNProxy is enabled and supports the dispatched host, the URL is
                // transformed. An unchanged result means the transform failed, so the proxy
                // entries are rewritten away and the pass restarts.
                if (!TextUtils.isEmpty(newHost) && !TextUtils.isEmpty(oldHost) &&
                        QingCDNProxy.isEnabled() && QingCDNProxy.isSupportHost(newHost)) {
                    String replacedUrl = QingCDNProxy.transformUrl(url, (int) Lib3HttpClient.getTimeout());
                    if (url.equals(replacedUrl)) {//transform fail.
                        if (dispatchResult != null && processor instanceof ProxyDownloadParams) {
                            processor.addErrorMessage(offset, "QingCDN transform url fail");
                        }
                        VideoCacheDBHelper.appendDispatchErrorLog(context, sourceFileName, "{QingCDN transform fail}");
                        removeQingHost(sourceFileName, oldHost);
                        needReDispatch = true;
                        continue;//这个do()开始重新检测重定向和openConnection。
                    } else {
                        url = replacedUrl;//transform ok.
                    }
                } else if (newHost != null && newHost.equals("proxy-cdn.example")
                        || (!TextUtils.isEmpty(url) && url.contains("proxy-cdn.example"))) {//qingcdn is invalid.
                    if (dispatchResult != null && processor instanceof ProxyDownloadParams) {
                        processor.addErrorMessage(offset, "QingCDN isn't enable.");
                    }
                    VideoCacheDBHelper.appendDispatchErrorLog(context, sourceFileName, "{QingCDN isn't enable}");
                    removeQingHost(sourceFileName, oldHost);
                    needReDispatch = true;
                    continue;//这个do()开始重新检测重定向和openConnection。
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            connection = httpProvider.createConnection();
            // With preload by bitrate, the caller's length is replaced, so both the Range end and
            // the logged size come from calculatePreloadSize().
            if (clientProperty.isPreloadByBitrate()) {
                length = calculatePreloadSize();
            }
            try {
                connection.open(url, isHeadReq);
                applyRequestHeaders(connection, offset, length, connectTimeout, true);
                // Uses the URL after any redirects the connection followed by itself, so the later
                // checks, reports and cache records use the final address.
                url = connection.getUrl();
                statusCode = connection.getResponseCode();
                // On 206, the length stored in the database is compared with the Content-Range
                // total, and a mismatch means the same URL now serves different content. For
                // example, a stored 1000 against "bytes 0-99/2000" records SourceChangedException.
                if (statusCode == 206) {//计算之前缓存的文件大小是否正确
                    DispatchResultEntity entity = VideoCacheDBHelper.getDispatchResult(context, cacheName);
                    if (entity != null) {
                        if (processor instanceof ProxyDownloadParams) {
                            ((ProxyDownloadParams) processor).setDispatchFrom(entity.getDispatchFrom());
                        }
                    }
                    //判断VideoInfoEntity数据库信息
                    VideoInfoEntity baseVideoInfo = VideoCacheDBHelper.getVideoInfo(context, cacheName);
                    if (baseVideoInfo != null) {
                        if (processor instanceof ProxyDownloadParams) {
                            ((ProxyDownloadParams) processor).setCachedContentLength(baseVideoInfo.getLength());
                            ((ProxyDownloadParams) processor).setDispatchUrlExistsBefore(baseVideoInfo.getDispatchUrlExistsBefore());
                        }

                        long dbLength = baseVideoInfo.getLength();
                        if (Logg.isEnabled()) {
                            Logg.debug("requestUrl=" + url + ",baseVideoInfo.getLength(): " + dbLength);
                        }
                        if (dbLength > 0) {//指定了长度进行比较
                            // Only okhttp Headers objects are inspected; other header types skip
                            // the comparison entirely.
                            Object o = connection.getResponseHeaders();
                            if (o instanceof Headers) {
                                String newRange = (((Headers) o).get("Content-Range"));
                                if (Logg.isEnabled()) {
                                    Logg.debug("requestUrl=" + url + ",ContentRange:" + newRange);
                                }
                                //视频的长度和服务端返回的长度不一样，说明同一URL的内容变了
                                if (!TextUtils.isEmpty(newRange) && dbLength != parseContentRangeLength(newRange)) {
                                    requestError = new SourceChangedException("content length is different." +
                                            "Head request url is:" + baseVideoInfo.getHeaderUrl() +
                                            ",Current url is:" + "ContentRange:" + newRange);
                                }
                            }
                        }
                    } else {
                        if (Logg.isEnabled()) {
                            Logg.warn("requestUrl=" + url + ",baseVideoInfo is null.");
                        }
                    }

                } else if (statusCode == 416) {
                    // 416 means the requested range does not fit the resource, which is also
                    // treated as a changed source.
                    requestError = new SourceChangedException("416 error.");
                }
            } catch (IOException e) {
                Logg.error("openConnection IOException", e);
                // An I/O failure on the proxy route drops that route and dispatches again instead
                // of failing. The finally block below still runs before the loop condition is
                // checked.
                if ((newHost != null && newHost.equals("proxy-cdn.example")) ||
                        (!TextUtils.isEmpty(url) && url.contains("proxy-cdn.example"))) {//改用不使用QingCDN的URL重新请求。
                    VideoCacheDBHelper.appendDispatchErrorLog(context, sourceFileName, "{" + e.getMessage() + "}");//记录原因
                    removeQingHost(sourceFileName, oldHost);

                    if (!connection.isClosed()) {
                        connection.disconnect();
                    }
                    needReDispatch = true;
                    continue;
                }
                requestError = e;
            } finally {
                // Runs after success, failure or the continue above, so the on-disk size and the
                // manual redirect handling are never skipped.
                if (processor instanceof ProxyDownloadParams) {
                    ((ProxyDownloadParams) processor).setDownloadedFileSize(oldFileLength);
                }

                // A status of 0 means no status was read. For a failed request that did not use
                // the proxy route, the top cached DNS answer for the dispatched host is evicted
                // from FastDns.
                if ((statusCode == 0 || statusCode >= 400) && !TextUtils.isEmpty(newHost) && !url.contains("proxy-cdn.example")) {
                    Logg.debug("FastDNS deleteCacheTopOne " + newHost);
                    FastDns.getInstance().deleteCacheTopOne(newHost);
                }


                Object o = connection.getResponseHeaders();
                String rangeBytes = null;
                Headers headers = null;
                if (o instanceof Headers) {
                    headers = ((Headers) o);
                    rangeBytes = headers.get("Content-Range");
                }

                if (Logg.isEnabled()) {
                    Logg.debug("openConnection requestUrl=" + url + ",httpCode:" + statusCode + ",Range(offset:" + offset + ",size:" + length + ")" + ",sourceUrl=" + sourceUrl + ", requestError=" + requestError + ",ContentRange:" + rangeBytes);
                }
                // Redirects reported back are followed by hand for at most five rounds, each on a
                // new connection with the same Range and timeouts. The loop stops on 416, on 200
                // or 206, or when a 3xx has no headers, and an empty Location simply uses up a
                // round. If the rounds run out on a 3xx, the status check below turns it into an
                // HttpError.
                if (statusCode == 301 || statusCode == 302 || statusCode == 303) {
                    if (headers != null) {
                        long redirectStartTime = System.currentTimeMillis();
                        String location = headers.get("Location");
                        int c = 0;
                        do {
                            if (!TextUtils.isEmpty(location)) {
                                connection.disconnect();
                                connection = httpProvider.createConnection();
                                Logg.debug("302 -> will open a new connection:" + location);
                                connection.open(location, isHeadReq);
                                applyRequestHeaders(connection, offset, length, connectTimeout, false);
                                try {
                                    statusCode = connection.getResponseCode();
                                    Logg.debug("302 -> httpCode:" + statusCode);
                                } catch (Throwable e) {
                                    // 获取状态码失败时沿用上一次的状态码
                                }
                                boolean notSatisfiable = statusCode == 416;
                                if (notSatisfiable) {
                                    requestError = new SourceChangedException("416 error.");
                                }
                                url = connection.getUrl();
                                if (processor instanceof ProxyDownloadParams) {
                                    String requestedRange = "(" + offset + "-" + (offset + length) + ")";
                                    String contentLengthStr = connection.getHeader("Content-Length");
                                    int dataSize = contentLengthStr == null ? 0 : (int) Long.parseLong(contentLengthStr);
                                    // A zero status together with a socket timeout on the proxy
                                    // host is logged in the request record as 605.
                                    if ("proxy-cdn.example".equals(newHost) && statusCode == 0 && requestError instanceof SocketTimeoutException) {
                                        statusCode = 605;
                                    }
                                    ((ProxyDownloadParams) processor).addRequestRecord(url, requestedRange, statusCode, dataSize);
                                }
                                if (notSatisfiable) {
                                    break;
                                }
                                if (statusCode >= 300 && statusCode < 400) {
                                    headers = ((Headers) connection.getResponseHeaders());
                                    if (headers == null) {
                                        break;
                                    }
                                    location = headers.get("Location");
                                } else if (statusCode == 200 || statusCode == 206) {
                                    break;
                                }
                            }
                            c++;
                        } while (c < 5);
                        // Covers all manual redirect rounds, including the time to open each new
                        // connection.
                        long duration = System.currentTimeMillis() - redirectStartTime;
                        if (processor instanceof ProxyDownloadParams) {
                            ((ProxyDownloadParams) processor).setRedirectDuration(duration);
                        }
                    }
                }
            }

            // Connection details, final URL, remote IP and the time since the pass started are
            // reported for each pass that got past the re-dispatch checks, whether or not the
            // request succeeded.
            if (processor != null) {
                String cdn = connection.getHeader("CDN");
                HttpConnectDetail httpConnectDetail = connection.getConnectDetail(false);

                if (httpConnectDetail != null) {
                    httpConnectDetail.setServer(connection.getHeader("Server"));
                    httpConnectDetail.setCdn(cdn);
                    PlayingUrlCache.putConnectDetail(sourceUrl, httpConnectDetail);
                }

                processor.onConnected(connection.getUrl(), newHost, connection.getRemoteIp(), offset, cdn, statusCode, System.currentTimeMillis() - openStartTime);

                if (processor instanceof ProxyDownloadParams) {
                    Object o = connection.getResponseHeaders();
                    int dataSize = 0;
                    if (o instanceof Headers) {
                        Headers headers = (Headers) o;
                        String contentLengthStr = headers.get("Content-Length");

                        // Content-Length is parsed as a long and then narrowed to int for the
                        // request record; a missing header records 0.
                        dataSize = contentLengthStr == null ? 0 : (int) Long.parseLong(contentLengthStr);
                        String rangeBytes = headers.get("Content-Range");
                        if (!TextUtils.isEmpty(rangeBytes)) {
                            ((ProxyDownloadParams) processor).setContentRange(newHost, rangeBytes);
                        }
                    }

                    if ("proxy-cdn.example".equals(newHost) && statusCode == 0 && requestError instanceof SocketTimeoutException) {
                        statusCode = 605;
                    }
                    ((ProxyDownloadParams) processor).addRequestRecord(connection.getUrl(), "(" + offset + "-" + (offset + length) + ")", statusCode, dataSize);
                    IDispatcher dispatcher = clientProperty.getDispatcher();
                    if (dispatcher != null && !TextUtils.isEmpty(dispatcher.getName())) {
                        ((ProxyDownloadParams) processor).setDispatcherName(dispatcher.getName());
                    }
                }
            }

            // Any status other than 200 or 206 fails the pass, including a 3xx that is still
            // unresolved after the redirect rounds.
            if (statusCode != 200 && statusCode != 206) {
                if (statusCode == 403) {
                    //触发重新请求。
                    boolean isRetry = true;
                    // A local that shadows the field with the same object; it is used for the
                    // shared per-host 403 counts.
                    ProxyClientProperty clientProperty = getClientProperty();
                    if (clientProperty != null) {
                        // The counts are kept per original host in the client property, which
                        // copies of this source share. Prior counts of null, 1, 2 and 3 allow a
                        // retry through HttpForbiddenException and store 1 to 4. From a prior
                        // count of 4 on, the 403 becomes DispatchFailedException.
                        if (oldHost != null) {
                            Integer integer = clientProperty.getForbiddenCounts().get(oldHost);
                            isRetry = integer == null || integer <= 3;
                            Integer count = integer == null ? 1 : (integer + 1);
                            clientProperty.getForbiddenCounts().put(oldHost, count);
                        } else {
                            forbiddenRetryCount++;
                            isRetry = forbiddenRetryCount <= 5;
                        }
                    }
                    if (isRetry) {
                        requestError = new HttpForbiddenException("403 url is " + url, url);
                    } else {
                        requestError = new DispatchFailedException("requestUrl:" + url + " ,code=" + statusCode);
                    }

                } else if (requestError == null) {
                    requestError = new IOException("HttpError:" + statusCode);
                }
            } else { //statusCode为200 或 206 表示请求成功。
                // The success mark is set before the content-type and source checks, so a 200 or
                // 206 that later fails those checks still counts as a success.
                if (processor instanceof ProxyDownloadParams) {
                    processor.markSuccess();
                }
                if (requestError == null) {
                    requestError = checkContentType(url, connection);
                }
                // Only a response that passed every check updates the playing URL cache and the
                // stored length and MIME.
                if (requestError == null) {
                    if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getSourceUrl())) {
                        PlayingUrlCache.putPlayingUrl(videoInfo.getSourceUrl(), url);
                    }
                    readConnectionInfo(connection, offset, length, statusCode);
                }
                if (processor instanceof ProxyDownloadParams) {
                    VideoInfoEntity entity = VideoCacheDBHelper.getVideoInfo(context, cacheName);
                    if (entity != null) {
                        ((ProxyDownloadParams) processor).setDispatchUrlExistsBefore(entity.getDispatchUrlExistsBefore());
                    }
                }
            }
            // The connection is disconnected first whenever an error was recorded. The error is
            // then rethrown if it is an IOException or a ProxyCacheException.
            if (requestError != null) {
                if (!connection.isClosed()) {
                    connection.disconnect();
                }

                if (requestError instanceof IOException) {
                    throw (IOException) requestError;
                }
                if (requestError instanceof ProxyCacheException) {
                    throw (ProxyCacheException) requestError;
                }
            }
            syncFileBean();
        } while (needReDispatch);
        return connection;
    }

    /**
     * Records length and MIME from a successful response. For the head probe on an
     * AndroidOKHttpConnection, Content-Length is used and rangeBytes is cleared so the
     * Content-Range branch is skipped. Otherwise the Content-Range total is used, and a response
     * with neither leaves videoInfo unchanged.
     */
    private void readConnectionInfo(HttpConnection connection, int offset, int length, int statusCode) throws SourceChangedException {
        String rangeBytes = connection.getHeader("Content-Range");
        String contentLength = connection.getHeader("Content-Length");
        String url = connection.getUrl();

        if (offset == 0 && length == 1 && (connection instanceof AndroidOKHttpConnection) && !TextUtils.isEmpty(contentLength)) {
            int contentLengthInt = -1;
            try {
                contentLengthInt = Integer.parseInt(contentLength);
                videoInfo.setLength(contentLengthInt);
                rangeBytes = null;
                videoInfo.setHeaderUrl(url);
                videoInfo.setMime(connection.getContentType());
                VideoCacheDBHelper.saveVideoInfo(context, videoInfo);

                if (processor instanceof ProxyDownloadParams) {
                    ((ProxyDownloadParams) processor).setContentLength(contentLengthInt);
                }

                if (processor instanceof ProxyDownloadParams) {
                    ((ProxyDownloadParams) processor).setHeaderUrl(url);
                }
            } catch (Throwable e) {
                Logg.warnError("readConnectionInfo", e);
                PlayLogUtils.OnPlayLogCallback callback = PlayLogUtils.Companion.getCallback();
                if (callback != null) {
                    callback.onLog("readConnectionInfo error." + e.getMessage());
                }
            }
        }
        if (!TextUtils.isEmpty(rangeBytes)) {
            // An unparsable total sets the length to -1 on the shared entity before the name check
            // runs.
            int contentLengthInt = parseContentRangeLength(rangeBytes);
            videoInfo.setLength(contentLengthInt);
            videoInfo.setMime(connection.getContentType());
            String headerUrl = (videoInfo.getHeaderUrl());
            // The URL that first gave the length and the current URL must have the same cache
            // name. Different names mean the bytes come from another file, and the exception is
            // thrown before anything is saved to the database.
            if (!TextUtils.isEmpty(headerUrl) && !TextUtils.isEmpty(url)) {
                String cacheName = UrlUtils.getCacheName(headerUrl);
                String nowName = UrlUtils.getCacheName(url);
                if (!cacheName.equals(nowName)) {
                    throw new SourceChangedException("cacheName:" + headerUrl + ",nowName:" + url);
                }
            }

            videoInfo.setHeaderUrl(url);
            VideoCacheDBHelper.saveVideoInfo(context, videoInfo);

            if (processor instanceof ProxyDownloadParams) {
                ((ProxyDownloadParams) processor).setContentLength(contentLengthInt);
            }

            if (processor instanceof ProxyDownloadParams) {
                ((ProxyDownloadParams) processor).setHeaderUrl(url);
            }
        }
    }


    /**
     * 删除QingCDN代理域名的源
     */
    private void removeQingHost(String sourceFileName, String sourceHost) {
        // Without both a file name and the original host, neither stored record is touched.
        if (TextUtils.isEmpty(sourceFileName) || TextUtils.isEmpty(sourceHost)) {
            Logg.warn("removeQingHost fail. sourceFileName=" + sourceFileName + ", sourceHost=" + sourceHost);
            return;
        }
        // Rewrites the stored dispatch record so that no URL entry points at proxy-cdn.example. A
        // JSON or parse failure is only logged, and the last download URL is still rewritten
        // below.
        DispatchResultEntity entity = VideoCacheDBHelper.getDispatchResult(context, sourceFileName);
        UrlBean otherQingBean = null;
        if (entity != null) {
            try {
                DispatchBean bean = GsonFactory.getGson().fromJson(entity.getJson(), DispatchBean.class);
                UrlBean[] urls = bean.getUrls();
                if (urls != null && urls.length > 0) {
                    Set<Integer> removeIndexs = new HashSet<>();
                    int index = 0;
                    // Entries whose prefix contains the proxy host are marked by index. The last
                    // other entry that has a prefix becomes the replacement.
                    for (UrlBean urlBean : urls) {
                        if (urlBean != null && urlBean.getUrl_prefix() != null && urlBean.getUrl_prefix().contains("proxy-cdn.example")) {
                            removeIndexs.add(index);
                        } else if (urlBean != null && urlBean.getUrl_prefix() != null) {
                            otherQingBean = urlBean;
                        }
                        index++;
                    }
                    if (!removeIndexs.isEmpty()) {//遍历Set，replace这些UrlBean
                        for (int replaceIndex : removeIndexs) {
                            // Entries [proxy, A, proxy] become [A, A, A]. When only proxy entries
                            // exist, each is rebuilt with proxy-cdn.example replaced by the
                            // original host, provided its prefix, url and update time are all
                            // present.
                            if (otherQingBean != null) {//找到一个新的替换这个旧的。
                                urls[replaceIndex] = otherQingBean;
                            } else {
                                UrlBean ub = urls[replaceIndex];
                                if (ub.getUrl_prefix() != null && ub.getUrl() != null && ub.getUpdateTime() != null) {
                                    urls[replaceIndex] = new UrlBean(ub.getUrl()
                                            , ub.getTtl()
                                            , ub.getUrl_prefix().replace("proxy-cdn.example", sourceHost)
                                            , ub.getUpdateTime());
                                }
                            }
                        }
                    }
                    // The record is saved with dispatchFrom 2 whenever the URL list is non-empty,
                    // even if nothing was replaced. The dispatcher's cache is then cleared before
                    // openConnection() dispatches again.
                    bean.setUrls(urls);
                    DispatchResultEntity newEntity = new DispatchResultEntity(sourceFileName, GsonFactory.getGson().toJson(bean), -1);
                    newEntity.setDispatchFrom(2);
                    VideoCacheDBHelper.saveDispatchResult(context, newEntity);
                    IDispatcher dispatcher = clientProperty.getDispatcher();
                    if (dispatcher != null) {
                        dispatcher.clearCache();
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
                Logg.warnError("removeQingHost error", e);
            }
        }

        String entityUrl = VideoCacheDBHelper.getUrlDownload(context, sourceFileName);
        if (!TextUtils.isEmpty(entityUrl)) {
            if (otherQingBean != null) {
                String urlPrefix = otherQingBean.getUrl_prefix();
                if (!TextUtils.isEmpty(urlPrefix) && urlPrefix.contains("://")) {
                    sourceHost = urlPrefix.substring(urlPrefix.indexOf("//") + 2).split("/")[0];
                }
            }
            entityUrl = entityUrl.replace("proxy-cdn.example", sourceHost);
            VideoCacheDBHelper.setLastDownloadUrl(context, new UrlDownloadEntity(sourceFileName, entityUrl));
        }
    }

    /**
     * Describes the requested file. It must be set before openConnection() or
     * calculatePreloadSize(), since both read its bitrate and it is passed to the dispatcher.
     */
    private FileBean fileBean;

    public void setFileBean(FileBean fileBean) {
        this.fileBean = fileBean;
    }

    public void setFileCache(FileCache cache) {
        this.fileCache = cache;
    }

    /**
     * Divides the bitrate by 8 and multiplies by the preload seconds. A bitrate of 800000 with 5
     * seconds gives 100000 × 5 = 500000, which is returned if the default preload size is at least
     * that. A zero bitrate, zero seconds or a result above the default returns the default.
     */
    public int calculatePreloadSize() {
        int bitrate = fileBean.getBitrate();
        int preloadSeconds = clientProperty.getPreloadSeconds();
        int preloadSize = 0;
        if (bitrate > 0 && preloadSeconds > 0) {
            preloadSize = (bitrate / 8) * preloadSeconds;
        }

        int range = clientProperty.getDefaultPreloadSize();//默认配置
        if (preloadSize > 0 && preloadSize <= range) {
            Logg.debug("calculatePreloadSize preloadSeconds=" + preloadSeconds + ", preloadSize = " + preloadSize + ", bitrate=" + bitrate + ", range=" + range);
            return preloadSize;
        }
        return range;
    }

    /**
     * Depends only on the provider's availability, not on whether a connection is open.
     */
    public boolean isReady() {
        return httpProvider.isAvailable();
    }

    /**
     * Does nothing when open() never set a connection. Otherwise it clears the dispatch result and
     * disconnects, and it always closes and drops the buffered stream, even when disconnect throws
     * one of the listed runtime exceptions.
     */
    public void close() throws ProxyCacheException {
        if (connection != null) {
            if (Logg.isEnabled()) {
                Logg.info("HttpUrlSource close the connection " + connection);
            }
            dispatchResult = null;
            try {
                connection.disconnect();
            } catch (NullPointerException | IllegalArgumentException e) {
                Logg.fatal("Wait... but why? WTF!? " + e);
            } finally {
                InputStream inputStream = this.inputStream;
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e1) {
                        // ignore
                    }
                }
                this.inputStream = null;
            }
        }
    }

    /**
     * Opens from offset 0 with the given length. Without reuse, the connection only serves to
     * learn length and MIME: one read of up to length + 1 bytes is attempted, then the connection
     * is closed. With reuse, a 200 or 206 connection is handed to the reuse manager and left open.
     */
    public void fetchContentInfo(int length, boolean setReuseManager) throws ProxyCacheException {
        InputStream in = null;
        HttpConnection httpConnection = null;
        try {
            Logg.debug("fetchContentInfo " + length + " " + setReuseManager);
            httpConnection = openConnection(0, length, getConnectTimeout());
            if (!setReuseManager) {
                in = httpConnection.getInputStream();
                try {
                    in.read(new byte[length + 1]);
                } catch (IOException e) {
                    Logg.warnError("fetchContentInfo resume inputstream error ", e);
                }
            } else {
                if (!httpConnection.isClosed()) {
                    if (httpConnection.getResponseCode() == 200 || httpConnection.getResponseCode() == 206) {
                        reuseManager.setConnection(httpConnection);
                    }
                }
            }

        } catch (IOException e) {
            // Runs before the finally block clears dispatchResult, so the dispatcher can still be
            // told about the failure. handleReadError() may return quietly, in which case the
            // fetch simply ends.
            handleReadError(e, 0, 0);
        } catch (Exception e) {
            IProxyProcessor params = getProcessor();
            if (params != null) {
                params.onError(0, e);
                params.recordException(e);
            }
            // Non-I/O failures are reported to the processor and rethrown unchanged.
            throw e;
        } finally {
            // If open() later takes the reused connection, no dispatch happens, so read() skips
            // the speed check while this stays null.
            this.dispatchResult = null;
            // 复用连接时不关闭
            if (!setReuseManager || !reuseManager.hasConnection()) {
                // Closed unless reuse was requested and the manager actually kept a connection.
                ProxyCacheUtils.close(in);
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            }
        }
    }

    public ConnectionReuseManager getReuseManager() {
        return reuseManager;
    }

    /**
     * Probes up to ten times with fetchContentInfo(1, false) while the length is unknown, and any
     * probe that throws ends the loop early. Synchronized together with getMime(), so only one
     * probe per instance runs at a time.
     */
    @Override
    public synchronized int getContentLength() throws ProxyCacheException {
        int t = 0;
        while ((videoInfo == null || videoInfo.getLength() <= 0) && t < 10) {
            fetchContentInfo(1, false);
            t++;
        }
        if (videoInfo != null && videoInfo.getLength() > 0) {
            return videoInfo.getLength();
        } else {
            throw new ProxyCacheException("error fetchContentInfo");
        }
    }

    /**
     * Makes at most one probe and returns whatever MIME is known afterwards, which may still be
     * empty.
     */
    public synchronized String getMime() throws ProxyCacheException {
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.getMime())) {
            fetchContentInfo(1, false);
        }
        return videoInfo == null ? null : videoInfo.getMime();
    }

    public ProxyClientProperty getClientProperty() {
        return clientProperty;
    }

    /**
     * Looked up from ChaosCoreService by the entity's raw URL and cached. A null result is looked
     * up again on the next call, and every reporting call is skipped while it stays null.
     */
    public IProxyProcessor getProcessor() {
        if (processor == null) {
            processor = ChaosCoreService.getInstance().getProxyProcessor(videoInfo.getUrl());
        }
        return processor;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    /**
     * Same value as getSourceUrl(): the formatted URL, not the dispatched one.
     */
    public String getUrl() {
        return sourceUrl;
    }

    /**
     * Reports only when the processor was already resolved and is a ProxyDownloadParams;
     * reportCacheMiss() follows the same rule.
     */
    public void reportCacheHit(String url, long length) {
        if (processor instanceof ProxyDownloadParams) {
            ((ProxyDownloadParams) processor).onCacheHit(url, length);
        }
    }

    public void reportCacheMiss(String url, long length) {
        if (processor instanceof ProxyDownloadParams) {
            ((ProxyDownloadParams) processor).onCacheMiss(url, length);
        }
    }

    /**
     * Prefers a reused connection for this offset and falls back to openConnection(). On an I/O
     * error with a network present, the error is reported through handleReadError(), then
     * DispatchRetryException is thrown unless handleReadError() threw first. Without a network,
     * DispatchFailedException is thrown and nothing is reported.
     */
    public void open(int offset, int length) throws ProxyCacheException {
        try {
            // The assignment inside the condition sets connection to the reuse manager's answer
            // even when that answer is null; openConnection() then replaces it.
            boolean openReuseConnection = reuseManager.hasConnection() && (connection = reuseManager.getConnection(offset)) != null;
            if (!openReuseConnection) {
                connection = openConnection(offset, length, getConnectTimeout());
            }
            inputStream = new BufferedInputStream(connection.getInputStream(), 8192);
        } catch (IOException e) {
            if (NetUtil.isNetworkAvailable(context)) {
                handleReadError(e, offset, 0);
                throw new DispatchRetryException("Error opening connection for " + sourceUrl + " with offset " + offset, e);
            } else {
                throw new DispatchFailedException("No Network");
            }
        }
    }

    /**
     * Returns the count from one read of the buffered stream, -1 at end of stream. The time the
     * read takes feeds both the dispatcher's speed check and the processor's onRead report.
     */
    public int read(int offset, byte[] buffer, int length) throws ProxyCacheException {
        if (inputStream == null) {
            throw new ProxyCacheException("Error reading data from " + sourceUrl + ": connection is absent!");
        }
        long startTime = System.currentTimeMillis();
        try {
            int readBytes;
            IDispatcher dispatcher = clientProperty.getDispatcher();

            long readStart = System.currentTimeMillis();
            readBytes = inputStream.read(buffer, 0, length);
            long readCast = System.currentTimeMillis() - readStart;

            // The speed check runs only when bytes arrived and a dispatch result with a
            // non-negative minimum speed exists. A failed check throws a plain ProxyCacheException
            // that bypasses handleReadError().
            if (readBytes > 0 && dispatcher != null && dispatchResult != null && dispatchResult.getMinSpeed() >= 0) {
                if (!dispatcher.checkSpeed(dispatchResult, readBytes, readCast)) {
                    throw new ProxyCacheException("Error reading data from " + sourceUrl + ", low network speed!");
                }
            }

            if (getProcessor() != null && readBytes > 0) {
                getProcessor().onRead(offset, readBytes, readCast);
            }

            return readBytes;
        } catch (SocketException e) {
            if (FastDnsABTest.enabled) {
                FastDns.getInstance().clearCache();
            }
            ProxyCacheException connException = null;
            if (e.getMessage() != null
                    && e.getMessage().contains("Socket closed")) {
                connException = new SocketClosedException(e.getMessage() + sourceUrl, e);
                close();
            } else {
                connException = new DispatchRetryException("Error reading data from " + sourceUrl, e);
            }
            handleReadError(e, offset, 1);

            throw connException;
        } catch (SocketTimeoutException e) {
            if (FastDnsABTest.enabled) {
                FastDns.getInstance().clearCache();
            }
            long endTime = System.currentTimeMillis();
            if (Logg.isEnabled()) {
                Logg.error("Read Timeout ! Duration is " + (endTime - startTime) + " !! From position " + offset + " with count " + length, e);
            }
            handleReadError(e, offset, 1);
            throw new DispatchRetryException("Error reading data from " + sourceUrl, e);
        } catch (InterruptedIOException e) {
            handleReadError(e, offset, 1);
            throw new DispatchRetryException("Reading source " + sourceUrl + " is interrupted", e);
        } catch (IOException e) {
            if (FastDnsABTest.enabled && e instanceof UnknownHostException) {
                FastDns.getInstance().clearCache();
            }
            handleReadError(e, offset, 1);
            throw new DispatchRetryException("Error reading data from " + sourceUrl, e);
        }
    }

    public void onReleased() {
    }

    /**
     * 请求或读取失败时的处理方法。
     */
    public void handleReadError(Exception e, int offset, int errorType) throws DispatchFailedException, DispatchRetryException, SourceChangedException {
        // The processor is told first. When there is no dispatcher and the error is a 403, a
        // renewed dispatcher leads to DispatchRetryException if it has a URL and a global context
        // exists; that URL is first stored as the last download URL. Otherwise it leads to
        // SourceChangedException.
        IProxyProcessor proxyParams = getProcessor();
        if (e != null && proxyParams != null) {
            proxyParams.onError(offset, e);
            proxyParams.recordException(e);
        }
        IDispatcher dispatcher = clientProperty.getDispatcher();
        if (dispatcher == null) {
            if (e instanceof HttpForbiddenException) {//如果请求被禁止。
                IDispatcher anotherDispatcher = clientProperty.renewDispatcher(403, sourceUrl);
                if (anotherDispatcher != null) {
                    if (proxyParams instanceof ProxyDownloadParams) {
                        ((ProxyDownloadParams) proxyParams).setRenewDispatcherInfo("dispatcher=null and renewDispather success");
                    }
                    Context context = GlobalContext.getContext();
                    String url = anotherDispatcher.getUrl();
                    if (!TextUtils.isEmpty(url) && context != null) {
                        VideoCacheDBHelper.setLastDownloadUrl(context, new UrlDownloadEntity(UrlUtils.getCacheName(url), url));
                        throw new DispatchRetryException("will retry dispatch again.");
                    } else {
                        throw new SourceChangedException("will retry dispatch again.");
                    }
                } else if (proxyParams instanceof ProxyDownloadParams) {
                    ((ProxyDownloadParams) proxyParams).setRenewDispatcherInfo("dispatcher=null and renewDispather fail");
                }
            }
        }
        // The dispatcher is told only when a dispatch result exists. A 403 is reported as error
        // type 3 when the provider is available, and a successful renewal throws
        // DispatchRetryException. Any other error returns normally here, leaving the caller to
        // decide.
        if (dispatcher != null && dispatchResult != null) {
            if (httpProvider.isAvailable()) {
                if (e instanceof HttpForbiddenException) {
                    errorType = 3;
                }
                dispatcher.reportError(dispatchResult, errorType);
            }

            if (e instanceof HttpForbiddenException) {
                IDispatcher anotherDispatcher = clientProperty.renewDispatcher(403, sourceUrl);
                if (anotherDispatcher != null) {
                    if (proxyParams instanceof ProxyDownloadParams) {
                        ((ProxyDownloadParams) proxyParams).setRenewDispatcherInfo("dispatcher!=null and renewDispather success");
                    }
                    throw new DispatchRetryException("renew success, retry");
                } else if (proxyParams instanceof ProxyDownloadParams) {
                    ((ProxyDownloadParams) proxyParams).setRenewDispatcherInfo("dispatcher!=null and renewDispather fail");
                }
            }
        } else {
            // Reached whenever there is no dispatcher or no current dispatch result, for example
            // after close() or fetchContentInfo() cleared it. The error is then wrapped as a
            // dispatch failure.
            throw new DispatchFailedException(String.format("Source Read failed; [%s]", e), e);
        }
    }
}
