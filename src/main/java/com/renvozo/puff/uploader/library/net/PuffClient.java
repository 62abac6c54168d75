package com.renvozo.puff.uploader.library.net;

import androidx.annotation.Nullable;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffConfig;
import com.renvozo.puff.utils.PuffStatics;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * HTTP of the upload SDK. The setting "stub.server" (a system property such as
 * http://127.0.0.1:8711) sends the SDK's requests to that server, keeping path and query.
 */
public class PuffClient {
    public static final String SERVER_SETTING = "stub.server";

    protected final OkHttpClient okHttpClient;

    public PuffClient(@Nullable Puff.Server server, @Nullable PuffConfig config) {
        long connect = config != null ? config.connectTimeoutMillis : 10000L;
        long readWrite = config != null ? config.readWriteTimeoutMillis : 30000L;
        if (server != null) {
            connect = Math.max(connect, server.getConnectTimeout());
            readWrite = Math.max(readWrite, server.getReadWriteTimeout());
        }
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(connect, TimeUnit.MILLISECONDS)
                .readTimeout(readWrite, TimeUnit.MILLISECONDS)
                .writeTimeout(readWrite, TimeUnit.MILLISECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    String value = System.getProperty(SERVER_SETTING);
                    HttpUrl base = value == null || value.isEmpty() ? null : HttpUrl.parse(value);
                    if (base != null) {
                        HttpUrl url = request.url().newBuilder().scheme(base.scheme()).host(base.host())
                                .port(base.port()).build();
                        request = request.newBuilder().url(url).build();
                    }
                    Object tag = request.tag();
                    if (tag instanceof Tag) {
                        ((Tag) tag).value = request.url().host();
                    }
                    return chain.proceed(request);
                })
                .build();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Runs the request and maps the answer: the status, a JSON body as content, the headers. A
     * status of 400 or above, or a failure to connect, comes back as an error response.
     */
    public Puff.Response execute(Request request) {
        try (okhttp3.Response response = okHttpClient.newCall(request).execute()) {
            int code = response.code();
            String body = response.body() != null ? response.body().string() : "";
            Puff.Response result;
            if (code >= 400) {
                result = new Puff.Response(new Puff.Error("upload", body.isEmpty() ? response.message() : body, code));
            } else {
                org.json.JSONObject content = null;
                if (body.startsWith("{")) {
                    try {
                        content = new org.json.JSONObject(body);
                    } catch (org.json.JSONException ignored) {
                    }
                }
                result = new Puff.Response(code, content);
            }
            result.headers.putAll(response.headers().toMultimap());
            return result;
        } catch (IOException e) {
            int code = com.renvozo.puff.error.PuffError.getErrorCode(e);
            return new Puff.Response(new Puff.Error("upload", e.toString(), code));
        }
    }

    /** Runs the request with the headers added (none when null). */
    protected Puff.Response execute(Request.Builder request, @Nullable Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                request.header(h.getKey(), h.getValue());
            }
        }
        return execute(request.build());
    }

    /**
     * POSTs the body (block-upload protocol); useServerUrl: the URL is the server's main one (for
     * the failure records).
     */
    public Puff.Response post(String url, RequestBody body, boolean useServerUrl, CancelSignal cancelSignal,
                              BytesWrittenCallback callback) {
        RequestBody wrapped = new PuffRequestBody(body, cancelSignal, callback);
        return execute(new Request.Builder().url(url).post(wrapped).build());
    }

    public interface CancelSignal {
        boolean isCancelled();
    }

    public interface BytesWrittenCallback {
        void onWrite(long bytesWritten);
    }

    /** Set by the client to the host that answered a request. */
    public static class Tag {
        public String value;
    }

    /** A request body: a whole file, or bytes held in memory. */
    public static class PostParams {
        public final File file;
        public final byte[] data;
        public final long size;
        public String contentType;
        public Map<String, String> headers = new HashMap<>();
        public PuffStatics statics;

        public PostParams(@Nullable File file, @Nullable byte[] data, long size) {
            this.file = file;
            this.data = data;
            this.size = size;
        }

        public RequestBody toRequestBody() {
            MediaType type = MediaType.parse(contentType == null ? "application/octet-stream" : contentType);
            return file != null ? RequestBody.create(type, file) : RequestBody.create(type, data == null ? new byte[0] : data);
        }
    }

    /**
     * Counts the bytes written of a body and stops writing once the call is cancelled.
     */
    public static class PuffRequestBody extends RequestBody {
        private final RequestBody body;
        @Nullable
        private final CancelSignal cancelSignal;
        @Nullable
        private final BytesWrittenCallback callback;

        public PuffRequestBody(RequestBody body, @Nullable CancelSignal cancelSignal,
                               @Nullable BytesWrittenCallback callback) {
            this.body = body;
            this.cancelSignal = cancelSignal;
            this.callback = callback;
        }

        @Nullable
        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            Sink counting = new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    if (cancelSignal != null && cancelSignal.isCancelled()) {
                        throw new IOException("Canceled");
                    }
                    super.write(source, byteCount);
                    written += byteCount;
                    if (callback != null) {
                        callback.onWrite(written);
                    }
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            body.writeTo(buffered);
            buffered.flush();
        }
    }
}
